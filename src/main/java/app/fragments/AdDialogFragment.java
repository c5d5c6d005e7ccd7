/*
 * Shows a two-button dialog and forwards the tap to whatever AdListener was set: watch leads to
 * onAdWatched, and skip leads to onAdSkipped. Each button first dismisses the dialog and then
 * calls the listener.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ava.ringtone.kpop.R;

/**
 * Asks whether to watch a rewarded ad before downloading, and reports the choice to an AdListener.
 */
public class AdDialogFragment extends DialogFragment {
    /**
     * Set only through setListener and not kept in the arguments. While it is null, either button
     * just closes the dialog.
     */
    private AdListener adListener;

    // Listener for the user's choice
    public interface AdListener {
        void onAdWatched();

        void onAdSkipped();
    }

    public static AdDialogFragment newInstance() {
        return new AdDialogFragment();
    }

    public void setListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_watch_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView watchButton = view.findViewById(R.id.btn_watch_ad);
        TextView skipButton = view.findViewById(R.id.btn_skip_ad);
        watchButton.setOnClickListener(v -> onWatchClick(v));
        skipButton.setOnClickListener(v -> onSkipClick(v));
    }

    private void onWatchClick(View v) {
        // The dialog is dismissed before the callback runs, so the listener never has to close it.
        dismiss();
        if (adListener != null) {
            adListener.onAdWatched();
        }
    }

    private void onSkipClick(View v) {
        dismiss();
        if (adListener != null) {
            adListener.onAdSkipped();
        }
    }
}
