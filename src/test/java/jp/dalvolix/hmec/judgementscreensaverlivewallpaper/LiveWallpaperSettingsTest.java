/*
 * Tests build the settings activity with Robolectric and check, through the prefs and key helpers
 * shared with JudgementSsLWPTest, the type of each key's preference, the mode list, the colour
 * picker dialog, the seek bar dialog and the reset menu item. Each test gets a new activity from
 * start, and clicks open dialogs whose views are then found and touched directly.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import static jp.dalvolix.hmec.judgementscreensaverlivewallpaper.JudgementSsLWPTest.key;
import static jp.dalvolix.hmec.judgementscreensaverlivewallpaper.JudgementSsLWPTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the settings activity from the manifest. On the default 320x470 display the colour
 * wheel's centre is at (133, 133), its ring spans radii 100..133, its square -66..66 about the
 * centre, and the OK swatch x -66..66, y 159..199 below the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
	private LiveWallpaperSettings settings;

	@Before
	public void start() {
		settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
	}

	/**
	 * Idling after the click lets the dialog show, so the latest dialog is the one this click
	 * opened.
	 */
	private Dialog click(int key) {
		settings.findPreference(key(key)).performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	private static void touch(View view, int action, float x, float y) {
		// Dispatched straight to the view as a single pointer at time 0, with no window
		// hit-testing in between.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void showsSettingsAndStoresModeForTheEngine() {
		// Built before the mode is changed so that an engine exists when the new mode is stored.
		WallpaperService.Engine engine =
				Robolectric.buildService(JudgementSsLWP.class).create().get().onCreateEngine();
		Class<?>[] kinds = {ListPreference.class, PreferenceScreen.class, PreferenceScreen.class,
				ListPreference.class, SeekBarPreference.class, SeekBarPreference.class,
				CheckBoxPreference.class};
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], settings.findPreference(key(i)).getClass());
		}

		// Item 1 is the second entry of the list dialog, stored as the string "1".
		shadowOf((AlertDialog) click(0)).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs().getString(key(0), null));
		// The engine followed: mode 1's preset colour 1 is written back.
		assertEquals(0xFF333333, prefs().getInt(key(1), 0));
		assertTrue(engine instanceof JudgementEngine);
	}

	@Test
	public void colourPickerSavesTheColourPickedOnTheRingAndTheSquare() {
		Dialog dialog = click(1);
		assertTrue(dialog instanceof ColorPickerDialog);
		View wheel = find(dialog.getWindow().getDecorView(), ColorWheelView.class);
		// 116 px below the centre, inside the ring's radii 100..133.
		touch(wheel, MotionEvent.ACTION_DOWN, 133, 249); // the ring straight below the centre
		// 180 px below the centre, inside the OK swatch's y range 159..199; a press and a release
		// both there save the colour and close the dialog.
		touch(wheel, MotionEvent.ACTION_DOWN, 133, 313);
		touch(wheel, MotionEvent.ACTION_UP, 133, 313);
		// A quarter of the way round the ring, half way from magenta to blue
		assertEquals(0xFF8000FF, prefs().getInt(key(1), 0));
		assertFalse(dialog.isShowing());

		dialog = click(2);
		wheel = find(dialog.getWindow().getDecorView(), ColorWheelView.class);
		// 0.5 px right of the centre and 32.75 px above it, inside the square.
		touch(wheel, MotionEvent.ACTION_DOWN, 133.5f, 100.25f); // saturation 0.5, brightness 0.25
		touch(wheel, MotionEvent.ACTION_DOWN, 133, 313);
		touch(wheel, MotionEvent.ACTION_UP, 133, 313);
		float[] hsv = new float[3];
		Color.colorToHSV(prefs().getInt(key(2), 0), hsv);
		assertEquals(0.5f, hsv[1], 0.01f);
		assertEquals(0.25f, hsv[2], 0.01f);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void okReleasedOutsideTheSwatchSavesNothing() {
		Dialog dialog = click(1);
		View wheel = find(dialog.getWindow().getDecorView(), ColorWheelView.class);
		touch(wheel, MotionEvent.ACTION_DOWN, 133, 313);
		// Released at the centre, outside the swatch.
		touch(wheel, MotionEvent.ACTION_UP, 133, 133);
		// Robolectric starts each test with empty preferences, so any key present here would have
		// been written by the release.
		assertFalse(prefs().contains(key(1)));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void seekBarShowsAndStoresTheValueAsItIsDragged() {
		SeekBar bar = find(click(4).getWindow().getDecorView(), SeekBar.class);
		// The value label is the second child of the seek bar's parent.
		TextView value = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
		assertEquals("5°", value.getText().toString());
		// The value is progress plus one: progress 11 shows and stores 12.
		bar.setProgress(11);
		assertEquals("12°", value.getText().toString());
		assertEquals(12, prefs().getInt(key(4), 0));
	}

	@Test
	public void resetMenuItemPutsEveryDefaultBack() {
		// Each of the seven keys is first set away from its default, so every assertion below
		// shows a reset.
		prefs().edit().putString(key(0), "1").putInt(key(1), 1).putInt(key(2), 2)
				.putString(key(3), "2").putInt(key(4), 9).putInt(key(5), 20)
				.putBoolean(key(6), false).commit();
		shadowOf(settings).clickMenuItem(0);
		assertEquals("0", prefs().getString(key(0), null));
		// Defaults for the two colours are stored without an alpha byte.
		assertEquals(0x006837, prefs().getInt(key(1), 0));
		assertEquals(0xFFFFFF, prefs().getInt(key(2), 0));
		assertEquals("0", prefs().getString(key(3), null));
		assertEquals(5, prefs().getInt(key(4), 0));
		assertEquals(10, prefs().getInt(key(5), 0));
		assertTrue(prefs().getBoolean(key(6), false));
	}
}
