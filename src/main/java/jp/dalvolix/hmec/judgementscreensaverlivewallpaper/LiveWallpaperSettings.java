/*
 * Settings screen for the wallpaper. Its preferences are loaded from an XML resource and stored in
 * the same named file the engine reads. The two color entries open a ColorPickerDialog instead of
 * a standard editor, with FirstPreferenceSaver or SecondPreferenceSaver as the callback. onCreate
 * reads the stored colors first so each picker opens on the current color. An options menu item
 * writes every setting back to its default value.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

/**
 * ライブ壁紙設定クラス
 * 
 */
public class LiveWallpaperSettings extends PreferenceActivity {
	
	// 色の保持変数
	int color1 = 0x00006837;
	/**
	 * Defaults with zero alpha; the engine ORs in full alpha when it reads them.
	 */
	int color2 = 0x00FFFFFF;
	
	// SharedPreferences
	SharedPreferences prefs;

	// 背景色選択ダイアログを表示する
	final boolean showColor1Dialog() {
		// Returns true on every call, after the dialog is shown.
		new ColorPickerDialog(this, new FirstPreferenceSaver(this), color1).show();
		return true;
	}
	
	// 前景色選択ダイアログを表示する
	final boolean showColor2Dialog() {
		new ColorPickerDialog(this, new SecondPreferenceSaver(this), color2).show();
		return true;
	}
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // SharedPreferencesを取得する
        prefs = this.getSharedPreferences("jp.dalvolix.hmec.judgementscreensaverlivewallpaper", Context.MODE_PRIVATE);
        // The field values act as fallbacks when nothing is stored yet.
        color1 = prefs.getInt(this.getResources().getString(R.string.preference_key1), color1);
        color2 = prefs.getInt(this.getResources().getString(R.string.preference_key2), color2);
        
		// SharedPreferencesName
        getPreferenceManager().setSharedPreferencesName("jp.dalvolix.hmec.judgementscreensaverlivewallpaper");
		
		// リソースをロードする
		addPreferencesFromResource(R.xml.settings);
		
		// Preferenceキーに対してイベントリスナをセットする
		PreferenceScreen preference1 = (PreferenceScreen)findPreference(this.getResources().getString(R.string.preference_key1));
		// findPreference returns null when the XML has no entry with that key, so the listener is
		// attached only when the entry exists.
		if (preference1 != null) {
			preference1.setOnPreferenceClickListener(new FirstPreferenceClickListener(this));
		}
		PreferenceScreen preference2 = (PreferenceScreen)findPreference(this.getResources().getString(R.string.preference_key2));
		if (preference2 != null) {
			preference2.setOnPreferenceClickListener(new SecondPreferenceClickListener(this));
		}
	}
	
	/**
	 * onCreateOptionsMenu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(
				Menu.NONE,
				0,
				0,
				this.getResources().getString(R.string.option_button1));
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 is the reset entry added in onCreateOptionsMenu. The activity's own color fields
		// are reset too, so the next picker opens on the defaults. The engine rereads everything
		// after the commit and swaps in its mode-0 preset colors only if its mode differed.
		if (item.getItemId() == 0) {
			
    		// 初期値
    		color1 = 0x00006837;
    		color2 = 0x00FFFFFF;
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString(this.getResources().getString(R.string.preference_key0), "0");
    		editor.putInt(this.getResources().getString(R.string.preference_key1), color1);
    		editor.putInt(this.getResources().getString(R.string.preference_key2), color2);
    		editor.putString(this.getResources().getString(R.string.preference_key3), "0");
    		editor.putInt(this.getResources().getString(R.string.preference_key4), 5);
    		editor.putInt(this.getResources().getString(R.string.preference_key5), 10);
    		editor.putBoolean(this.getResources().getString(R.string.preference_key6), true);
    		editor.commit();
		}
		
		// Every menu item is reported as handled.
		return true;
	}
}
