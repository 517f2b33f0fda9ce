package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Draws a hue ring, a saturation/brightness square and an OK swatch, all placed relative to the
 * ring center.
 */
class ColorWheelView extends View {
	
	// Hue
	private float hue = 0.0f;
	
	// Color
	private int color;
	
	// Paint
	private Paint ringPaint;
	private Paint brightnessPaint;
	private Paint colorPaint;
	
	// Shader
	private Shader sweepShader;
	private Shader gradientShader;
	
	// Listener
	private IntValueCallback listener;
	
	// The colors to use in the color wheel. The last one is the same as the first one,
	// which closes the sweep gradient.
	// values:         Red     Magenta    Blue      Cyan      Green    Yellow    Red
	private final int[] hueColors =  { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
	
	// The colors to use in the brightness bar.
	private int[] gradientColors = {0xFF000000, 0xFF888888, 0xFFFFFFFF};
	
	// Geometric variables
	private boolean pressed;
	private boolean okPressed;
	/**
	 * These defaults are replaced in the constructor by values derived from the display size.
	 */
	private int radius = 200;
	private int halfHeight = 200;
	private int strokeWidth = 48;
	private float left = -radius/2;
	private float right = radius/2;
	private float top = (float)(radius*1.2);
	private float bottom = (float)(radius*1.5);
	
	// ColorWheelView
	ColorWheelView(Context context, IntValueCallback listener, int color) {
		super(context);
		
		this.listener = listener;
		this.color = color;
		this.hue = colorToHue(this.color);
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// In portrait the diameter is 5/6 of the width, otherwise 5/12 of the height. E.g. 480x854
		// gives radius 200, stroke 50, square -100..100 and swatch y 240..300.
		int diameter = (width < height ? width*5/6 : height*5/12);
		this.radius = diameter/2;
		this.halfHeight = this.radius;
		this.strokeWidth = radius/4;
		this.left = -radius/2;
		this.right = radius/2;
		this.top = (float)(radius*1.2);
		this.bottom = (float)(radius*1.5);
		sweepShader = new SweepGradient(0, 0, hueColors, null);
		gradientShader = new LinearGradient(left, 0, right, 0,
				gradientColors, null, Shader.TileMode.CLAMP);
		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setShader(sweepShader);
		ringPaint.setStrokeWidth(strokeWidth);
		brightnessPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brightnessPaint.setStyle(Paint.Style.FILL);
		brightnessPaint.setShader(gradientShader);
		brightnessPaint.setStrokeWidth(2);
		colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setColor(this.color);
		colorPaint.setStrokeWidth(5);
	}
	
	// Get the hue of a color
	private float colorToHue(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	// Convert a hue, saturation and value to a color
	private int hsvToColor(float hue, float sat, float val) {
		// Hue is clamped to [0, 360), saturation and value to [0, 1].
		if (hue >= 360.0f)
			hue = 359.0f;
		else if (hue < 0.0f)
			hue = 0.0f;
		
		if (sat > 1.0f)
			sat = 1.0f;
		else if (sat < 0.0f)
			sat = 0.0f;
		
		if (val > 1.0f)
			val = 1.0f;
		else if (val < 0.0f)
			val = 0.0f;

		float[] hsv = new float[3];
		hsv[0] = hue;
		hsv[1] = sat;
		hsv[2] = val;
		
		return Color.HSVToColor(hsv);
	}

	// Linearly interpolate between a and b based on t, which should
	// be in the range 0 to 1.
	private int interpolate(int a, int b, float t) {
		// Rounds to the nearest integer; e.g. a=0, b=255, t=0.5 gives 128.
		return a + Math.round(t * (b - a));
	}

	// Return a color sampled from an array of color stops based on t,
	// which should be in the range 0 to 1. If there are n colors,
	// the first is colors[0] and the last is colors[n - 1]. If t
	// is outside the range 0 to 1, the color returned is either
	// colors[0] or colors[n - 1].
	private int gradientColorAt(int[] colors, float t) {
		if (t <= 0.0f) 
			return colors[0];
		else if (t >= 1.0f)
			return colors[colors.length - 1];
		else { 
			// E.g. 7 stops and t=0.5 give p=3.0, i=3, r=0, which is colors[3]. Since t<1, i+1
			// never passes the last index.
			float p = t * (colors.length - 1);
			
			int i = (int)p;
			float r = p - i;
			
			int c1 = colors[i];
			int c2 = colors[i + 1];
			int a = interpolate(Color.alpha(c1), Color.alpha(c2), r);
			int red = interpolate(Color.red(c1), Color.red(c2), r);
			int green = interpolate(Color.green(c1), Color.green(c2), r);
			int blue = interpolate(Color.blue(c1), Color.blue(c2), r);
			
			return Color.argb(a, red, green, blue);
		}
	}
	
	// Draw a color box of brightness and saturation.
	private void drawBrightnessBar(Canvas canvas) {
		float valueRate = 0.0f;
		float saturationRate = 0.0f;
		
		// Each row is one brightness level with a gradient of saturation 0..0.9. Rows start at
		// y=left and span radius, so they fill the square.
		for (valueRate=0.0f; valueRate<1.0f; valueRate+=0.01f) {
			gradientColors = new int[10];
			saturationRate = 0.0f;
			
	        for(int i=0; i<10; i++){
	        	gradientColors[i] = hsvToColor(hue, saturationRate, valueRate);
	        	saturationRate += 0.1;
	        }
	        
	        gradientShader = new LinearGradient(left, 0, right, 0,
					gradientColors, null, Shader.TileMode.CLAMP);
	        brightnessPaint.setShader(gradientShader);
			canvas.drawLine(left, left+radius*valueRate, right, left+radius*valueRate, brightnessPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by half the stroke so the ring's outer edge sits at radius.
		float r = radius - ringPaint.getStrokeWidth() * 0.5f;
		// From here on (0,0) is the ring center; all geometry fields use that origin.
		canvas.translate(radius, radius);
		canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
		drawBrightnessBar(canvas);
		canvas.drawRoundRect(new RectF(left, top, right, bottom), 5, 5, colorPaint);
		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
		canvas.drawText("OK", -14, (float)(radius*1.4)+2, textPaint);
		
		if (pressed) {
			// setAlpha alters the paint color, so the saved color is put back afterwards.
			int savePaintColor = colorPaint.getColor();
			colorPaint.setStyle(Paint.Style.STROKE);
			
			if(okPressed) {
				colorPaint.setAlpha(0xFF);
			} else {
				colorPaint.setAlpha(0x80);
			}
			canvas.drawRoundRect(new RectF(left-5, top-5, right+5, bottom+5), 5, 5, colorPaint);
			colorPaint.setStyle(Paint.Style.FILL);
			colorPaint.setColor(savePaintColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height 2.8r leaves room below the ring for the swatch, whose bottom is 2.5r from the
		// top. E.g. radius 200 gives 400x560.
		setMeasuredDimension(radius*2, (int)(halfHeight*2.8));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pointerX = event.getX();
		float pointerY = event.getY();
		// Coordinates relative to the wheel center
		float cx = pointerX - radius;
		// halfHeight equals radius, which matches the translate in onDraw.
		float cy = pointerY - halfHeight;
		float d = FloatMath.sqrt(cx*cx + cy*cy);
		boolean inRing = (d <= radius && d > radius - strokeWidth);
		boolean inButton = false;
		boolean inSquare = false;
		
		// The square is tested on both axes against left/right because it spans [-r/2, r/2] each
		// way. The swatch lies past 1.2r, so it is only tested outside the disk.
		if (d <= radius) {
			if (d > radius - strokeWidth) {
				inRing = true;
				inSquare = false;
				inButton = false;
			} else if (cx >= left && cx < right && cy >= left && cy < right) {
				inRing = false;
				inSquare = true;
			}
		} else {
			if (cx >= left && cx < right && cy >= top && cy < bottom) {
				inRing = false;
				inSquare = false;
				inButton = true;
			}
		}
		
		int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// pressed is set only for presses that start on OK. Dragging off the button only dims
			// the outline.
			pressed = inButton;
			
			if (inButton) {
				okPressed = true;
				invalidate();
				break;
			}
			// A press outside the button picks a color right away

		case MotionEvent.ACTION_MOVE:
			if (pressed) {
				if (okPressed != inButton) {
	                okPressed = inButton;
	                invalidate();
	            }
			} else {
				if (inRing) {
					// atan2 gives -π..π. Dividing by 2π and wrapping negatives maps the ring to
					// 0..1; e.g. straight down gives 0.25, between magenta and blue.
					float angle = (float)Math.atan2(cy, cx);
					float value = angle/(float)(2.0f*Math.PI);
					
					if (value < 0.0f)
						value += 1.0f;
					
					color = gradientColorAt(hueColors, value); 
					colorPaint.setColor(color);
					hue = colorToHue(color);
					invalidate();
				} else if (inSquare) {
					// x maps to saturation and y to brightness, each 0..1 across radius. Points at
					// the edges are clamped by hsvToColor.
					color = hsvToColor(hue, (cx-left)/radius, (cy-left)/halfHeight);
					colorPaint.setColor(color);
					invalidate();
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
			if (pressed) {
				if (inButton) {
					// A color is delivered only when a press that began on OK is released over OK.
					listener.onColorSelected(colorPaint.getColor());
				}
				pressed = false;
				invalidate();
			}
			break;
		}
		
		// The event is always consumed so that MOVE and UP keep arriving.
		return true;
	}
}
