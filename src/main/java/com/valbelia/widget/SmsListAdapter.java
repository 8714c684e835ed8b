/*
 * Builds one row per SMS for a list, reading the messages, times, senderNames, types and
 * messageIds lists in parallel by position. getView inflates a sent or received layout based on
 * the message type, then fills in the numbered sender name, the time and the linkified message
 * text, and tags the read-aloud button with its row position. onClick reads that tag back to
 * choose which message the sms owner's TextToSpeech should speak.
 */
package com.valbelia.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

class SmsListAdapter extends ArrayAdapter implements View.OnClickListener
{
SeekBar seekBar = null;
int position;
ArrayList messages;
ArrayList times;
ArrayList messageIds;
ArrayList senderNames;
ArrayList types;

/**
 * Supplies the system audio service and the tts engine used by onClick.
 */
final ViewSMS sms;
Context context;
/**
 * The messages, times, senderNames, types and messageIds lists are read in parallel by position, so
 * each must be as long as messages.
 */
public SmsListAdapter(final ViewSMS ctx, Context context,int resourceID,ArrayList messages,ArrayList times,ArrayList senderNames,ArrayList types,ArrayList messageIds)
 { 
     // The superclass receives messages, so the row count follows the messages list.
     super(context,resourceID,messages); 
     this.position=0;
     this.sms=ctx;
	 this.messages=messages;
	 this.times=times;
	 this.senderNames=senderNames;
	 this.messageIds=messageIds;
	 this.types=types;
	 this.context =context;
	}

	public String getMessage(int position) 
	{
		return (String)messages.get(position);
	}

	public long getItemId(int position) 
	{
		return position;
	}
	public Object getItem(int position) 
	{
		
		return getMessage(position);
	}
	public boolean hasStableIds() {
	
		return true;
	}

	public void onClick(View v) {
		
		  AudioManager am;
          am = (AudioManager)sms.getSystemService(Context.AUDIO_SERVICE);
          // ADJUST_SAME leaves the music volume unchanged and only shows the volume UI.
          am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
          // The tag holds the row position set in getView. Newlines become br tags so fromHtml
          // keeps the line breaks, and QUEUE_FLUSH drops any speech already playing.
          sms.tts.speak(""+Html.fromHtml(((String)messages.get((Integer) v.getTag())).replace("\n", "<br>")),TextToSpeech.QUEUE_FLUSH, null);
		
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{ 

		LayoutInflater inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call because convertView is never reused.
		View view =inflater.inflate(R.layout.list_view_sms_row_received,parent,false);
		
		// type 2 is a sent message
		if(((Integer)types.get(position)).equals(2))
		{view=inflater.inflate(R.layout.list_view_sms_row_sent,parent,false);}
		
		TextView senderName=(TextView) view.findViewById(R.id.list_view_sName_row_txt);
		// Numbering is one-based, so position 0 shows "1. " before the name.
		senderName.setText((position+1)+". "+senderNames.get(position));
		
		TextView sTime=(TextView) view.findViewById(R.id.list_view_sTime_row_txt);
		sTime.setText((CharSequence)times.get(position));
	
		TextView text=(TextView) view.findViewById(R.id.list_view_sms_row_txt);
	// Appending "" turns the parsed HTML into a plain String, so any HTML styling is lost before
	// Linkify adds link spans.
	SpannableString s = new SpannableString(Html.fromHtml(((String)messages.get(position)).replace("\n", "<br>"))+"");
	Linkify.addLinks(s, Linkify.ALL);
	text.setText(s);
	
	// If a layout has no read_loud view, the resulting exception is caught and the row is still
	// returned without a click handler.
	try
	{
		Button button = (Button) view.findViewById(R.id.read_loud);
		button.setTag(position);
		button.setOnClickListener(SmsListAdapter.this);
	}
	
	
	catch (Exception ex) { }
		
	  // This scale converts dp to pixels, so at density 2.0 a value of 10dp becomes 20px and 5dp
	  // becomes 10px.
	  float scale = context.getResources().getDisplayMetrics().density;
	   
	  if(((Integer)types.get(position)).equals(1))
	  {
		  text.setBackgroundResource(R.drawable.received);
		   int dpAsPixels = (int) (scale*10);
		    int dpAsPixels2 = (int) (scale*5);
		    		// Received bubbles get the wider padding on the left, while sent bubbles below
		    		// get it on the right.
		    		text.setPadding(dpAsPixels, 0, dpAsPixels2, dpAsPixels2);
	  }
	  if(((Integer)types.get(position)).equals(2))
	  {
		  text.setBackgroundResource(R.drawable.sent);
		   int dpAsPixels = (int) (scale*5);
		    int dpAsPixelsSent = (int) (scale*10);
		    text.setPadding(dpAsPixels, 0, dpAsPixelsSent, dpAsPixels);
		   
	  }
	   text.setTextColor(Color.BLACK);
	 
	return view;

	}
	}
