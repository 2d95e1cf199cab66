/*
 * Lets the user edit the widget preferences and, on back, tells the provider to rebuild the widget
 * with them.
 */
package quotes.businessquotes;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyAppWidgetConfigure extends PreferenceActivity {
	
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set first so that any exit other than the back handler, including the finish below,
		// reports cancellation to the widget host.
		setResult(RESULT_CANCELED);
		addPreferencesFromResource(R.xml.widgetpreferences);
		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		    finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The PREFERENCES_UPDATE_ACTION broadcast makes the provider re-read the default shared
		// preferences and restart UpdateService for this widget id.
		Intent updateIntent = new Intent(MyAppWidgetConfigure.this, MyAppWidgetProvider.class);
		updateIntent.setAction("PREFERENCES_UPDATE_ACTION");
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		sendBroadcast(updateIntent);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
		return;
	}
}
