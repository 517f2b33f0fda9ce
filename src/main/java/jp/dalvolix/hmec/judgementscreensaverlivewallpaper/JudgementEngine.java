/*
 * Renders an animated emblem wallpaper from SVG pictures recolored with two preference colors. The
 * pictures sit over striped bars, the inner picture is turned about the Y axis by a Camera, and
 * random lightning is drawn at the touch point. Preferences are read at construction and after
 * each change, and the pictures are rebuilt each time. onSurfaceChanged sets the size, scale and
 * offsets and then calls drawFrame, which reposts itself through the Handler every 33 ms while
 * visible. drawFrame uses the Camera created in onSurfaceCreated, and the Camera keeps its
 * rotation from frame to frame, so the rotation steps add up.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.larvalabs.svgandroid.SVGBuilder;

/**
 * ライブ壁紙で実際に処理するエンジン実装クラス
 * 
 */
public class JudgementEngine extends WallpaperService.Engine
							 implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	// The service
	final JudgementSsLWP service;
	
	// Handler for frame scheduling
	private final Handler handler = new Handler();
	
	// SharedPreferences
	SharedPreferences prefs;
	
	// Variables for drawFrame
	private boolean visible;
	/**
	 * A single shared Runnable, so removeCallbacks(drawRunnable) cancels whichever frame is
	 * pending.
	 */
	private final Runnable drawRunnable = new DrawRunnable(this);
	/**
	 * Placeholder size until onSurfaceChanged supplies the real surface size.
	 */
	private int width = 480;
	private int height = 854;
	private boolean portrait;
	/**
	 * scale, offsetX and offsetY map picture units to screen pixels and stay zero until
	 * onSurfaceChanged computes them.
	 */
	private float scale;
	private float offsetX;
	private float offsetY;
	
	// Variables for settings
	private int mode = 0x00000000;
	/**
	 * color1 is the background and replaces the 0xFF006837 fill in the outer and inner pictures;
	 * color2 paints the bars and replaces white in the anti-skill picture.
	 */
	private int color1 = 0xFF006837;
	private int color2 = 0xFFFFFFFF;
	private Paint paint = new Paint();
	
	// Pictures
	private Picture outerPicture;
	private Picture innerPicture;
	private Picture antiSkillPicture;
	
	// Variables for rotate
	private Camera camera;
	/**
	 * Degrees added per frame in rotate modes 0 and 1, and the per-frame swing amplitude in mode
	 * 2.
	 */
	private float angle;
	private int rotateMode;
	private int rotatePeriod;
	/**
	 * Frame index within the current swing cycle of rotate mode 2.
	 */
	private int frameCounter;
	
	// Variables for effects
	private boolean touching = false;
	private boolean effectsEnabled;
	private float touchX;
	private float touchY;
	
	/**
	 * JudgementEngineコンストラクタ
	 * 
	 * @param service
	 * @param res
	 */
	public JudgementEngine(JudgementSsLWP service, Resources res) {
		// The Engine is an inner class of WallpaperService, so it has to be bound to the enclosing
		// service instance.
		service.super();
		this.service = service;
		this.paint.setColor(color2);
		
		// The pictures are built once with the field defaults so drawFrame never sees null; the
		// preference load at the end of the constructor rebuilds them.
		outerPicture = new SVGBuilder().readFromResource(res, R.raw.judgement_outer).setColorSwap(0xFF006837, color1).build().getPicture();
		innerPicture = new SVGBuilder().readFromResource(res, R.raw.judgement_inner).setColorSwap(0xFF006837, color1).build().getPicture();
		antiSkillPicture = new SVGBuilder().readFromResource(res, R.raw.judgement_anti_skill).setColorSwap(0xFFFFFFFF, color2).build().getPicture();
		
		angle = 5;
		rotateMode = 0x00000000;
		rotatePeriod = 10;
		effectsEnabled = true;
		
		prefs = service.getSharedPreferences("jp.dalvolix.hmec.judgementscreensaverlivewallpaper", Context.MODE_PRIVATE);
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Starts in the saved mode, so that only a real switch replaces the chosen colors.
		mode = Integer.parseInt(prefs.getString(service.getResources().getString(R.string.preference_key0), "0"));
		// A null key still reloads every setting and the pictures, because the handler ignores the
		// key.
		onSharedPreferenceChanged(prefs, null);
	}
	
	/**
	 * フレーム描画コールバックメソッド
	 */
	synchronized final void drawFrame() {
		SurfaceHolder holder = getSurfaceHolder();
		Canvas c = null;
		
		try {
			c = holder.lockCanvas();
			if (c != null) {
				c.drawColor(color1);
				
				// Each band is one fifth of the scaled outer picture height. For example, in mode
				// 0 with betaHeight 40 and offsetY 300, the first bar spans 261 to 299, and the
				// 1-pixel insets leave gaps between the bands.
				float betaHeight = outerPicture.getHeight()*scale/5;
				if (mode == 0x00000000) {
					for(int line=0; line<4; line++) {
						c.drawRect(0, offsetY+(line*2-1)*betaHeight+1,
								width, offsetY+(line*2)*betaHeight-1, paint);
					}
				}
				if (mode == 0x00000001) {
					for(int line=0; line<3; line++) {
						c.drawRect(0, offsetY+(line*2)*betaHeight+1,
								width, offsetY+(line*2+1)*betaHeight-1, paint);
					}
				}
				// In mode 0 the picture area is filled with color2 before the outer picture is
				// drawn over it.
				if (mode == 0x00000000) {
					c.drawRect(offsetX+1,
							offsetY+1,
							offsetX+outerPicture.getWidth()*scale-1,
							offsetY+outerPicture.getHeight()*scale-1, paint);
				}
				// In mode 1 the picture area is cleared to the background color, then paint goes
				// back to color2 for the next frame's bars.
				if (mode == 0x00000001) {
					paint.setColor(color1);
					c.drawRect(offsetX+1,
							offsetY+1,
							offsetX+outerPicture.getWidth()*scale-1,
							offsetY+outerPicture.getHeight()*scale-1, paint);
					paint.setColor(color2);
				}
				
				if (mode == 0x00000000) {
					c.save();
					c.translate(offsetX, offsetY);
					c.scale(scale, scale);
					outerPicture.draw(c);
					c.restore();
				}
				
				// Modes 0 and 1 add a fixed step on each frame, so the accumulated rotation spins
				// steadily one way or the other; any other mode leaves the rotation unchanged.
				switch (rotateMode) {
				case 0x00000000:
					camera.rotateY(+angle);
					break;
				case 0x00000001:
					camera.rotateY(-angle);
					break;
				case 0x00000002:
					// Swing back and forth once every rotatePeriod seconds at 30 frames per second
					double framesPerCycle = rotatePeriod*30;
					
					frameCounter++;
					// With rotatePeriod 10 a cycle is 300 frames. At frame 75 the phase is pi/2,
					// so the step is 0 and the swing turns back. The steps then stay negative
					// until frame 225.
					double currentRateAngle = frameCounter*2 * Math.PI / framesPerCycle;
					float currentAngle = (float)Math.cos(currentRateAngle) * angle;
					camera.rotateY(+currentAngle);
					
					// The reset keeps the counter bounded, and because cos is periodic the swing
					// does not jump.
					if (frameCounter >= framesPerCycle)
						frameCounter = 0;
					break;
				default:
					break;
				}
				
				float centerx = holder.getSurfaceFrame().exactCenterX();
				float centery = holder.getSurfaceFrame().exactCenterY();
				
				c.save();
				
				// getMatrix overwrites the copied canvas matrix with the camera's matrix, and the
				// pre- and post-translations make the turn pivot on the surface center instead of
				// the origin.
				Matrix matrix = c.getMatrix(); 
				camera.getMatrix(matrix); 
				matrix.preTranslate(-centerx, -centery); 
				matrix.postTranslate(centerx, centery);
				c.concat(matrix);
				// Translation and scale are applied after the rotation, so the picture lands where
				// the outer picture was drawn and turns with it.
				c.translate(offsetX, offsetY);
				c.scale(scale, scale);
				
				if (mode == 0x00000000) {
					innerPicture.draw(c);
				}
				if (mode == 0x00000001) {
					antiSkillPicture.draw(c);
				}
				
				c.restore();
				
				// Sparks are drawn after restore, so they use the plain screen coordinates in
				// which the touch was recorded.
				if (touching && effectsEnabled) {
					drawSparks(c);		// Draw lightnings
				}
			}
		} finally {
			// The finally block releases a locked canvas even if drawing throws.
			if (c != null) holder.unlockCanvasAndPost(c); 
		}
		
		// Schedule the next frame while visible
		handler.removeCallbacks(drawRunnable);
		// Removing the pending post first keeps only one frame queued, even when drawFrame is also
		// called from the surface or visibility callbacks.
		if (visible) {
			handler.postDelayed(drawRunnable, 33);
		}
	}
	
	/**
	 * Special drawing function for generating sparks with a pointer.
	 * 
	 * @param canvas
	 */
	private void drawSparks(Canvas canvas) {
		
		/*
		 * Each lightning starts with a straight line from the touch point
		 * and then branches off in random directions while its width shrinks.
		 */
		Paint subPaint = new Paint();	// a sub-paint for sparks is needed separately
		subPaint.setColor(0xF0F0F0FF);	// near-white with some transparency
		subPaint.setStyle(Paint.Style.STROKE);
		subPaint.setStrokeJoin(Paint.Join.BEVEL);
		
		// Spark length is capped at half the shorter screen side, chosen by portrait from
		// onSurfaceChanged.
		int shorterSide = (portrait ? width : height);
		
		// random()*10 truncates to 0..9, so each frame draws 1 to 10 sparks.
		int sparkCount = (int)(Math.random()*10);
		sparkCount++;
		
		for(int spark=0; spark<sparkCount; spark++) {
			float startX = touchX;
			float startY = touchY;
			double angle = 2*Math.PI*Math.random();
			float startLength = shorterSide * (float)Math.random()/2;
			float width = (float)(4*Math.random());
			
			float newX = startX + (float)(startLength * Math.cos(angle));
			float newY = startY + (float)(startLength * Math.sin(angle));
			subPaint.setStrokeWidth(width);
			canvas.drawLine(startX, startY, newX, newY, subPaint);
			startX = newX;
			startY = newY;
				
			while (true) {
				// Each segment turns by up to 90 degrees either way, halves its length at most and
				// shrinks its width by a random factor below 1, so the loop ends once the width is
				// 0.1 or less. A first width that small draws only the opening segment.
				if (width > 0.1f) {
					angle += Math.PI * Math.random() - Math.PI/2;
					startLength *= (float)Math.random()/2;
					width *= (float)Math.random();
					
					newX = startX + (float)(startLength * Math.cos(angle));
					newY = startY + (float)(startLength * Math.sin(angle));
					subPaint.setStrokeWidth(width);
					canvas.drawLine(startX, startY, newX, newY, subPaint);
					
					startX = newX;
					startY = newY;
				} else {
					break;
				}
			}
		}
		
	}
	
	/**
	 * Reload background resources of outer and inner.
	 * 
	 */
	private void reloadPictures() {
		// Reparses all three SVGs with the current colors; this runs after every preference
		// change.
		outerPicture = new SVGBuilder().readFromResource(service.getResources(), R.raw.judgement_outer).setColorSwap(0xFF006837, color1).build().getPicture();
		innerPicture = new SVGBuilder().readFromResource(service.getResources(), R.raw.judgement_inner).setColorSwap(0xFF006837, color1).build().getPicture();
		this.paint.setColor(color2);
		antiSkillPicture = new SVGBuilder().readFromResource(service.getResources(), R.raw.judgement_anti_skill).setColorSwap(0xFFFFFFFF, color2).build().getPicture();
	}
	
	/**
	 * onCreateコールバックメソッド
	 */
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this call the engine receives no touch events, so sparks never appear.
		setTouchEventsEnabled(true);
	}
	
	/**
	 * onDestroyコールバックメソッド
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the frame loop and the preference callbacks so nothing drives the engine after
		// destruction.
		handler.removeCallbacks(drawRunnable);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * onOffsetsChangedコールバックメソッド
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep,
			int xPixels, int yPixels) {
		// SLIDE機能は未サポート
	}
	
	/**
	 * onSharedPreferenceChangedコールバックメソッド
	 * 
	 * @param prefs
	 * @param key
	 * @throws NumberFormatException
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) throws NumberFormatException {
		// Every setting is reread regardless of the key. The mode strings are parsed, so a
		// non-numeric value throws NumberFormatException.
		int newMode = Integer.parseInt(prefs.getString(service.getResources().getString(R.string.preference_key0), "0"));
		this.color1 = prefs.getInt(service.getResources().getString(R.string.preference_key1), 0xFF006837);
		this.color2 = prefs.getInt(service.getResources().getString(R.string.preference_key2), 0x00FFFFFF);
		rotateMode = Integer.parseInt(prefs.getString(service.getResources().getString(R.string.preference_key3), "0"));
		this.angle = prefs.getInt(service.getResources().getString(R.string.preference_key4), 5);
		this.rotatePeriod = prefs.getInt(service.getResources().getString(R.string.preference_key5), 10);
		this.effectsEnabled = prefs.getBoolean(service.getResources().getString(R.string.preference_key6), true);
		
		// Forces full alpha, so stored colors with zero alpha, such as the 0x00FFFFFF default or
		// the settings reset values, draw opaque.
		this.color1 |= 0xFF000000;
		this.color2 |= 0xFF000000;
		
		// Only an actual mode switch replaces both colors with that mode's preset; mode numbers
		// other than 0 and 1 keep the colors just read.
		if (newMode != mode) {
			mode = newMode;
			
			switch (mode) {
			case 0x00000000:
				this.color1 = 0xFF006837;
				this.color2 = 0xFFFFFFFF;
				break;
			case 0x00000001:
				this.color1 = 0xFF333333;
				this.color2 = 0xFFFFFFFF;
				break;
			default:
				break;
			}
			
			// The listener is unregistered while the preset colors are written back, so this
			// commit does not notify this engine.
			this.prefs.unregisterOnSharedPreferenceChangeListener(this);
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putInt(service.getResources().getString(R.string.preference_key1), this.color1);
			editor.putInt(service.getResources().getString(R.string.preference_key2), this.color2);
			editor.commit();
			this.prefs.registerOnSharedPreferenceChangeListener(this);
		}
		
		reloadPictures();
	}
	
	/**
	 * onSurfaceChangedコールバックメソッド
	 */
	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		
		this.width = width;
		this.height = height;
		
		int shorterSide;
		if (this.width < this.height) {
			portrait = true;
			shorterSide = this.width;
		} else {
			portrait = false;
			shorterSide = this.height;
		}
		
		// The outer picture spans three fifths of the shorter side. For example, a 480x854 surface
		// with a 300-unit picture gives scale 288/300 = 0.96 and offsetX (480-288)/2 = 96.
		scale = (float)shorterSide*3/5 / outerPicture.getWidth();
		offsetX = (this.width - outerPicture.getWidth()*scale)/2;
		offsetY = (this.height - outerPicture.getHeight()*scale)/2;
		
		drawFrame();
	}
	
	/**
	 * onSurfaceCreatedコールバックメソッド
	 */
	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		holder.setFormat(PixelFormat.RGBA_8888);
		
		// Created before onSurfaceChanged first calls drawFrame, which needs it; a new surface
		// starts the rotation from zero.
		camera = new Camera();
	}
	
	/**
	 * onSurfaceDestroyedコールバックメソッド
	 */
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Stops the loop so no frame is posted for a surface that is gone.
		visible = false; 
		handler.removeCallbacks(drawRunnable);
	}
	
	/**
	 * onTouchEventコールバックメソッド
	 */
	@Override
	public void onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		
		int action = event.getAction(); 
		// Only down and move keep sparks on; up, cancel and any other action turn them off from
		// the next frame.
		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_MOVE) {
			touching = true;
		} else {
			touching = false;
		}
	}
	
	/**
	 * onVisibilityChangedコールバックメソッド
	 */
	@Override
	public void onVisibilityChanged(boolean visible) { 
		// Becoming visible draws at once and restarts the loop. Hiding cancels the pending frame,
		// and drawFrame will not repost because visible is false.
		this.visible = visible;
		
		if (this.visible) {
			drawFrame();
		} else {
			handler.removeCallbacks(drawRunnable);
		}
	}
	
}
