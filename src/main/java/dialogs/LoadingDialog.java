/*
 * Builds a dialog without a title whose content is a horizontal row: an indeterminate spinner,
 * then a text view for the message, with the same padding around the row and between the two
 * views. Callers create it, set the message and show it like any Dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinning ProgressBar with a message beside it. The view is built in code.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Activity activity) {
        super(activity);
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 24 dp converted to pixels: at a density of 2.0 this is 48 px, and at 1.5 it is 36 px.
        int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        messageView = new TextView(activity);
        // Left padding only, so the text sits one padding width from the spinner without extra
        // space on its other sides.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
    }

    /**
     * Sets the text shown beside the progress bar.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
