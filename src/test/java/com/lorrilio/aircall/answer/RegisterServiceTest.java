package com.lorrilio.aircall.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class RegisterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private final ShadowSensorManager sensors =
            shadowOf(app.getSystemService(SensorManager.class));
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /** Ordered broadcasts that reach a receiver holding CALL_PRIVILEGED. */
    private final List<Intent> answers = new ArrayList<>();
    private ServiceController<RegisterService> service;

    @Before
    public void createService() {
        sensors.addSensor(proximity);
        // Granting CALL_PRIVILEGED lets the receiver below qualify for broadcasts that require
        // that permission.
        shadowOf(app).grantPermissions("android.permission.CALL_PRIVILEGED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Plain broadcasts are ignored, so only ordered MEDIA_BUTTON deliveries count as
                // answers.
                if (isOrderedBroadcast()) answers.add(intent);
            }
        }, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        service = Robolectric.buildService(RegisterService.class).create();
    }

    private void ring(int state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
    }

    private boolean listensAfterReading(float distance) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {distance}).build());
        // Idling runs any work the listener posted before registration is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return sensors.hasListener(service.get().phonelistener, proximity);
    }

    @Test
    public void coveringTheSensorWhileRingingAnswersOnce() {
        ring(TelephonyManager.CALL_STATE_RINGING);
        // A reading of 5 counts as uncovered: listening continues and nothing is sent.
        assertTrue(listensAfterReading(5f));
        assertTrue(answers.isEmpty());

        // A reading of 0 while ringing must send exactly one answer and unregister the listener.
        assertFalse(listensAfterReading(0f));
        assertEquals(1, answers.size());
        // The answer is a headset-hook key release. Audio stays normal because enable1 was never
        // set.
        KeyEvent key = answers.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void inCallSwitchSetsInCallModeUntilTheNextCallState() {
        app.getSharedPreferences("com.lorrilio.flashoncall", 0).edit()
                .putBoolean("enable1", true).commit();
        ring(TelephonyManager.CALL_STATE_RINGING);
        listensAfterReading(0f);
        // With enable1 true, answering switches audio to in-call mode. The OFFHOOK change that
        // follows must restore normal mode.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals(1, answers.size());
        ring(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void answerSwitchOffSendsNothing() {
        app.getSharedPreferences("com.glodengames.flashoncall", 0).edit()
                .putBoolean("enable", false).commit();
        ring(TelephonyManager.CALL_STATE_RINGING);
        // With answering switched off, a covered reading leaves the listener registered but sends
        // no broadcast.
        assertTrue(listensAfterReading(0f));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void callEndingUncoveredStopsListening() {
        ring(TelephonyManager.CALL_STATE_RINGING);
        // Going idle before any covered reading must unregister the listener, so the later 0
        // reading reaches nothing.
        ring(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(listensAfterReading(0f));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void destroyedServiceNoLongerListensForRinging() {
        service.destroy();
        ring(TelephonyManager.CALL_STATE_RINGING);
        // After destroy, a new ringing state must not register the listener on any sensor.
        assertFalse(sensors.hasListener(service.get().phonelistener));
    }
}
