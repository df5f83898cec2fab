/*
 * Blinks the camera torch three times for each message part in an incoming SMS broadcast, unless
 * the "enable" flag in the "com.flash.messages" preferences is false (it defaults to true when
 * unset). onReceive reads the raw PDUs from the intent extras and logs each sender and body. For
 * each PDU it opens the camera, toggles between a torch and an off parameter set, then releases
 * the camera. Exceptions from this work are logged, not rethrown.
 */
package com.lorrilio.aircall.answer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class MyBroadCastReceiver extends BroadcastReceiver {
    public static String state;
    public static Camera camera = null;
    int flash, i;
    private boolean flashlight = false;


    @Override

    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        SharedPreferences pref = context.getSharedPreferences("com.flash.messages", 0);
        Boolean enable = pref.getBoolean("enable", true);
        try {
            if (enable && extras != null) {
                // "pdus" holds one byte array per message part, so a long SMS made of several
                // parts blinks once per part.
                Object[] smsextras = (Object[]) extras.get("pdus");

                for (int i = 0; i < smsextras.length; i++) {

                    SmsMessage smsmsg = SmsMessage.createFromPdu((byte[]) smsextras[i]);

                    String senderNum = smsmsg.getDisplayOriginatingAddress();
                    String strMsg = smsmsg.getDisplayMessageBody();


                    Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + strMsg);

                    // Camera.open() throws a RuntimeException when the camera cannot be opened;
                    // the outer catch logs it and skips the remaining parts.
                    final Camera cam = Camera.open();


                    // Creating turn on and off flash objects
                    final Camera.Parameters pon = cam.getParameters();
                    // Both parameter sets are fetched before the loop, so each blink only needs
                    // setParameters and no further reads.
                    final Camera.Parameters poff = cam.getParameters();

                    pon.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    poff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                    // Blink the flash three times
                    for (int j = 0; j < 3; j++) {
                        try {
                            cam.setParameters(pon);
                            // 100 ms on and 100 ms off per pass gives about 600 ms of sleeping on
                            // the receiver's thread for each part.
                            Thread.sleep(100);
                            cam.setParameters(poff);
                            Thread.sleep(100);

                        } catch (InterruptedException e) {
                            // Breaking out still reaches cam.release() below.
                            break;
                        } catch (RuntimeException onlyTorchExcep) {
                            break;
                        }
                    }

                    // The camera is released for each part so the next part's Camera.open() can
                    // take it again.
                    cam.release();

                }

            }

        } catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver" + e);

        }

    }
}
