/*
 * Drives a home-screen widget that shows one entry from the quotes string array. Each broadcast or
 * onUpdate call re-reads the default shared preferences into fields and hands them to
 * UpdateService as extras. The service either cancels the refresh alarm or builds RemoteViews that
 * pick a quote, schedule the next TIMER_UPDATE_ACTION alarm and wire the three buttons. The alarm
 * and the refresh button broadcast back to this provider, which closes the loop, and the configure
 * activity joins it by sending PREFERENCES_UPDATE_ACTION.
 */
package quotes.businessquotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;

public class MyAppWidgetProvider extends AppWidgetProvider {
	
	public static final String REFRESH_ACTION = "REFRESH";
	public static final String TIMER_UPDATE_ACTION = "TIMER_UPDATE_ACTION";
	
	/**
	 * Defaults used until updatePreferences overwrites the first three; extraKillTimer is set true
	 * only in the APPWIDGET_DISABLED branch.
	 */
	public boolean randomQuote = true;
	public boolean autoRefresh = true;
	public int refreshinterval = 1;
	public boolean extraRefreshQuote = true;
	public boolean extraKillTimer = false;
	
	private SharedPreferences prefs;
	
	public void updatePreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		randomQuote = prefs.getBoolean("randomquote", true);
		autoRefresh = prefs.getBoolean("autorefresh", true);
		// The interval is stored as a string code from 1 to 6, which buildUpdate maps to 30
		// minutes through 24 hours.
		refreshinterval = Integer.valueOf(prefs.getString("refreshinterval", "1"));
	}
	
	public void updateWidget(Context context, Intent intent) {
		// Only one widget id comes from the broadcast; INVALID_APPWIDGET_ID is forwarded if the
		// extra is absent.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		Intent updateServiceIntent = new Intent(context.getApplicationContext(), UpdateService.class);
		updateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		updateServiceIntent.putExtra("WIDGET_PREF_RANDOM_QUOTE", randomQuote);
		updateServiceIntent.putExtra("WIDGET_PREF_AUTOREFRESH", autoRefresh);
		updateServiceIntent.putExtra("WIDGET_PREF_REFRESHINTERVAL", refreshinterval);
		updateServiceIntent.putExtra("WIDGET_EXTRA_QUOTE_UPDATE", extraRefreshQuote);
		updateServiceIntent.putExtra("WIDGET_EXTRA_KILL_TIMER", extraKillTimer);
		context.startService(updateServiceIntent);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		updatePreferences(context);
		String action = intent.getAction();
		// In single-quote mode, a refresh shows the toast and still starts the service, which
		// redraws the stored quote.
		if (action.equals(REFRESH_ACTION)) {
			if (randomQuote==false) {
				Toast.makeText(context, R.string.toast_single_quote_selected, Toast.LENGTH_SHORT).show();
			}
			updateWidget(context, intent);
		} else if (action.equals(TIMER_UPDATE_ACTION)) {
 			updateWidget(context, intent);
 		} else if (action.equals("PREFERENCES_UPDATE_ACTION")) {
 			updateWidget(context, intent);
 		} else if (action.equals("android.appwidget.action.APPWIDGET_ENABLED")) {

		} else if (action.equals("android.appwidget.action.APPWIDGET_DELETED")) {

		} else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
			// When the last widget goes away, the service is told to cancel the alarm instead of
			// redrawing.
			extraKillTimer = true;
			updateWidget(context, intent);
 		} else if (action.equals("android.appwidget.action.APPWIDGET_CONFIGURE")) {

		} else if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {

		}
		// The base class still dispatches the standard widget actions, such as APPWIDGET_UPDATE to
		// onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		updatePreferences(context);		
		// One service start per widget id, each carrying the same preference snapshot.
		for (int i=0, N=appWidgetIds.length; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context.getApplicationContext(), UpdateService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			intent.putExtra("WIDGET_PREF_RANDOM_QUOTE", randomQuote);
			intent.putExtra("WIDGET_PREF_AUTOREFRESH", autoRefresh);
			intent.putExtra("WIDGET_PREF_REFRESHINTERVAL", refreshinterval);
			intent.putExtra("WIDGET_EXTRA_QUOTE_UPDATE", extraRefreshQuote);
			intent.putExtra("WIDGET_EXTRA_KILL_TIMER", extraKillTimer);
			context.startService(intent);
		}
	}
	public static class UpdateService extends Service {
		@Override
		public void onStart(Intent intent, int startId) {
			// Kill-timer requests only cancel the alarm and leave the widget's views unchanged.
			if (intent.getBooleanExtra("WIDGET_EXTRA_KILL_TIMER", false)) {
				killTimer(this, intent);
			} else {
				RemoteViews updateViews = buildUpdate(this, intent);
				ComponentName thisWidget = new ComponentName(this, MyAppWidgetProvider.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(this);
				// Updating by ComponentName applies the same views to every instance of this
				// provider, not just to appWidgetId.
				manager.updateAppWidget(thisWidget, updateViews);			
			}
			super.onStart(intent, startId);
			// All work here is synchronous, so the service stops itself as soon as this start is
			// handled.
			stopSelf(startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		public void killTimer(Context context, Intent intent) {
			AlarmManager AM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);	
			Intent timerUpdate = new Intent(context, MyAppWidgetProvider.class);
			timerUpdate.setAction(TIMER_UPDATE_ACTION);
			timerUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// This intent matches the one built in buildUpdate in action, component and request
			// code; extras are not compared, so cancel finds the scheduled alarm.
			PendingIntent timerUpdatePending = PendingIntent.getBroadcast(context, 0, timerUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			AM.cancel(timerUpdatePending);
		}

		public RemoteViews buildUpdate(Context context, Intent intent) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			
			// SharedPreferences
			SharedPreferences quotePref = getSharedPreferences("WIDGET_QUOTE_PREF", MODE_PRIVATE);

			// Timer refresh
			AlarmManager AM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent timerUpdate = new Intent(context, MyAppWidgetProvider.class);
			timerUpdate.setAction(TIMER_UPDATE_ACTION);
			timerUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent timerUpdatePending = PendingIntent.getBroadcast(context, 0, timerUpdate, PendingIntent.FLAG_UPDATE_CURRENT);

			// Index used when neither branch below assigns one.
			int quoteNumber = 1;
			if (intent.getBooleanExtra("WIDGET_PREF_RANDOM_QUOTE", true)==true) {
				if (intent.getBooleanExtra("WIDGET_EXTRA_QUOTE_UPDATE", true)==true) {
					Random rand = new Random();
					// Uniform over all quote indices, from 0 to the array length minus 1.
					quoteNumber = rand.nextInt(context.getResources().getStringArray(R.array.quotes).length);
				}
				if (intent.getBooleanExtra("WIDGET_PREF_AUTOREFRESH", true)==true) {
					int updateInterval = intent.getIntExtra("WIDGET_PREF_REFRESHINTERVAL", 1);
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					// Example: code 3 adds three hours, so the alarm fires three hours from now;
					// any code outside 1 to 6 adds nothing and the alarm is set for the current
					// time.
					switch (updateInterval) {
						case 1: calendar.add(Calendar.MINUTE, 30);
								break;
						case 2: calendar.add(Calendar.HOUR, 1);
								break;
						case 3: calendar.add(Calendar.HOUR, 3);
								break; 
						case 4: calendar.add(Calendar.HOUR, 6);
								break; 
						case 5: calendar.add(Calendar.HOUR, 12);
								break; 
						case 6: calendar.add(Calendar.HOUR, 24);
								break; 
					}
					// RTC does not wake the device; set replaces any pending alarm for the same
					// PendingIntent, so each matching intent has only one timer.
					AM.set(AlarmManager.RTC, calendar.getTimeInMillis(), timerUpdatePending);
				}
			} else {
				// Single-quote mode shows the index saved under WIDGET_QUOTE_PREF_INDEKS, with a
				// default of 1, and stops automatic refresh.
				quoteNumber = quotePref.getInt("WIDGET_QUOTE_PREF_INDEKS", 1);
				AM.cancel(timerUpdatePending);						
			}
			// When this flag is false, the quote text is not set on these views.
			if (intent.getBooleanExtra("WIDGET_EXTRA_QUOTE_UPDATE", true)==true) {
				String quote = context.getResources().getStringArray(R.array.quotes)[quoteNumber];
				views.setTextViewText(R.id.widget_text, quote);

			}

			// Application button
			Intent applicationIntent = new Intent(context, QuotesActivity.class);

			// QuotesActivity receives the index of the quote shown, or the stored or default index
			// when no random pick happened.
			applicationIntent.putExtra("WIDGET_EXTRA_INDEKS", quoteNumber);
			PendingIntent applicationPendingIntent = PendingIntent.getActivity(context, 0, applicationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_button_application, applicationPendingIntent);

			// Update button
			Intent updateIntent = new Intent(context, MyAppWidgetProvider.class);
			updateIntent.setAction(REFRESH_ACTION);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Request code 0 is shared with the alarm intent, but the different action keeps them
			// as separate PendingIntents.
			PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_button_refresh, updatePendingIntent);

			// Preferences button
			Intent prefIntent = new Intent(getBaseContext(), MyAppWidgetConfigure.class);
			// Without this id the configure activity finishes at once.
			prefIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent prefPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, prefIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_button_pref, prefPendingIntent);

			return views ;
		}	
	}
}
