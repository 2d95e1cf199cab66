/*
 * Checks the home-screen widget through Host, which adds it as a launcher would, clicks its drawn
 * view and runs the services that clicks and broadcasts start. Alarms are read from the
 * AlarmManager shadow, so a refresh schedule is judged by the trigger time of the next alarm. The
 * tests cover interval lengths, a fixed chosen quote, the widget's three buttons, the widget
 * settings screen and the removal of the last widget.
 */
package quotes.businessquotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widget and its settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.WidgetManager.class)
public class WidgetTest {
	static final List<String>	QUOTES	= Arrays.asList(QuoteScreenTest.QUOTES);

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.context().getSystemService(AlarmManager.class));
	}

	static String widgetQuote() {
		return Host.widgetText(1).getText().toString();
	}

	/**
	 * After the click, runs the services it started as the system would, so the widget is redrawn
	 * before it is read.
	 */
	static void press(int buttonId) {
		assertTrue(Host.widgetView(1).findViewById(buttonId).performClick());
		Host.runStartedServices();
	}

	@Test
	public void anUpdateShowsARandomQuoteAndTheAlarmBringsTheNextAfterTheInterval() {
		// The preference values "1" to "6" index this table through interval - 1; for example "3"
		// expects an alarm 180 × 60000 = 10,800,000 ms after the update.
		int[] minutes = { 30, 60, 180, 360, 720, 1440 };
		for (int interval = 1; interval <= 6; interval++) {
			PreferenceManager.getDefaultSharedPreferences(Host.context()).edit()
					.putString("refreshinterval", "" + interval).commit();
			long before = System.currentTimeMillis();
			Host.addWidget(1);
			long after = System.currentTimeMillis();
			assertTrue(QUOTES.contains(widgetQuote()));
			// Subtracting the interval gives the time at which the alarm was set. Taking the clock
			// before and after the add allows for time spent during the update.
			long setAt = alarms().peekNextScheduledAlarm().triggerAtTime - minutes[interval - 1] * 60000L;
			assertTrue(before <= setAt && setAt <= after);
		}
		// Firing the alarm must bring a quote from the list and leave exactly one alarm, so each
		// refresh replaces the old alarm rather than adding one.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		Host.runStartedServices();
		assertTrue(QUOTES.contains(widgetQuote()));
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void withRandomQuoteOffTheWidgetKeepsTheChosenQuoteAndNoAlarm() {
		// From Android 7 on, the platform refuses preference files opened world-readable.
		Host.context().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		Host.addWidget(1);
		// Choosing quote 6 as the widget quote from the app must turn off random refresh. The
		// refresh button then keeps quote 6, schedules no alarm and shows the single-quote toast.
		QuoteScreenTest.menu(QuoteScreenTest.fromWidget(6), R.id.menu_add_widget_quote);
		press(R.id.widget_button_refresh);
		assertEquals(QUOTES.get(6), widgetQuote());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(Host.context().getString(R.string.toast_single_quote_selected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theButtonsOpenTheAppOnTheQuoteOpenTheSettingsAndRefreshToAnyQuote() {
		Host.addWidget(1);
		String quote = widgetQuote();
		// The application button must open QuotesActivity on the quote that the widget shows.
		press(R.id.widget_button_application);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(quote, QuoteScreenTest.shown(Host.start(QuotesActivity.class, open)));

		// The settings button opens MyAppWidgetConfigure for widget id 1; the default of 0 makes a
		// missing extra fail.
		press(R.id.widget_button_pref);
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyAppWidgetConfigure.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		Set<String> seen = new HashSet<String>();
		// 400 refreshes must reach every quote, so the random pick has to cover the whole array.
		for (int i = 0; i < 400; i++) {
			press(R.id.widget_button_refresh);
			seen.add(widgetQuote());
		}
		assertEquals(new HashSet<String>(QUOTES), seen);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void backFromTheSettingsAppliesThemToTheWidget() {
		Host.addWidget(1);
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
		MyAppWidgetConfigure settings = Host.start(MyAppWidgetConfigure.class, intent);
		// A new widget's settings open with random quotes and auto refresh on and a 30-minute
		// interval.
		assertTrue(((CheckBoxPreference) settings.findPreference("randomquote")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("autorefresh")).isChecked());
		ListPreference interval = (ListPreference) settings.findPreference("refreshinterval");
		assertEquals("30 minutes", interval.getEntry());
		// Value "6" is one day, so the alarm must fall 24 × 3600000 = 86,400,000 ms after the back
		// press.
		interval.setValue("6");

		long before = System.currentTimeMillis();
		settings.onBackPressed();
		Host.runStartedServices();
		long setAt = alarms().peekNextScheduledAlarm().triggerAtTime - 24 * 3600000L;
		assertTrue(before <= setAt && setAt <= System.currentTimeMillis());
		// Back both applies the settings and finishes with RESULT_OK, returning the widget id as a
		// launcher's configure flow expects.
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// Without a widget id, the settings screen finishes right away.
		assertTrue(Host.start(MyAppWidgetConfigure.class, new Intent()).isFinishing());
	}

	@Test
	public void removingTheLastWidgetCancelsTheAlarm() {
		Host.addWidget(1);
		assertNotNull(alarms().peekNextScheduledAlarm());
		// ACTION_APPWIDGET_DISABLED is what the system sends when the provider's last widget is
		// removed, and it must leave no alarm scheduled.
		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		Host.context().sendBroadcast(disabled.setComponent(new ComponentName(Host.context(), MyAppWidgetProvider.class)));
		Host.runStartedServices();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
