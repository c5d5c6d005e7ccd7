/*
 * Builds a settings screen of three switches backed by static AppSettings values. Each switch gets
 * its stored state before its listener is attached, and each listener passes the new checked value
 * straight to a static setter, so the activity keeps no copy. The toolbar's back arrow just
 * finishes the activity.
 */
package ava.ringtone.kpop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ava.ringtone.kpop.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import settings.AppSettings;

/**
 * The settings the app reads and nothing else changes: push messages on or off, image loading, and
 * image debug indicators (the last two take effect at the next start). Each switch is stored in
 * AppSettings as soon as it changes.
 */
public class SettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    SwitchMaterial pushSwitch, imagesSwitch, indicatorsSwitch;

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Static, since only the checked value is used and the button argument is ignored.
     */
    private static void onPushChanged(CompoundButton button, boolean checked) {
        AppSettings.setPushEnabled(checked);
    }

    /**
     * The images switch is read with isLogEnabled and written with setLogEnabled.
     */
    private static void onImagesChanged(CompoundButton button, boolean checked) {
        AppSettings.setLogEnabled(checked);
    }

    /**
     * The indicators switch is read with isVerboseLog and written with setVerboseLog.
     */
    private static void onIndicatorsChanged(CompoundButton button, boolean checked) {
        AppSettings.setVerboseLog(checked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        pushSwitch = findViewById(R.id.switch_push);
        // Set before the listener is attached. The other order would call the setter once with the
        // value just read.
        pushSwitch.setChecked(AppSettings.isPushEnabled());
        pushSwitch.setOnCheckedChangeListener(SettingActivity::onPushChanged);
        imagesSwitch = findViewById(R.id.switch_images);
        imagesSwitch.setChecked(AppSettings.isLogEnabled());
        imagesSwitch.setOnCheckedChangeListener(SettingActivity::onImagesChanged);
        indicatorsSwitch = findViewById(R.id.switch_image_indicators);
        indicatorsSwitch.setChecked(AppSettings.isVerboseLog());
        indicatorsSwitch.setOnCheckedChangeListener(SettingActivity::onIndicatorsChanged);
    }
}
