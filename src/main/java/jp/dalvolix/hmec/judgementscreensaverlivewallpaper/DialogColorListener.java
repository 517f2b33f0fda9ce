/*
 * Links the wheel view back to its dialog: it passes a picked color to the dialog's own callback
 * and then dismisses the dialog.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

/**
 * ColorListener for ColorPickerDialog
 * 
 */
class DialogColorListener implements IntValueCallback {
	final ColorPickerDialog dialog;
	
	/**
	 * コンストラクタ
	 * 
	 * @param dialog
	 */
	DialogColorListener (ColorPickerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onColorSelected (int color) {
		dialog.listener.onColorSelected(color);
		dialog.dismiss();
	}
}
