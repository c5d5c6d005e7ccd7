/*
 * Shows a screen from R.layout.activity_int whose one button opens SettingActivity and closes this
 * screen. The base context is wrapped by LocaleHelper before anything else, and RingtoneHelper
 * configures the window after the layout is set.
 */
package ava.ringtone.kpop.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import locale.LocaleHelper;

public class IntActivity extends AppCompatActivity {


    RingtoneHelper windowHelper;
    AppCompatButton button;

    /**
     * From API 33 the enter and exit animations go through ActivityOptions. Earlier versions apply
     * them with overridePendingTransition after starting. finish() removes this screen, so Back
     * does not return to it.
     */
    private void openSettings(View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(IntActivity.this, R.anim.enter, R.anim.exit);
            Intent i = new Intent(IntActivity.this, SettingActivity.class);
            startActivity(i, options.toBundle());
        } else {
            Intent i = new Intent(IntActivity.this, SettingActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_int);
        windowHelper = new RingtoneHelper(IntActivity.this);
        windowHelper.configureWindow(getWindow());
        button = findViewById(R.id.btn_empty_try);
        button.setOnClickListener(this::openSettings);
    }
}
