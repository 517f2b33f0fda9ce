/*
 * Preference that edits an integer in a dialog holding a message, a large number label and a seek
 * bar. The bar runs from 0 to max minus 1, and a fixed minimum of 1 is added, so value = progress
 * + 1. The message, suffix text, default and max come from android: attributes in the XML.
 * onSetInitialValue and onCreateDialogView load progress from the stored int, and
 * onProgressChanged stores and reports each value while the user drags.
 */
package jp.dalvolix.hmec.judgementscreensaverlivewallpaper;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
    private SeekBar seekBar;
    private TextView valueView;
    private TextView messageView;

    private Context context;
    private String dialogMessage, suffix;
    /**
     * value is set only in onProgressChanged; the dialog is built from progress instead.
     */
    private int defaultValue, minValue, maxValue, value = 0;

    public SeekBarPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs); 
    	this.context = context;

        dialogMessage = attrs.getAttributeValue(androidns, "dialogMessage");
        suffix = attrs.getAttributeValue(androidns, "text"); 
        // A default of 10 and a max of 60 apply when the XML omits these attributes.
        defaultValue = attrs.getAttributeIntValue(androidns, "defaultValue", 10);
        minValue = 1;
        maxValue = attrs.getAttributeIntValue(androidns, "max", 60);
    }
    
    @Override
    protected void onBindDialogView(View v)
    {
    	super.onBindDialogView(v);
    	// Runs after onCreateDialogView has created seekBar, and applies the range and position to
    	// it again.
    	seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(progress);
    }
    
    @Override
    protected View onCreateDialogView()
    {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10,10,10,10);
        
        messageView = new TextView(context);
        // White text is set only when there is a message, but the view is added either way.
        if(dialogMessage != null) {
        	messageView.setText(dialogMessage);
        	messageView.setTextColor(0xFFFFFFFF);
        }
        layout.addView(messageView);
        
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(32);
        valueView.setTextColor(0xFFFFFFFF);
        
        params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        
        if (shouldPersist()) {
			// The stored value is reread each time the dialog is built; for example, a stored 10
			// gives progress 9.
			progress = getPersistedInt(defaultValue) - minValue;
        }
        
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(progress);

        layout.addView(seekBar, new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.FILL_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT));
        
        return layout;
    }
    
    public void onProgressChanged(SeekBar seek, int progress, boolean fromTouch)
    {
    	// Progress 0 maps to value 1, and the label shows the suffix directly after the number.
    	this.value = this.minValue + progress;
    	
        String text = String.valueOf(this.value);
        valueView.setText(suffix == null ? text : text.concat(suffix));

        if (shouldPersist()) {
            // Each move is written immediately, so cancelling the dialog does not bring back the
            // old value.
            persistInt(this.value);
        }
        
        // The change listener's return value is ignored because the value has already been stored.
        callChangeListener(new Integer(this.value));
    }
    
    public void onStartTrackingTouch(SeekBar seek) {}
    
    public void onStopTrackingTouch(SeekBar seek) {}
    
    @Override 
    protected void onSetInitialValue(boolean restore, Object defaultValue)
    {
        super.onSetInitialValue(restore, defaultValue);
        
        if (restore) {
        	// With restore set, the stored value is used; when persistence is off, progress falls
        	// back to 0, which is value 1.
        	progress = shouldPersist() ? getPersistedInt(this.defaultValue) - minValue : 0;
        } else {
        	progress = (Integer)defaultValue - minValue; 
        }
    }
    
    private static final String androidns="http://schemas.android.com/apk/res/android";
    
    /**
     * Seek bar position, kept equal to value minus minValue and shared by the initial-value and
     * dialog-building paths.
     */
    private int progress = 0;
}
