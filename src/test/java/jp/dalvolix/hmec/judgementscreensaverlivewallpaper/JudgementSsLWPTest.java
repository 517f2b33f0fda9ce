/*
 * Tests drive the wallpaper engine through the calls the system would make, against a proxy
 * SurfaceHolder that hands out a Canvas over one shared 400x600 bitmap and counts each lock as a
 * frame. The tests then advance Robolectric's main looper in 33 ms steps to let the engine draw
 * further frames, and they sample pixels of the last frame drawn. The fields bitmap, frames and
 * engine are shared by all of this, so startEngine must run before any sampling or idling, and it
 * hides the engine it replaces.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the wallpaper service from the manifest and plays the system's part for the engine that it
 * creates: a 400x600 surface. There the outer picture spans 80..320 x 180..420, the opening inside
 * its frame 112..288 x 212..388, and the inner picture 152..248 x 252..348.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JudgementSsLWPTest {
	private static final int GREEN = 0xFF006837;
	/**
	 * Every frame draws into this same bitmap, so a check reads whatever the most recent frame
	 * left there.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
	/**
	 * Incremented on each lockCanvas, so it counts the frames the engine has started drawing.
	 */
	private int frames;
	private JudgementEngine engine;

	/**
	 * Settings written here, before or while an engine runs, are the ones the engine and settings
	 * screen act on; Robolectric starts each test with this file empty.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"jp.dalvolix.hmec.judgementscreensaverlivewallpaper", Context.MODE_PRIVATE);
	}

	/**
	 * Maps an index 0..6 to its preference key string; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String key(int n) {
		int[] keys = {R.string.preference_key0, R.string.preference_key1, R.string.preference_key2,
				R.string.preference_key3, R.string.preference_key4, R.string.preference_key5,
				R.string.preference_key6};
		return RuntimeEnvironment.getApplication().getString(keys[n]);
	}

	private void startEngine() {
		// The old engine is hidden first so that its pending frames stop landing in the shared
		// bitmap and counter.
		if (engine != null) engine.onVisibilityChanged(false);
		JudgementSsLWP service = Robolectric.buildService(JudgementSsLWP.class).create().get();
		// Only the type of the service's own engine is checked; the engine driven below is a
		// subclass built here so that getSurfaceHolder returns the proxy.
		assertTrue(service.onCreateEngine() instanceof JudgementEngine);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					// lockCanvas gives a new Canvas over the shared bitmap each time,
					// getSurfaceFrame reports 400x600, and every other call returns null.
					switch (method.getName()) {
					case "lockCanvas": frames++; return new Canvas(bitmap);
					case "getSurfaceFrame": return new Rect(0, 0, 400, 600);
					default: return null;
					}
				});
		engine = new JudgementEngine(service, service.getResources()) {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// Called in the system's order; the first frame is drawn by the time visibility turns on,
		// since the test samples pixels at once.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 600);
		engine.onVisibilityChanged(true);
	}

	private void idle(int ms) {
		// Moves the main looper's clock forward by ms, running every callback due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Pixels of colour 1 in the left and right halves of the opening inside the outer frame. */
	private int[] innerHalves() {
		int[] halves = new int[2];
		for (int y = 212; y < 388; y++) {
			for (int x = 112; x < 288; x++) {
				// Split at x 200, the middle of 112..288; a picture turned in perspective has a
				// taller side, so one half holds more green than the other.
				if (bitmap.getPixel(x, y) == GREEN) halves[x < 200 ? 0 : 1]++;
			}
		}
		return halves;
	}

	/**
	 * Scans rows 0..119 of three successive frames for any pixel not in colour 1; the check holds
	 * only while those rows show nothing but the background.
	 */
	private boolean sparksInThreeFrames() {
		boolean sparks = false;
		for (int frame = 0; frame < 3; frame++) {
			idle(33);
			for (int y = 0; y < 120; y++) {
				for (int x = 0; x < 400; x++) {
					sparks |= bitmap.getPixel(x, y) != GREEN;
				}
			}
		}
		return sparks;
	}

	@Test
	public void drawsFramesEvery33msWhileVisible() {
		startEngine();
		assertEquals(GREEN, bitmap.getPixel(20, 300));       // background, colour 1
		assertEquals(0xFFFFFFFF, bitmap.getPixel(20, 250));  // stripe, colour 2
		assertEquals(0xFFFFFFFF, bitmap.getPixel(132, 300)); // picture panel, colour 2
		assertEquals(GREEN, bitmap.getPixel(96, 300));       // outer picture
		assertEquals(GREEN, bitmap.getPixel(200, 300));      // inner picture

		int drawn = frames;
		idle(33);
		assertEquals(drawn + 1, frames);
		engine.onVisibilityChanged(false);
		idle(100);
		assertEquals(drawn + 1, frames);
		engine.onVisibilityChanged(true);
		// Showing again draws one frame straight away (drawn + 2), and after onDestroy no more
		// arrive.
		engine.onDestroy();
		idle(100);
		assertEquals(drawn + 2, frames);
	}

	@Test
	@Config(shadows = TurningCameraShadow.class)
	public void turnsByRotateMode() {
		// Key 4 holds degrees; at 20 a single frame turns the inner picture far enough to shrink
		// its green area and make its left half the larger one.
		prefs().edit().putInt(key(4), 20).commit();
		startEngine();
		int[] before = innerHalves();
		idle(33);
		int[] after = innerHalves();
		assertTrue(after[0] + after[1] < before[0] + before[1]);
		assertTrue(after[0] > after[1]);

		prefs().edit().putString(key(3), "1").commit();
		startEngine();
		int[] back = innerHalves();
		assertTrue(back[0] < back[1]);

		prefs().edit().putString(key(3), "2").putInt(key(5), 1).commit();
		startEngine();
		// Together with the frame drawn on showing, the 6 and then 22 idled frames make 30 in all;
		// 96 * 96 / 2 is 4608 and 96 * 95 is 9120.
		idle(33 * 6);
		int[] swung = innerHalves();
		assertTrue(swung[0] + swung[1] < 96 * 96 / 2);
		idle(33 * 22);
		int[] home = innerHalves();
		// Back to the whole 96x96 square after 30 frames, give or take the column at an edge.
		assertTrue(home[0] + home[1] >= 96 * 95);
	}

	@Test
	public void touchDrawsSparksWhileEffectsAreOn() {
		startEngine();
		// (200, 60) lies in the top 120 rows that sparksInThreeFrames scans.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 60, 0));
		assertTrue(sparksInThreeFrames());
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 60, 0));
		assertFalse(sparksInThreeFrames());

		// Written while the engine runs, so the engine must see it without being restarted.
		prefs().edit().putBoolean(key(6), false).commit();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 60, 0));
		assertFalse(sparksInThreeFrames());
	}

	@Test
	public void followsLiveSettings() {
		startEngine();
		// Stored with zero alpha yet drawn as 0xFF123456, so the colour reaches the screen opaque.
		prefs().edit().putInt(key(1), 0x00123456).commit();
		idle(33);
		assertEquals(0xFF123456, bitmap.getPixel(20, 300)); // background
		assertEquals(0xFF123456, bitmap.getPixel(96, 300)); // outer picture's frame

		prefs().edit().putString(key(0), "1").commit();
		// Checked before any idle: choosing mode 1 writes its preset colours back as soon as the
		// mode is committed.
		assertEquals(0xFF333333, prefs().getInt(key(1), 0));
		assertEquals(0xFFFFFFFF, prefs().getInt(key(2), 0));
		idle(33);
		assertEquals(0xFF333333, bitmap.getPixel(20, 250)); // background
		assertEquals(0xFF333333, bitmap.getPixel(96, 300)); // picture area, no outer picture
		assertEquals(0xFFFFFFFF, bitmap.getPixel(200, 300)); // anti-skill picture

		// A new engine in the saved mode 1 keeps the chosen colour.
		prefs().edit().putInt(key(1), 0xFF123456).commit();
		startEngine();
		assertEquals(0xFF123456, prefs().getInt(key(1), 0));
	}
}
