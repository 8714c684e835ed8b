/*
 * Carries out a confirmed delete. From Jelly Bean on, it fades the row out over 500 ms and leaves
 * the deletion to DeleteAnimationTask, which runs as the end action. On older levels, which lack
 * withEndAction, it deletes the message from the SMS provider at once, removes that index from
 * each of the screen's parallel lists, broadcasts the deletion and refreshes the list.
 */
package com.valbelia.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

class DeleteListener implements DialogInterface.OnClickListener {
	final DeleteConfirmListener parent;

	DeleteListener(DeleteConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Animation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			parent.view.animate().setDuration(500).alpha(0.0f)
					.withEndAction(new DeleteAnimationTask(this));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				parent.parent.loader.sms.context.getContentResolver().delete(
						Uri.parse("content://sms/"
								+ parent.parent.loader.sms.messageIds
										.get(parent.position)), null, null);
				// All six lists drop the same position so they stay aligned by index.
				parent.parent.loader.sms.bodies.remove(parent.position);
				parent.parent.loader.sms.sendTimes.remove(parent.position);
				parent.parent.loader.sms.addresses.remove(parent.position);
				parent.parent.loader.sms.messageIds.remove(parent.position);
				parent.parent.loader.sms.readFlags.remove(parent.position);
				parent.parent.loader.sms.receivedSentFlags
						.remove(parent.position);
				Intent i = new Intent("com.valbelia.widget.SMS_DELETED");
				parent.parent.loader.sms.context.sendBroadcast(i);

			} catch (Exception ex) {
					Toast.makeText(parent.parent.loader.sms.context, "Can not delete message!",
							Toast.LENGTH_LONG).show();
			}
			// Refresh the list
			parent.parent.loader.adapter.notifyDataSetChanged();
		}
	}
}
