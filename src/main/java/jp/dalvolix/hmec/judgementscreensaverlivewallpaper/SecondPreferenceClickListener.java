/*
 * Routes a preference click to the settings object so it opens its second colour dialog.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.preference.Preference;

class SecondPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final LiveWallpaperSettings settings;

	SecondPreferenceClickListener(final LiveWallpaperSettings settings_)
	{
		settings = settings_;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference)
	{
		// The returned boolean tells the preference framework whether the click counts as handled.
		return settings.showColor2Dialog();
	}
}
