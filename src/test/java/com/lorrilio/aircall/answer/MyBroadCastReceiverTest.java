/*
 * Sends SMS_RECEIVED broadcasts through the application and checks what is logged under
 * SmsReceiver and what happens to the camera. The camera calls are recorded as a token string by
 * the DeviceCamera shadow. receive() clears that record, broadcasts, then idles the main looper so
 * delivery finishes before the assertions. Each shadowed call appends one token, so comparing
 * strings checks the exact order of open, flash-mode writes and release.
 */
package com.lorrilio.aircall.answer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyBroadCastReceiverTest.DeviceCamera.class)
public class MyBroadCastReceiverTest {
    /** SMS-DELIVER PDUs in UCS-2: "Hi" from +15551234567 and "Yo" from +4420799. */
    private static final byte[] HI = HexFormat.of().parseHex(
            "00040b915155214365f70008622151214300000400480069");
    private static final byte[] YO = HexFormat.of().parseHex(
            "00040791440297f9000862215121430000040059006f");
    /**
     * The expected trace for one message is open, three torch/off setParameters pairs, then
     * release. Two messages give this string twice.
     */
    private static final String BLINKS = "open torch off torch off torch off release ";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric's camera hands back one cached Parameters; a device, a new one per call. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The field is static because the static open() has no instance to write to. It persists
         * across tests, so receive() resets it before each broadcast.
         */
        static String events = "";
        @RealObject private Camera camera;

        @Implementation
        protected static Camera open() {
            events += "open ";
            return ShadowCamera.open();
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            // A fresh Parameters per call means a flash mode set on one copy is not seen by the
            // next getParameters. The owning camera comes from the shadowed real object.
            return ReflectionHelpers.callConstructor(
                    Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Only the flash mode is recorded, so other settings passed in leave no trace.
            events += parameters.getFlashMode() + " ";
        }

        @Implementation
        protected void release() {
            events += "release ";
        }
    }

    private void receive(Intent sms) {
        DeviceCamera.events = "";
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent sms(Object... pdus) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // With no PDUs the extra is left out entirely, which gives the empty-broadcast case.
        return pdus.length == 0 ? sms : sms.putExtra("pdus", pdus);
    }

    @Test
    public void eachMessageIsLoggedAndBlinksTheFlashThreeTimes() {
        receive(sms(HI, YO));
        List<String> logged = new ArrayList<>();
        // Only message text is compared, in the order the items were logged.
        ShadowLog.getLogsForTag("SmsReceiver").forEach(item -> logged.add(item.msg));
        assertEquals(List.of("senderNum: +15551234567; message: Hi",
                "senderNum: +4420799; message: Yo"), logged);
        assertEquals(BLINKS + BLINKS, DeviceCamera.events);
    }

    @Test
    public void switchedOffOrEmptyBroadcastLeavesTheCameraAlone() {
        receive(sms());
        assertEquals("", DeviceCamera.events);
        app.getSharedPreferences("com.flash.messages", 0).edit()
                .putBoolean("enable", false).commit();
        // With enable stored as false, even a valid message must leave the camera untouched.
        receive(sms(HI));
        assertEquals("", DeviceCamera.events);
    }
}
