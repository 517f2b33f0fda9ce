/*
 * Takes a picked colour and keeps it as the second colour, in the settings field and in shared
 * preferences.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.SharedPreferences;

class SecondPreferenceSaver implements IntValueCallback
{
	final LiveWallpaperSettings settings;

	SecondPreferenceSaver(final LiveWallpaperSettings settings_)
	{
		settings = settings_;
	}

	@Override
	public void onColorSelected(int color)
	{
		settings.color2 = color;
		final SharedPreferences.Editor sharedPreferencesEditor =
				settings.prefs.edit();
		sharedPreferencesEditor.putInt(
				settings.getResources().getString(R.string.preference_key2),
				settings.color2);
		// commit writes synchronously, so the stored colour is saved before this method returns.
		sharedPreferencesEditor.commit();
	}
}
