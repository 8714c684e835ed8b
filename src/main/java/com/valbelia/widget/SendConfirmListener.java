/*
 * Sends the typed reply once the user confirms, with pending intents for "SMS_SENT" and
 * "SMS_DELIVERED" that SentStatusReceiver and DeliveryStatusReceiver handle. It clears the input
 * and leaves the address, body and read flag in ViewSMS.pendingValues, which SentStatusReceiver
 * writes to the sent box when sending succeeds.
 */
package com.valbelia.widget;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Toast;

class SendConfirmListener implements DialogInterface.OnClickListener {

	final ViewSMS sms;
	final String text;
	final EditText input;
	
	SendConfirmListener(ViewSMS sms, String text, EditText input){
		this.sms = sms;
		this.text = text;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		PendingIntent sentIntent = PendingIntent.getBroadcast(sms.context, 0, new Intent(
				"SMS_SENT"), 0);
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(
				sms.context, 0, new Intent("SMS_DELIVERED"), 0);

		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(sms.address, null, text, sentIntent, deliveredIntent);
		
		input.setText("");
		ContentValues values = new ContentValues();
		values.put("address", sms.address);//phone number to send
		values.put("body", text);
		sms.lastMessage = text;
		values.put("read", true);
		// Only the latest confirmed message is kept, so a second send before the first result
		// arrives replaces these values.
		sms.pendingValues  = values;
		Toast.makeText(sms.getApplicationContext(), "Sending...\nPlease wait!",
			Toast.LENGTH_LONG).show();
	} 
}
