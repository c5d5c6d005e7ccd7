/*
 * Shows a full-screen dialog for granting storage, system-settings-write and contacts access, and
 * reports what is still missing when it closes. buttonId picks the rows: "contact_ringtone_btn"
 * shows only contacts, any other value shows storage and settings. Allow buttons call
 * requestPermissions with codes 1112 or 1111, or open the system write-settings page through
 * settingsLauncher. onRequestPermissionsResult and onSettingsResult then switch rows to their
 * allowed state. Closing computes three missing flags, dismisses the dialog and passes the flags
 * with buttonId to the target fragment's PermissionListener.
 */
package app.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.google.android.material.divider.MaterialDivider;

public class PermissionFragment extends DialogFragment {
    /**
     * Taken from getTargetFragment in onCreate. The target must be set before the dialog is shown;
     * a null target passes the cast and leaves this null when onCloseClick calls it.
     */
    private PermissionListener permissionListener;
    private final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Set in onCreate from Settings.System.canWrite on API 23 and up, and true below that.
     */
    boolean writeSettingsAllowed = false;
    ImageView closeButton;
    private androidx.activity.result.ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Selects the rows, with "contact_ringtone_btn" giving the contacts row and anything else the
     * storage and settings rows. It is passed back unchanged to the listener.
     */
    String buttonId;
    /**
     * Requested together under code 1112 on API 23 to 32; from API 33 the three READ_MEDIA
     * permissions are requested instead.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_SETTINGS
    };

    /**
     * buttonId must not be null, because onViewCreated calls equals on it. It is kept in the
     * arguments too, for the fragment that the framework makes anew after a rotation.
     */
    public PermissionFragment(String buttonId) {
        this.buttonId = buttonId;
        Bundle args = new Bundle();
        args.putString("buttonId", buttonId);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the dialog, and buttonId then comes only from the saved
     * arguments. Created this way without arguments, requireArguments in onCreate throws
     * IllegalStateException.
     */
    public PermissionFragment() {
    }

    // Listener for communication
    public interface PermissionListener {
        /**
         * Every call from this class passes true for a permission that is still missing, not for
         * one that is held.
         */
        void onPermissionStatus(Boolean storagePermissionMissing, Boolean writeSettingsMissing, Boolean contactsPermissionMissing, String buttonId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Transparent);
        // Reading from arguments rather than the field covers both constructors.
        buttonId = requireArguments().getString("buttonId");

        // Initialize listener
        try {
            // The object from getTargetFragment() must implement PermissionListener. Otherwise creation fails here
            // with a ClassCastException instead of later at close.
            permissionListener = (PermissionListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnAddFriendListener");
        }

        // Check whether the app may modify system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            writeSettingsAllowed = Settings.System.canWrite(getActivity());
        } else {
            writeSettingsAllowed = true;
        }

    }

    //    UI components
    RelativeLayout storageAllowedLayout, settingsWrapLayout, settingsAllowedLayout, contactsAllowedLayout, contactsAllowLayout, contactsWrapLayout;
    RelativeLayout storageWrapLayout;
    TextView storageTapText;
    RelativeLayout storageAllowLayout;
    RelativeLayout settingsAllowLayout;
    MaterialDivider settingsDivider1, settingsDivider2, contactsDivider;
    /**
     * Filled only in onCloseClick, each true when that access is missing.
     */
    Boolean storagePermissionMissing, writeSettingsMissing, contactsPermissionMissing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_persmissions_screen, container, false);
    }

    // Let the dialog fill the whole screen
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // sized only when one exists.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.close_btn);
        contactsWrapLayout = view.findViewById(R.id.permission_contacts_wrap);
        storageWrapLayout = view.findViewById(R.id.permission_ex_storage_wrap);
        settingsWrapLayout = view.findViewById(R.id.permission_settings_wrap);
        settingsDivider1 = view.findViewById(R.id.divider_settings);
        settingsDivider2 = view.findViewById(R.id.divider_settings2);
        contactsDivider = view.findViewById(R.id.divider_settings3);
        storageAllowedLayout = view.findViewById(R.id.ex_storage_permission_allowed_rl);
        storageAllowLayout = view.findViewById(R.id.ex_storage_permission_allow_btn_rl);
        storageTapText = view.findViewById(R.id.storage_tap_allow_txt);
        settingsAllowLayout = view.findViewById(R.id.settings_permission_allow_btn_rl);
        settingsAllowedLayout = view.findViewById(R.id.settings_permission_allowed_rl);
        contactsAllowLayout = view.findViewById(R.id.contact_permission_allow_btn_rl);
        contactsAllowedLayout = view.findViewById(R.id.contact_permission_allowed_rl);


        // Rows outside the chosen group are hidden together with their dividers. The storage row's
        // inner views are still set below in both branches; in the contacts case they sit inside
        // the hidden storage wrap.
        if (!buttonId.equals("contact_ringtone_btn")) {
            contactsWrapLayout.setVisibility(View.GONE);
            contactsDivider.setVisibility(View.GONE);
            storageWrapLayout.setVisibility(View.VISIBLE);
            settingsWrapLayout.setVisibility(View.VISIBLE);
            settingsDivider1.setVisibility(View.VISIBLE);
            settingsDivider2.setVisibility(View.VISIBLE);
        } else {
            storageWrapLayout.setVisibility(View.GONE);
            settingsWrapLayout.setVisibility(View.GONE);
            settingsDivider1.setVisibility(View.GONE);
            settingsDivider2.setVisibility(View.GONE);

            // isContactsPermissionMissing is true when a contact permission is missing, so true
            // shows the allow button.
            if (isContactsPermissionMissing()) {
                contactsAllowedLayout.setVisibility(View.GONE);
                contactsAllowLayout.setVisibility(View.VISIBLE);
            } else {
                contactsAllowLayout.setVisibility(View.GONE);
                contactsAllowedLayout.setVisibility(View.VISIBLE);
            }
        }

        if (isStoragePermissionMissing()) {
            storageAllowLayout.setVisibility(View.VISIBLE);
            storageTapText.setVisibility(View.VISIBLE);
            storageAllowedLayout.setVisibility(View.GONE);
        } else {
            storageTapText.setVisibility(View.GONE);
            storageAllowLayout.setVisibility(View.GONE);
            storageAllowedLayout.setVisibility(View.VISIBLE);
        }

