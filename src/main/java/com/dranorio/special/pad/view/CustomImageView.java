/*
 * An ImageView that keeps a reference to the running ZYApplication and otherwise behaves as a
 * plain ImageView, with key presses passed straight to the superclass.
 */
package com.dranorio.special.pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dranorio.special.pad.framework.application.ZYApplication;

public class CustomImageView extends ImageView {

	private ZYApplication myApplication;
	
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The cast requires the Application to be a ZYApplication; otherwise each constructor
		// throws ClassCastException.
		this.myApplication = (ZYApplication) context.getApplicationContext();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myApplication = (ZYApplication) context.getApplicationContext();
	}

	public CustomImageView(Context context) {
		super(context);
		this.myApplication = (ZYApplication) context.getApplicationContext();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
