package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

/**
 * 選択された色をコールバックで返す
 * 
 */
public interface IntValueCallback {
	/**
	 * 色選択時のコールバック
	 * 
	 * @param value
	 */
	public void onColorSelected(int value);
}
