/*
 * Handles the "SMS_SENT" broadcast that SendConfirmListener's pending intent requests; ViewSMS
 * registers it in onResume. On success it inserts the values waiting in pendingValues into the
 * provider's sent box so the reply appears there. Each listed SmsManager error code shows its own
 * toast.
 */
package com.valbelia.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

	// Reports the result of sending an SMS and stores sent messages

	class SentStatusReceiver extends BroadcastReceiver {
	    final ViewSMS sms;
	    SentStatusReceiver(ViewSMS sms){
	    	this.sms = sms;
	    }
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Result codes not listed here show nothing.
	    	switch (getResultCode())
	        {
	            case Activity.RESULT_OK:
					Toast.makeText(sms.context,
							"SMS has been sent",
							Toast.LENGTH_LONG).show();
					// Inserts whatever pendingValues holds at this moment, which is the message
					// confirmed most recently.
					sms.getContentResolver().insert(Uri.parse("content://sms/sent"), sms.pendingValues);

	                break;
	            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	            	Toast.makeText(sms.getBaseContext(), "Generic Failure",
	                        Toast.LENGTH_LONG).show();
	                break;
	            case SmsManager.RESULT_ERROR_NO_SERVICE:
	            	Toast.makeText(sms.getBaseContext(), "No Service", 
	            			Toast.LENGTH_LONG).show();
	                break;
	            case SmsManager.RESULT_ERROR_NULL_PDU:
	            	Toast.makeText(sms.getBaseContext(), "Null PDU", 
	            			Toast.LENGTH_LONG).show();
	                break;
	            case SmsManager.RESULT_ERROR_RADIO_OFF:
	            	Toast.makeText(sms.getBaseContext(), "Radio Off", 
	            			Toast.LENGTH_LONG).show();
	                break;
	        }
	    }
	}
