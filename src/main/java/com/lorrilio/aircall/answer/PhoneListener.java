/*
 * Answers an incoming call, or switches audio to in-call mode, when the proximity sensor is
 * covered while the phone rings. On every call state change onCallStateChanged resets audio to
 * normal mode. It registers this object for proximity readings in the ringing state and
 * unregisters it in any other state. onSensorChanged reads two flags from two separate preference
 * files on each reading and acts on a covered sensor. It uses the mSensorManager and mProximity
 * that the ringing branch stored.
 */
package com.lorrilio.aircall.answer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

public class PhoneListener extends PhoneStateListener implements SensorEventListener {
    Context context;
    SharedPreferences pref;
    SharedPreferences pref1;
    Camera camera;
    Thread thread = null;
    Boolean flag = true;
    private boolean inPocket;
    private boolean enable1;
    private SensorManager mSensorManager;
    private Sensor mProximity;

    public PhoneListener(Context context) {
        this.context = context;
        inPocket = true;
    }

    public long i = 1;

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        AudioManager audiomanager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        // Runs on every state change, ringing included, and undoes the soloing and in-call mode
        // that onSensorChanged may have set.
        audiomanager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
        audiomanager.setMode(AudioManager.MODE_NORMAL);

        Log.e("state value", "sate=" + state);

        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:

                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                // Registration happens on each ringing event, and SENSOR_DELAY_FASTEST delivers
                // readings as quickly as the hardware allows.
                mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_FASTEST);
                break;
            default:
                // Answered or missed: stop listening, so no later covering acts outside a call.
                if (mSensorManager != null) mSensorManager.unregisterListener(this);
                break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Both preferences are read again on each reading, so a toggle changed during a ring takes
        // effect at once. "enable" defaults to true and "enable1" to false.
        pref = context.getSharedPreferences("com.glodengames.flashoncall", 0);
        Boolean enable = pref.getBoolean("enable", true);

        pref1 = context.getSharedPreferences("com.lorrilio.flashoncall", 0);
        enable1 = pref1.getBoolean("enable1", false);

        // Only a reading of exactly 0 counts as covered; any other distance takes the else branch.
        if (event.values[0] == 0) {
            if (enable1) {
                // Unregistering before acting means one covering acts once per ring, until the
                // next ringing event registers again.
                mSensorManager.unregisterListener(this, mProximity);
                AudioManager audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
            }
            if (enable) {
                mSensorManager.unregisterListener(this, mProximity);
                KeyEvent headsetHook = new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK);
                Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButton.putExtra(Intent.EXTRA_KEY_EVENT, headsetHook);
                // A KEYCODE_HEADSETHOOK key-up sent as ACTION_MEDIA_BUTTON; only receivers holding
                // CALL_PRIVILEGED get it.
                context.sendOrderedBroadcast(mediaButton, "android.permission.CALL_PRIVILEGED");

            }

            enable1 = true;

        } else {

            enable1 = false;

        }
    }

}
