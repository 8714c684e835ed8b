/*
 * Opens a dialog for a tapped message, titled with the contact name and showing the full body with
 * clickable links. Except on KitKat, the dialog has a Delete button that leads through
 * DeleteConfirmListener to the deletion steps.
 */
package com.valbelia.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class MessageClickListener implements AdapterView.OnItemClickListener {
	
	final ContactLoader loader;
	final String[] names;
	
	MessageClickListener(ContactLoader loader, String[] names){
		this.loader = loader;
		this.names = names;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClick(AdapterView adapterView, View view,
			int pos, long id) {
		// Newlines become <br> because Html.fromHtml folds plain newlines into spaces. Converting
		// the result to a String drops its spans, so Linkify can add its own link spans
		// afterwards.
		final SpannableString linkified = new SpannableString(""+Html.fromHtml(((String)loader.sms.bodies.get(pos)).replace("\n", "<br>")));
		Linkify.addLinks(linkified, Linkify.ALL);
		TextView linksvisible = new TextView(loader.sms.context);
		linksvisible.setText(linkified);
		linksvisible.setMovementMethod(LinkMovementMethod.getInstance());
		AlertDialog.Builder builder1 = new AlertDialog.Builder(loader.sms.context);
		builder1.setTitle(names[0]);
		builder1.setView(linksvisible);
		builder1.setPositiveButton("Cancel", null);
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
			builder1.setNegativeButton("Cancel", null);

		// A builder keeps only the last positive button, so on these levels Delete replaces the
		// earlier Cancel.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) 
		builder1.setPositiveButton("Delete", new DeleteConfirmListener(this, pos, view));

		builder1.setCancelable(true);
		AlertDialog alert11 = builder1.create();
		// show alert
		alert11.show();
	}

}
