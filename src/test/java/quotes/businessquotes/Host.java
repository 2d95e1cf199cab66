package quotes.businessquotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that Robolectric leaves to the start and the tests: starting screens as the
 * system does, letting the app's worker threads finish, and the home screen's widget host.
 */
public final class Host {

	/** The widget host: a provider's update reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider-wide update goes to the per-id call, so every widget bound to the
			// provider receives the views.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity as the system does and lets its loading finish. */
	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through creation to a resumed, laid-out window. settle() then
		// lets the loading begun there finish.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** Waits for the app's worker threads, then runs what they and the screen posted. */
	public static void settle() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads created without a name are called "Thread-N", and the app's workers are
			// found by that name. Any worker still running after 5 seconds is left running.
			if (thread.getName().matches("Thread-\\d+")) {
				try {
					thread.join(5000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		// The main looper is idled after the joins so that what the workers posted gets run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Adds a widget of the app as a home screen does, and draws it. */
	public static void addWidget(int appWidgetId) {
		ComponentName provider = new ComponentName(context(), MyAppWidgetProvider.class);
		shadowOf(AppWidgetManager.getInstance(context())).bindAppWidgetId(appWidgetId, provider);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
		// Only the new id is sent, as a home screen does when one widget is added.
		context().sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId }));
		runStartedServices();
	}

	/** Creates and starts each service that the app asked to start, as the system does. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		// Idling first delivers the broadcast, so any service it starts is already queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent()
						.getClassName());
				// The arguments are flags 0 and start id 1.
				Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// A service may start further services, and the loop picks those up too.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The widget as the home screen shows it. */
	public static View widgetView(int appWidgetId) {
		// The cast holds only in test classes that configure Host.WidgetManager as a shadow.
		return ((WidgetManager) shadowOf(AppWidgetManager.getInstance(context()))).getViewFor(appWidgetId);
	}

	public static TextView widgetText(int appWidgetId) {
		return (TextView) widgetView(appWidgetId).findViewById(R.id.widget_text);
	}
}
