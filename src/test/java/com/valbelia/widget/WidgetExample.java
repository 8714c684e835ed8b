package com.valbelia.widget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: the phone gets a contact and three conversations, the home screen places the widget, and
 * each row the widget shows is printed. Run with: mvn -q test -Dtest=WidgetExample
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {
	@Test
	public void placeWidget() throws Exception {
		Phone.setUp();
		Phone.contact("Alice", "+15550001");
		long now = System.currentTimeMillis();
		Phone.sms("inbox", "+15550001", now - 3600000, "Are you coming tonight?", 1);
		Phone.sms("sent", "+15550001", now - 3000000, "Yes, at eight", 1);
		Phone.sms("inbox", "+15550002", now - 600000, "Your parcel is on its way", 0);
		Phone.sms("inbox", "+15550003", now - 7200000, "Call me back", 1);

		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(Phone.context()));
		View widget = home.getViewFor(home.createWidget(ValbeliaSMSViewdget.class, R.layout.widget));
		for (int row = 0; row < ValbeliaSMSViewdget.ROWS.length; row++)
			if (widget.findViewById(ValbeliaSMSViewdget.ROWS[row]).getVisibility() == View.VISIBLE)
				System.out.println("row " + row + ": "
						+ ((TextView) widget.findViewById(ValbeliaSMSViewdget.NAMES[row])).getText() + " | "
						+ ((TextView) widget.findViewById(ValbeliaSMSViewdget.MESSAGES[row])).getText());
	}
}
