/*
 * A Robolectric shadow for android.graphics.Camera in which each instance keeps a running total of
 * its Y turns and builds a perspective matrix from that total.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.graphics.Camera;
import android.graphics.Matrix;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the platform's part for android.graphics.Camera, which does nothing under Robolectric:
 * rotateY adds up the turns, and getMatrix sets a turn about the Y axis seen in perspective from
 * 576 px, so the nearer side of a turned picture is the taller one.
 */
@Implements(Camera.class)
public class TurningCameraShadow {
	/**
	 * Starts at 0 for each Camera and keeps growing while the same Camera is reused.
	 */
	private float degreesY;

	@Implementation
	protected void rotateY(float degrees) {
		degreesY += degrees;
	}

	@Implementation
	protected void getMatrix(Matrix matrix) {
		double radians = Math.toRadians(degreesY);
		// The matrix is row-major, so w = 1 + x·sin/576; at 20°, a point at x = 48 gets w ≈ 1.0285
		// and shrinks by about 2.8%, while x = -48 grows.
		matrix.setValues(new float[] {(float) Math.cos(radians), 0, 0, 0, 1, 0,
				(float) (Math.sin(radians) / 576), 0, 1});
	}
}
