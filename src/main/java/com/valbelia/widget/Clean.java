/*
 * Activity that finishes as soon as it is created, so it never shows a screen.
 */
package com.valbelia.widget;

import android.app.Activity;
import android.os.Bundle;

public class Clean extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