//        contacts allow button
        contactsAllowLayout.setOnClickListener(v -> onContactsAllowClick(v));

        storageAllowLayout.setOnClickListener(v -> onStorageAllowClick(v));
        // Only the missing case is set here, so when writing is allowed the two settings views
        // keep the visibility given in the layout.
        if (!canWriteSettings()) {
            settingsAllowLayout.setVisibility(View.VISIBLE);
            settingsAllowedLayout.setVisibility(View.GONE);
        }

        settingsAllowLayout.setOnClickListener(v -> onSettingsAllowClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        // Registered during view setup, before the fragment starts. openWriteSettings launches it,
        // and the result comes back to onSettingsResult.
        settingsLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    }

    private void onContactsAllowClick(View v) {
        requestContactsPermission();
    }

    private void onStorageAllowClick(View v) {
        requestStoragePermission();
    }

    private void onSettingsAllowClick(View v) {
        openWriteSettings();
    }

    private void onCloseClick(View v) {
        // Each value is true when that access is still missing. writeSettingsMissing comes from
        // isWriteSettingsMissing, not from canWriteSettings.
        storagePermissionMissing = isStoragePermissionMissing();
        writeSettingsMissing = isWriteSettingsMissing();
        contactsPermissionMissing = isContactsPermissionMissing();
        // Logs the three flags and buttonId under separate Timber tags.
        timber.log.Timber.tag("systemPerm").d(String.valueOf(writeSettingsMissing));
        timber.log.Timber.tag("storagePerm").d(String.valueOf(storagePermissionMissing));
        timber.log.Timber.tag("contactPerm").d(String.valueOf(contactsPermissionMissing));
        timber.log.Timber.tag("ButtonId").d(buttonId);
        // dismiss is requested before the listener call, and the listener receives the values
        // computed above, not fresh checks.
        dismiss(); // close screen
        permissionListener.onPermissionStatus(storagePermissionMissing, writeSettingsMissing, contactsPermissionMissing, buttonId);
    }

    private void onSettingsResult(androidx.activity.result.ActivityResult result) {
        //        listener for permissions option in settings
        if (!isWriteSettingsMissing()) {
            settingsAllowLayout.setVisibility(View.GONE);
            settingsAllowedLayout.setVisibility(View.VISIBLE);
        } else {
            settingsAllowLayout.setVisibility(View.VISIBLE);
            settingsAllowedLayout.setVisibility(View.GONE);
        }
        timber.log.Timber.d(String.valueOf(result));

        // Coming back from the settings page leads straight into the storage request, which asks
        // only if storage is not yet granted.
        requestStoragePermission();
    }

    private boolean isWriteSettingsMissing() {
        // The exact negation of canWriteSettings: false below API 23, otherwise the inverse of
        // Settings.System.canWrite.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity());
    }

    private void openWriteSettings() {
        // Below API 23 nothing is launched, matching canWriteSettings returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:" + requireContext().getPackageName()));
            settingsLauncher.launch(intent);
        }
    }

    private void requestStoragePermission() {
        // API 23 to 32 decides from WRITE_EXTERNAL_STORAGE alone but asks for all of
        // STORAGE_PERMISSIONS. API 33 and up decides from READ_MEDIA_IMAGES and asks for the three
        // media permissions. Below 23 nothing is requested and the row is marked allowed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Check if the required storage permissions have been granted
            if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(STORAGE_PERMISSIONS, 1112);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                }, 1112);
            }
        } else {
            storageTapText.setVisibility(View.GONE);
            storageAllowLayout.setVisibility(View.GONE);
            storageAllowedLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isStoragePermissionMissing() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the required storage permissions have been granted
            boolean readPermission = ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // True if either storage permission is missing.
            return !writePermission || !readPermission;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasReadMediaImages = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadMediaVideo = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadMediaAudio = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // From API 33 this is true only when all three media permissions are missing. For
            // example, images granted with video and audio denied gives false, so the row shows as
            // allowed.
            return !hasReadMediaImages && !hasReadMediaVideo && !hasReadMediaAudio;
        }
        // Below API 23 permissions are granted at install, so nothing is reported missing.
        return false;
    }

    public boolean isContactsPermissionMissing() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the required contacts permissions have been granted
            boolean readPermission = ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            boolean writePermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            // True if either contacts permission is missing.
            return !writePermission || !readPermission;
        }
        return false;
    }

    public void requestContactsPermission() {
        // Asks for both contacts permissions together under code 1111 when either is missing.
        // Below API 23 the row switches to allowed without a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the required contacts permissions have been granted
            if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                }, 1111);
            }
        } else {
            contactsAllowLayout.setVisibility(View.GONE);
            contactsAllowedLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The answer to a request above: the storage (1112) or contacts (1111) row turns to allowed,
     * with its toast, only when the user granted it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The state is re-read from the system rather than from grantResults, so on API 33 a grant
        // of any one media permission counts. A denial leaves the row unchanged and shows no
        // toast.
        if (requestCode == 1112 && !isStoragePermissionMissing()) {
            storageTapText.setVisibility(View.GONE);
            storageAllowLayout.setVisibility(View.GONE);
            storageAllowedLayout.setVisibility(View.VISIBLE);
            RingtoneHelper.showShortToast(getActivity(), getString(R.string.permissions_screen_allowed));
        } else if (requestCode == 1111 && !isContactsPermissionMissing()) {
            contactsAllowLayout.setVisibility(View.GONE);
            contactsAllowedLayout.setVisibility(View.VISIBLE);
            RingtoneHelper.showShortToast(getActivity(), getString(R.string.permissions_screen_allowed));
        }
    }

    //     Check if the app can write to settings
    private boolean canWriteSettings() {
        // True below API 23, otherwise Settings.System.canWrite. onViewCreated uses it for the
        // first settings row state.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(getActivity()) : true;
    }
}
