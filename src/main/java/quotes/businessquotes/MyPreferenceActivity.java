package quotes.businessquotes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. The theme picked here is saved in the default preferences, where
 * QuotesActivity.onSharedPreferenceChanged picks it up.
 */
public class MyPreferenceActivity extends PreferenceActivity {

	/**
	 * The annotation only silences the warning about the deprecated addPreferencesFromResource.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
