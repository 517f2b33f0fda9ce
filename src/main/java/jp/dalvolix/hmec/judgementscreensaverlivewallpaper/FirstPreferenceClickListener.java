/*
 * Routes a preference click to the settings object so it opens its first colour dialog.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.preference.Preference;

class FirstPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final LiveWallpaperSettings settings;

	FirstPreferenceClickListener(final LiveWallpaperSettings settings_)
	{
		settings = settings_;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference)
	{
		// The returned boolean tells the preference framework whether the click counts as handled.
		return settings.showColor1Dialog();
	}
}
