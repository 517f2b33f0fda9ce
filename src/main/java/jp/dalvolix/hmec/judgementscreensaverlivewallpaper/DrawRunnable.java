package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

/**
 * Runnable that draws the next frame of JudgementEngine
 * 
 */
class DrawRunnable implements Runnable {
	final JudgementEngine engine;

	DrawRunnable (JudgementEngine engine) {
		this.engine = engine;
	}
	public void run() {
		// Each call reschedules this same instance through the engine's handler.
		engine.drawFrame();
	}
}
