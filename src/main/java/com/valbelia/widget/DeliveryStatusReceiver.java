/*
 * Receives the delivery report that SendConfirmListener's pending intent requests, registered by
 * ViewSMS for "SMS_DELIVERED", and shows a toast chosen by the broadcast's result code.
 */
package com.valbelia.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

	// Reports whether a sent SMS was delivered

	class DeliveryStatusReceiver extends BroadcastReceiver {
		final ViewSMS sms;
		
		DeliveryStatusReceiver(ViewSMS sms){
	    	this.sms = sms;
	    }
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Any result code other than OK or cancelled shows nothing.
	        switch (getResultCode())
	        {
	            case Activity.RESULT_OK:
	            	Toast.makeText(sms.getBaseContext(), "SMS Delivered", 
	            			Toast.LENGTH_SHORT).show();
	                break;
	            case Activity.RESULT_CANCELED:
	            	Toast.makeText(sms.getBaseContext(), "SMS not delivered", 
	            			Toast.LENGTH_SHORT).show();
	                break;                        
	        }
	    }
	}
