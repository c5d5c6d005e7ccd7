/*
 * Shows an exit dialog whose frame hosts a Facebook AdView passed in at construction. onCreateView
 * inflates the exit layout, hides the photo and moves the AdView into the frame. onViewCreated
 * then reveals the frame and divider and wires the buttons. Each button dismisses the dialog and
 * then does one of three things: exits the app, picks and loads a new ad provider, or records a
 * provider and returns home.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import ava.ringtone.kpop.activity.BaseActivity;

import com.facebook.ads.AdView;

import ads.AdManager;

public class FacebookAdDialogFragment extends DialogFragment {
    private final String tag = "FragmentFacebookAdDialog";
    /**
     * Kept for the fragment's whole life, so it may still be attached to an earlier dialog's frame
     * when this one is built.
     */
    private final AdView adView;

    public FacebookAdDialogFragment(AdView adView) {
        this.adView = adView;
    }

    private void onOkClicked(View view) {
        dismiss();
    }

    /**
     * Dismisses first, then asks the host to exit. The cast throws ClassCastException if the host
     * activity is not a BaseActivity.
     */
    private void onExtraOkClicked(View view) {
        dismiss();
        ((BaseActivity) requireActivity()).exitApp();
    }

    /**
     * Stores the provider from chooseAdType(4) in the static BaseActivity.adProvider and then
     * loads ads of that same type, so the stored provider and the loaded ads agree.
     */
    private void onCancelClicked(View view) {
        dismiss();
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        AdManager.loadAdsByType((BaseActivity) requireActivity(), requireActivity(), BaseActivity.adProvider);
    }

    /**
     * Unlike the cancel path, this only records a new provider and loads no ads, then dismisses
     * and sends the host to its home screen.
     */
    private void onNeutralClicked(View view) {
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        dismiss();
        ((BaseActivity) requireActivity()).goToHomeScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ava.ringtone.kpop.R.id.dialogPhoto).setVisibility(View.GONE);
        view.findViewById(ava.ringtone.kpop.R.id.dialogFrame).setVisibility(View.VISIBLE);
        view.findViewById(ava.ringtone.kpop.R.id.dialogDivider).setVisibility(View.VISIBLE);
        view.findViewById(ava.ringtone.kpop.R.id.dialogOkButton).setOnClickListener(this::onOkClicked);
        view.findViewById(ava.ringtone.kpop.R.id.dialogCancelButton).setOnClickListener(this::onCancelClicked);
        view.findViewById(ava.ringtone.kpop.R.id.dialogNeutralButton).setOnClickListener(this::onNeutralClicked);
        view.findViewById(ava.ringtone.kpop.R.id.dialogOkButton).setOnClickListener(this::onExtraOkClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        View view = inflater.inflate(ava.ringtone.kpop.R.layout.dialog_exit, container);
        view.findViewById(ava.ringtone.kpop.R.id.dialogPhoto).setVisibility(View.GONE);
        view.findViewById(ava.ringtone.kpop.R.id.dialogFrame).setVisibility(View.VISIBLE);
        // A null adView leaves the frame empty. An AdView that already has a parent makes addView
        // throw IllegalStateException, so it is first taken from the dialog that showed it before.
        if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        if (adView != null) ((FrameLayout) view.findViewById(ava.ringtone.kpop.R.id.dialogFrame)).addView(adView);
        return view;
    }
}
