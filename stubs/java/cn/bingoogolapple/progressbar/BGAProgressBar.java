// Stand-in for cn.bingoogolapple.progressbar.BGAProgressBar (BGAProgressBar-Android, not served by
// any registry): a plain horizontal ProgressBar; callers only use the inherited setProgress(int).
package cn.bingoogolapple.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BGAProgressBar extends ProgressBar {

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
