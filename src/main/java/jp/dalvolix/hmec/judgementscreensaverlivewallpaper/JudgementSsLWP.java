/*
 * Wallpaper service whose only custom work is creating a JudgementEngine for each engine request,
 * passing itself and its resources; its other lifecycle methods only call the superclass.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.service.wallpaper.WallpaperService;

public class JudgementSsLWP extends WallpaperService {

	// コンストラクタ
	public JudgementSsLWP() {
		super();
	}

	/**
	 * ライブ壁紙ライフサイクル作成時のFWコールバックメソッド
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * ライブ壁紙エンジン作成時のFWコールバックメソッド
	 */
	@Override
	public Engine onCreateEngine() {
		return new JudgementEngine(this, getResources());
	}

	/**
	 * ライブ壁紙ライフサイクル終了時のFWコールバックメソッド
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
