/*
 * Runs as the end action of the fade-out that DeleteListener starts, reaching the screen through
 * the chain of parent listeners. It deletes the clicked message from the SMS provider, broadcasts
 * the deletion and removes that index from each parallel list of ViewSMS, finishing the activity
 * once no bodies remain. Whether or not the delete succeeded, it then refreshes the adapter and
 * puts the faded row back to full opacity.
 */
package com.valbelia.widget;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class DeleteAnimationTask implements Runnable {

	final DeleteListener parent;
	
	DeleteAnimationTask(DeleteListener parent){
		this.parent = parent;
	}

	@Override
	public void run() {
		// Deletes the message once the fade-out ends, closing when none are left
		try {
			parent.parent.parent.loader.sms.context
					.getContentResolver().delete(
							Uri.parse("content://sms/"
									+ parent.parent.parent.loader.sms.messageIds
											.get(parent.parent.position)),
							null, null);
			Intent i = new Intent(
					"com.valbelia.widget.SMS_DELETED");
			parent.parent.parent.loader.sms.context
					.sendBroadcast(i);
			// Each list loses the same index so later entries still line up across all six.
			parent.parent.parent.loader.sms.bodies
					.remove(parent.parent.position);
			parent.parent.parent.loader.sms.sendTimes
					.remove(parent.parent.position);
			parent.parent.parent.loader.sms.addresses
					.remove(parent.parent.position);
			parent.parent.parent.loader.sms.messageIds
					.remove(parent.parent.position);
			parent.parent.parent.loader.sms.readFlags
					.remove(parent.parent.position);
			parent.parent.parent.loader.sms.receivedSentFlags
					.remove(parent.parent.position);
			if (parent.parent.parent.loader.sms.bodies.size() == 0)
				parent.parent.parent.loader.activity.finish();
		} catch (Exception ex) {
			Toast.makeText(parent.parent.parent.loader.sms.context,
					"Can not delete message!", Toast.LENGTH_LONG).show();
		}
		parent.parent.parent.loader.adapter
				.notifyDataSetChanged();
		parent.parent.view.setAlpha(1);
	}
}
