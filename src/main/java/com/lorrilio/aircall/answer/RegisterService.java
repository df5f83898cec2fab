/*
 * Keeps one PhoneListener attached to call-state updates for as long as the service lives.
 * onCreate starts listening for call state, and onDestroy detaches the same listener with
 * LISTEN_NONE. Binding is not supported.
 */
package com.lorrilio.aircall.answer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class RegisterService extends Service {
	
	private IntentFilter mIntentFilter;
	/**
	 * The listener receives the service as its Context. The same instance must go to both listen
	 * calls so that LISTEN_NONE detaches the one that was attached.
	 */
	PhoneListener phonelistener = new PhoneListener(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onDestroy() {
		TelephonyManager teliphone_manager;
        
        teliphone_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         
         if(teliphone_manager != null)
        {
        	teliphone_manager.listen(phonelistener,PhoneStateListener.LISTEN_NONE);
        }
         
        super.onDestroy();
    }
	@Override
	public void onCreate() {
		super.onCreate();
		
		TelephonyManager teliphone_manager;
        
		teliphone_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
         
         if(teliphone_manager != null)
        {
        	teliphone_manager.listen(phonelistener,PhoneStateListener.LISTEN_CALL_STATE);
        }
		
	}
	

}
