/*
 * Starts RegisterService each time the activity is created, then builds a vertical list of three
 * check boxes, each bound to one boolean in its own SharedPreferences file. preferenceBox sets the
 * initial check state from the stored value, using the given default while the key is unset, and
 * writes each later toggle straight back, so the activity itself holds no state.
 */
package com.lorrilio.aircall.answer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * The launcher screen: starts RegisterService and shows one check box for each preference that
 * PhoneListener and MyBroadCastReceiver read, checked as its reader's default says while unset.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RegisterService.class));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preferenceBox("Answer calls by covering the proximity sensor",
                "com.glodengames.flashoncall", "enable", true));
        layout.addView(preferenceBox("Switch audio to in-call mode when answering",
                "com.lorrilio.flashoncall", "enable1", false));
        layout.addView(preferenceBox("Blink the flash for each SMS",
                "com.flash.messages", "enable", true));
        setContentView(layout);
    }

    private CheckBox preferenceBox(String label, String file, String key, boolean byDefault) {
        SharedPreferences pref = getSharedPreferences(file, 0);
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(pref.getBoolean(key, byDefault));
        // The lambda captures this box's pref and key, so each box writes only its own entry.
        // apply() saves in the background and returns at once.
        box.setOnCheckedChangeListener(
                (button, checked) -> pref.edit().putBoolean(key, checked).apply());
        return box;
    }
}
