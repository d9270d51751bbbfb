package com.dranorio.special.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the music player; it behaves as a plain SeekBar.
 */
public class EnableSeekBar extends SeekBar {

    public EnableSeekBar(Context context) {
        super(context);
    }

    /**
     * Every constructor passes straight to SeekBar, so the view inflates from XML like a plain
     * SeekBar.
     */
    public EnableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
