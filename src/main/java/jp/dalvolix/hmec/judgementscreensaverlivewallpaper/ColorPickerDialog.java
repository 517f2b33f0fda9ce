/*
 * Shows a color wheel inside a dialog and passes the picked color to the caller's callback. The
 * constructor stores the callback and the start color, and onCreate builds the wheel view around a
 * DialogColorListener, which forwards the choice and closes the dialog.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * カラーピッカーダイアログ
 * 
 */
public class ColorPickerDialog extends Dialog {
	
	// カラー選択後のコールバック
	IntValueCallback listener;
	
	// 現在の色
	private int color;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param listener コールバック
	 * @param initialColor
	 */
	public ColorPickerDialog (Context context, IntValueCallback listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		// The wheel starts from the stored color, so it opens on the caller's current choice.
		setContentView(new ColorWheelView(getContext(), new DialogColorListener(this), color), params);
		setTitle("- Color -");
	}
}
