/*
 * Draws a row of page-indicator dots in a LinearLayout and moves the selected state between them;
 * addPoint builds the row and setSelection updates it without rebuilding.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dranorio.special.pad.R;

public class TabPointUtil {
	
	public static void addPoint(Context mContext,LinearLayout tabPointLayout,int tabNum,int selection){
		// Together these checks need 0 <= selection < tabNum, so tabNum 0 returns without clearing
		// old dots.
		if(tabPointLayout==null||tabNum<0){
			return;
		}
		if(selection<0){
			return;
		}
		if(selection>tabNum-1){
			return;
		}
		tabPointLayout.removeAllViews();
				
		// Sizes are in pixels and one params object is shared by every dot; tabNum 3 with
		// selection 1 gives three 30x8 dots, the middle one selected.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(30, 8);
		
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		
		for (int i = 0; i<tabNum; i++) {
			View view = new View(mContext);
			view.setLayoutParams(layoutParams);
			view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_tab_point));
			if (i == selection) {// 选中当前位置的点
				view.setSelected(true);
			}
			tabPointLayout.addView(view);
		}
	
	}
	
	
	public static void setSelection(LinearLayout tabPointLayout,int selection){
		
		if (tabPointLayout == null) {
			return;
		}
		if(selection<0){
			return;
		}
		if(selection>tabPointLayout.getChildCount()-1){
			return;
		}
		
		for (int i = 0; i< tabPointLayout.getChildCount(); i++) {
			tabPointLayout.getChildAt(i).setSelected(false);
		}
			
		tabPointLayout.getChildAt(selection).setSelected(true);
			
		
	}
}
