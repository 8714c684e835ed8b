/*
 * Settings screen whose six spinners each edit one integer preference, stored as the spinner's
 * position, in the preference file Clicked also reads. onCreate loads each stored position, or its
 * default, and preselects it. onItemSelected writes a position that differs from the stored one
 * and commits. If at least one ValbeliaSMSViewdget is placed, it then broadcasts SMS_DELETED for a
 * line-count change or TEXT_CHANGED for any other change.
 */
package com.valbelia.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class Settings extends Activity implements AdapterView.OnItemSelectedListener{

	/**
	 * This is the same file Clicked reads, so the totalLines written here sets Clicked's page
	 * step.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;
	/**
	 * These are copies of the stored positions, read once in onCreate and used only to preselect
	 * the spinners. onItemSelected compares against the preferences themselves, not these fields.
	 */
	int smsSize;
	int nameSize;
	int smsTransparency;
	int totalLines;
	int wImageSize;
	int wTheme;
	
	/**
	 * Each spinner is built the same way: a label array, an ArrayAdapter with the platform spinner
	 * layouts, then preselection of the stored position and this activity as listener.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
     	context = this;
		
		preferences = context.getSharedPreferences("com.valbelia.widget.Viewdget.preference_file_key", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// The default 2 selects the third label, "3", matching Clicked's default page size of
		// position plus one.
		totalLines = preferences.getInt("totalLines", 2);
	  	// The defaults of 5 select the label "6" in the size spinners.
	  	smsSize = preferences.getInt("smsSize", 5); 
	  	nameSize = preferences.getInt("nameSize", 5);
	  	smsTransparency = preferences.getInt("smsTransparency", 0);
	  	wImageSize = preferences.getInt("wImageSize", 0);
	  	wTheme = preferences.getInt("wTheme", 0);
	  	
        // total number of lines spinner
        Spinner spinner_tl = (Spinner) findViewById(R.id.total_lines_spin);
	  	// Position i shows the label i+1, so the stored value is always one less than the number
	  	// the user sees.
	  	String[] total_lines = {"1", "2", "3", "4", "5"};
	  	ArrayAdapter<String> adapter;
	  	
	  	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, total_lines) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tl.setAdapter(adapter);
        // setSelection takes the stored position directly, which keeps that offset of one between
        // label and stored value.
        spinner_tl.setSelection(totalLines);
        spinner_tl.setOnItemSelectedListener(this);
	  
        // SMS content size spinner
        Spinner spinner_ss = (Spinner) findViewById(R.id.sms_size_spin);
	  	String[] sms_size = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
	  						"11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
	  	   	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, sms_size) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ss.setAdapter(adapter);
        spinner_ss.setSelection(smsSize);
        spinner_ss.setOnItemSelectedListener(this);
	  	
        // sender name size spinner
        Spinner spinner_ns = (Spinner) findViewById(R.id.name_size_spin);
	  	String[] name_size = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
					"11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};
   	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, name_size) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ns.setAdapter(adapter);
        spinner_ns.setSelection(nameSize);
        spinner_ns.setOnItemSelectedListener(this);
	  	
        // SMS content transparency spinner
        Spinner spinner_st = (Spinner) findViewById(R.id.sms_transparency_spin);
	  	// Positions 0 to 5 stand for 20% steps; for example, stored 3 shows "60%".
	  	String sms_transparency[]= {"0%","20%","40%","60%","80%","100%"};
   	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, sms_transparency) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_st.setAdapter(adapter);
        spinner_st.setSelection(smsTransparency);
        spinner_st.setOnItemSelectedListener(this);

        // end of SMS content transparency spinner
        
        // widget image size spinner
        Spinner spinner_wis = (Spinner) findViewById(R.id.w_image_size_spin);
	  	// Forty labels, so the stored positions run from 0 to 39.
	  	String w_image_size[]= {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
						"11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
						"21","22","23","24","25","26","27","28","29","30",
						"31","32","33","34","35","36","37","38","39","40"};
   	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, w_image_size) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_wis.setAdapter(adapter);
        spinner_wis.setSelection(wImageSize);
        spinner_wis.setOnItemSelectedListener(this);

        // widget theme spinner
        Spinner spinner_wt = (Spinner) findViewById(R.id.w_theme_spin);
	  	// The stored theme is the index into this array: 0 Dark, 1 Light, 2 Red.
	  	String w_theme[]= {"Dark","Light", "Red"};
   	
	  	adapter = new ArrayAdapter<String>(this, 
	            android.R.layout.simple_spinner_item, w_theme) ;
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_wt.setAdapter(adapter);
        spinner_wt.setSelection(wTheme);
        spinner_wt.setOnItemSelectedListener(this);
	}

	/**
	 * Returning true lets the inflated settings menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
	   /**
	    * Called for whichever spinner the user changed; the spinner's view id picks the preference
	    * key to update.
	    */
	   @Override
	    public void onItemSelected(AdapterView<?> parent, View view, 
	            int position, long id) {
 
	    	// 0 means nothing changed, 1 means a display setting changed, and 2 means the line
	    	// count changed. Each call comes from one spinner, so at most one branch sets it.
	    	int changed = 0;
	    	
	        // Spinner element
	        Spinner spinner = (Spinner) parent;
	        if( spinner.getId() == R.id.total_lines_spin ){
	        	// When the reported position equals the saved one, such as the position onCreate
	        	// preselected, nothing is written or broadcast.
	        	if(position != preferences.getInt("totalLines", 2)){
	        		editor.putInt("totalLines", position);
	        		// The line count gets its own code so that SMS_DELETED, not TEXT_CHANGED, is
	        		// sent below.
	        		changed = 2;
	        	}
	        }
	        
	        if( spinner.getId() == R.id.sms_size_spin){
	        	if(position != preferences.getInt("smsSize", 5)){
	        		editor.putInt("smsSize", position);
	        		changed = 1;
	        	}
	        }		
	        
	        if( spinner.getId() == R.id.name_size_spin){
	        	if(position != preferences.getInt("nameSize", 5)){
	        		editor.putInt("nameSize", position);
	        		changed = 1;
	        	}
	        }
	        
	        if( spinner.getId() == R.id.sms_transparency_spin){
	        	if(position != preferences.getInt("smsTransparency", 0)){
	        		editor.putInt("smsTransparency", position);
	        		changed = 1;
	        	}
	        }
	        
	        if( spinner.getId() == R.id.w_image_size_spin){
	        	if(position != preferences.getInt("wImageSize", 0)){
	        		editor.putInt("wImageSize", position);
	        		changed = 1;
	        	}
	        }
	        
	        if( spinner.getId() == R.id.w_theme_spin){
	        	if(position != preferences.getInt("wTheme", 0)){
	        		editor.putInt("wTheme", position);
	        		changed = 1;
	        	}
	        }
	        
			// This runs on every selection; when changed is 0 nothing was put, so the commit
			// stores nothing new.
			editor.commit();

			// Check whether there's SMS viewdget on screen
			// If there's, update it accordingly to settings
	    	int[] ids = AppWidgetManager.getInstance(getApplicationContext()).
	                getAppWidgetIds(new ComponentName(this, ValbeliaSMSViewdget.class));

	        // Broadcast only when at least one ValbeliaSMSViewdget instance exists.
	        if(ids.length > 0 && changed == 1 ) {
	        	// This activity's own intent extras are forwarded with the broadcast, as Clicked
	        	// does with its click extras.
	        	Intent intent = new Intent("com.valbelia.widget.TEXT_CHANGED");
	        	intent.putExtras(getIntent().getExtras());
	         	getApplicationContext().sendBroadcast(intent);
	      }
	        
	      // A line-count change sends SMS_DELETED, the same action MyApplication sends on
	      // configuration changes.
	      if(ids.length > 0 && changed == 2) {
	        	Intent intent = new Intent("com.valbelia.widget.SMS_DELETED");
	        	intent.putExtras(getIntent().getExtras());
	         	getApplicationContext().sendBroadcast(intent);
	      }
	    }
	    
		/**
		 * Having no selection leaves every preference unchanged and sends no broadcast.
		 */
		@Override
	    public void onNothingSelected(AdapterView<?> parent) {
	    }
}
