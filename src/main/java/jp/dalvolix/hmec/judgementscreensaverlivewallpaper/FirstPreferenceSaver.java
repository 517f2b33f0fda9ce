/*
 * Takes a picked colour and keeps it as the first colour, in the settings field and in shared
 * preferences.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.SharedPreferences;

class FirstPreferenceSaver implements IntValueCallback
{
	final LiveWallpaperSettings settings;

	FirstPreferenceSaver(final LiveWallpaperSettings settings_)
	{
		settings = settings_;
	}

	@Override
	public void onColorSelected(int color)
	{
		settings.color1 = color;
		final SharedPreferences.Editor sharedPreferencesEditor =
				settings.prefs.edit();
		sharedPreferencesEditor.putInt(
				settings.getResources().getString(R.string.preference_key1),
				settings.color1);
		// commit writes synchronously, so the stored colour is saved before this method returns.
		sharedPreferencesEditor.commit();
	}
}
