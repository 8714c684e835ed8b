/*
 * Handles a widget paging click without showing a screen. It reads the first visible index, the
 * message count and the line setting from the shared preference file. It moves the first index by
 * the "first", "pre", "next" or "last" extra, commits it, rebroadcasts the click's extras as
 * TEXT_CHANGED, and finishes.
 */
package com.valbelia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Clicked extends Activity {
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;
	/**
	 * This is a stored spinner position, so a page holds linesPerPage+1 messages; the default 2
	 * gives 3.
	 */
	int linesPerPage;
	int firstIndex;
	int smsCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
     	context = this;
		
		preferences = context.getSharedPreferences("com.valbelia.widget.Viewdget.preference_file_key", Context.MODE_PRIVATE);
		editor = preferences.edit();
		firstIndex = preferences.getInt("first", 0);
		smsCount = preferences.getInt("totalSMS", 0);
		linesPerPage = preferences.getInt("totalLines", 2);
		Bundle extras = getIntent().getExtras();
		String msg = extras.getString("com.valbelia.widget.CLICKED");
		
		if( msg.equals("first")){
			firstIndex = 0;
			editor.putInt("first", firstIndex);
		}
		
		if( msg.equals("pre")){
			firstIndex -= linesPerPage+1;
			if(firstIndex<0) firstIndex = 0;
			editor.putInt("first", firstIndex);
		}		
		if( msg.equals("next")){
			firstIndex += linesPerPage+1;
			// Moving past the message count undoes the step, so the last page stays shown; for
			// example, count 7, step 3 and first 6 gives 9, which goes back to 6.
			if(smsCount<=firstIndex) firstIndex -= linesPerPage+1;
			editor.putInt("first", firstIndex);
		}
			
		if( msg.equals("last")){
			// Integer division rounds down to a page start: count 7 with step 3 gives 6. An exact
			// multiple such as 6 would start an empty page, so it goes back to 3. A count of 0
			// gives -3, which is clamped to 0.
			firstIndex = smsCount/(linesPerPage+1)*(linesPerPage+1);
			if(firstIndex == smsCount)
				firstIndex = smsCount-(linesPerPage+1);
			if(firstIndex<0) firstIndex = 0;
			editor.putInt("first", firstIndex);
		}
		
		editor.commit();
		
    	Intent intent = new Intent("com.valbelia.widget.TEXT_CHANGED");
    	intent.putExtras(getIntent().getExtras());
     	getApplicationContext().sendBroadcast(intent);
     	finish();		
	}

}
