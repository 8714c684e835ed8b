/*
 * Handles the Delete button of a message dialog by building a second dialog, using the builder
 * shared through ContactLoader, that asks to confirm deleting the message at the clicked position;
 * its Delete button hands over to DeleteListener.
 */
package com.valbelia.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final MessageClickListener parent;
	final int position;
	final View view;
	
	DeleteConfirmListener(MessageClickListener parent,
			int pos, View view){
		this.parent = parent;
		this.position = pos;
		this.view = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// KitKat is skipped, matching MessageClickListener, which adds no Delete button on that
		// level.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
			// The position is zero-based, so position 0 reads "Delete message no 1?".
			parent.loader.builder.setMessage("Delete message no "
					+ (position + 1) + "?");
			parent.loader.builder.setTitle("Alert!");
			parent.loader.builder.setPositiveButton("Delete", new DeleteListener(this));
			parent.loader.builder.setNegativeButton("Cancel", null);
			// Showing Alert Message
			parent.loader.builder.setCancelable(true);
			AlertDialog alertDialog = parent.loader.builder.create();
			alertDialog.show();
		}
	}
}
