/*
 * Full-screen dialog that shows permission rows and requests each missing permission when its
 * allow button is tapped. The source string passed to the constructor chooses the rows:
 * "contact_ringtone_btn" shows only the contacts row, and any other value shows the storage and
 * write-settings rows. Runtime permissions are requested through the host activity with codes 102
 * (storage) and 1 (contacts), and write access opens the system settings screen. On close, the
 * dialog rechecks storage and write-settings access, dismisses itself and reports both results and
 * source to the host activity, which must implement PermissionCallback for onAttach to set the
 * callback.
 */
package app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentActivity;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the host activity; the close button is its only caller.
     */
    private PermissionCallback callback;
    RelativeLayout contactsWrap, exStorageWrap, settingsWrap, contactsAllowButton, contactsAllowed, exStorageAllowButton, settingsAllowButton, exStoragePermissionAllowed, settingsAllowed;
    View divider1, divider2, divider3;
    ImageView closeButton;
    final boolean enabledFlag = false;
    /**
     * Filled in only when the close button is tapped, just before being passed to the callback.
     */
    Boolean storagePermissionMissing, writeSettingsMissing;
    /**
     * Decides which rows onViewCreated shows and is passed back unchanged in the callback.
     */
    final String source;
    TextView storageTapAllowText;

    public PermissionDialogFragment(String source) {
        this.source = source;
    }

    // ClickListener for contacts button
    private void onContactsButtonClick(View view) {
        requestContactsPermission();
    }

    // ClickListener for storage button
    private void onStorageButtonClick(View view) {
        requestStoragePermission();
    }

    // ClickListener for settings button
    private void onSettingsButtonClick(View view) {
        openWriteSettings();
    }

    // ClickListener for close button
    private void onCloseButtonClick(View view) {
        // Both checks run before dismiss and are sent after it, so the callback gets the access
        // state at the moment the dialog was closed.
        storagePermissionMissing = isStoragePermissionMissing();
        writeSettingsMissing = isWriteSettingsNeeded();

        dismiss();

        callback.onPermissionResult(storagePermissionMissing, writeSettingsMissing, source);

    }

    // Check needed permission
    private boolean isWriteSettingsNeeded() {
        // True means write-settings access is still missing, and that value is what goes out as
        // writeSettingsMissing. It is always false below API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getActivity());
    }

    // Trigger requesting write settings permission
    private void openWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The "package:" URI opens the write-settings page for this app; below API 23 nothing
            // happens. The dialog does not watch the result, so the settings row keeps its allow
            // button.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            startActivity(intent);
        }
    }

    // Trigger requesting storage permission
    private void requestStoragePermission() {
        // On API 23–32 only WRITE_EXTERNAL_STORAGE is requested. The row switches to "allowed" and
        // the toast shows as soon as the request is issued, before the user answers; if the
        // permission is already granted, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requireActivity().requestPermissions(STORAGE_PERMISSIONS, 102);
                storageTapAllowText.setVisibility(View.GONE);
                exStorageAllowButton.setVisibility(View.GONE);
                exStoragePermissionAllowed.setVisibility(View.VISIBLE);
                RingtoneHelper.showShortToast(getActivity(), getString(R.string.permissions_screen_allowed));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                // On API 33 and later the three media permissions are asked for together, but only
                // READ_MEDIA_IMAGES decides whether to ask.
                requireActivity().requestPermissions(new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                }, 102);
                storageTapAllowText.setVisibility(View.GONE);
                exStorageAllowButton.setVisibility(View.GONE);
                exStoragePermissionAllowed.setVisibility(View.VISIBLE);
                RingtoneHelper.showShortToast(getActivity(), getString(R.string.permissions_screen_allowed));
            }
        } else {
            // Below API 23, permissions are granted at install time, so the row is simply marked
            // allowed.
            storageTapAllowText.setVisibility(View.GONE);
            exStorageAllowButton.setVisibility(View.GONE);
            exStoragePermissionAllowed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests only WRITE_EXTERNAL_STORAGE, while isStoragePermissionMissing also checks
     * READ_EXTERNAL_STORAGE.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Stretch the dialog over the whole screen
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Together with the transparent theme from onCreate, this makes the dialog cover the
            // whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // set views
        closeButton = view.findViewById(R.id.close_btn);
        // set wraps
        contactsWrap = view.findViewById(R.id.permission_contacts_wrap);
        exStorageWrap = view.findViewById(R.id.permission_ex_storage_wrap);
        settingsWrap = view.findViewById(R.id.permission_settings_wrap);
        divider1 = view.findViewById(R.id.divider_settings);
        divider2 = view.findViewById(R.id.divider_settings2);
        divider3 = view.findViewById(R.id.divider_settings3);
        // set buttons
        exStoragePermissionAllowed = view.findViewById(R.id.ex_storage_permission_allowed_rl);
        exStorageAllowButton = view.findViewById(R.id.ex_storage_permission_allow_btn_rl);
        storageTapAllowText = view.findViewById(R.id.storage_tap_allow_txt);
        settingsAllowButton = view.findViewById(R.id.settings_permission_allow_btn_rl);
        settingsAllowed = view.findViewById(R.id.settings_permission_allowed_rl);
        contactsAllowButton = view.findViewById(R.id.contact_permission_allow_btn_rl);
        contactsAllowed = view.findViewById(R.id.contact_permission_allowed_rl);

        // Any source other than "contact_ringtone_btn" hides the contacts row and its divider and
        // shows the storage and settings rows.
        if (!source.equals("contact_ringtone_btn")) {
            contactsWrap.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            exStorageWrap.setVisibility(View.VISIBLE);
            settingsWrap.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
        } else {
            exStorageWrap.setVisibility(View.GONE);
            settingsWrap.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            // isContactsPermissionMissing is true when READ_CONTACTS is missing, so the allow
            // button shows in exactly that case.
            if (isContactsPermissionMissing()) {
                contactsAllowed.setVisibility(View.GONE);
                contactsAllowButton.setVisibility(View.VISIBLE);
            } else {
                contactsAllowButton.setVisibility(View.GONE);
                contactsAllowed.setVisibility(View.VISIBLE);
            }
        }


        // The storage row's state is set even when the contacts source has hidden that row.
        if (isStoragePermissionMissing()) {

            exStorageAllowButton.setVisibility(View.VISIBLE);
            storageTapAllowText.setVisibility(View.VISIBLE);
            exStoragePermissionAllowed.setVisibility(View.GONE);
        } else {
            storageTapAllowText.setVisibility(View.GONE);
            exStorageAllowButton.setVisibility(View.GONE);
            exStoragePermissionAllowed.setVisibility(View.VISIBLE);
        }

        // The settings row always starts with its allow button, whether or not write access is
        // already granted.
        settingsAllowButton.setVisibility(View.VISIBLE);
        settingsAllowed.setVisibility(View.GONE);

        // set listeners
        contactsAllowButton.setOnClickListener(this::onContactsButtonClick);
        exStorageAllowButton.setOnClickListener(this::onStorageButtonClick);
        settingsAllowButton.setOnClickListener(this::onSettingsButtonClick);
        closeButton.setOnClickListener(this::onCloseButtonClick);
    }

    // Check needed permission
    public boolean isStoragePermissionMissing() {
        // On API 23–32 storage counts as missing when either read or write is denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later it counts as missing only when all three media permissions are
            // denied; for example, with only READ_MEDIA_AUDIO granted this returns false. Below
            // API 23 it is always false.
            return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    public boolean isContactsPermissionMissing() {
        // Always false below API 23, where READ_CONTACTS is granted at install time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {
        // For dismissing and passing back an argument
        void onPermissionResult(Boolean storagePermissionMissing, Boolean writeSettingsMissing, String source);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity receives the permission result
        FragmentActivity activity = getActivity();
        try {
            if (context instanceof Activity) {
                // A host activity that does not implement PermissionCallback makes the cast fail,
                // and the catch rethrows ClassCastException with the activity's string as the
                // message. A context that is not an Activity leaves callback unset.
                callback = (PermissionCallback) activity;
            }
        } catch (java.lang.ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    private void requestContactsPermission() {
        // Check if the contacts permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // As with storage, the row flips to "allowed" and the toast shows right after the
            // request is issued, not after the user answers.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it
                requireActivity().requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
                contactsAllowButton.setVisibility(View.GONE);
                contactsAllowed.setVisibility(View.VISIBLE);
                RingtoneHelper.showShortToast(getActivity(), getString(R.string.permissions_screen_allowed));
            }
        } else {
            contactsAllowButton.setVisibility(View.GONE);
            contactsAllowed.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent theme goes with the full-screen window layout set in onStart.
        setStyle(STYLE_NORMAL, R.style.Theme_Transparent);
    }

    // Inflating layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds all three permission rows; onViewCreated decides which ones stay
        // visible.
        return inflater.inflate(R.layout.custom_persmissions_screen, container, false);
    }

}
