/*
 * Shows each CourseActBean as a numbered, single-line title in a TextView built in code, with no
 * layout file and no recycling. The item is kept in the view's tag, and a tap hands it to the
 * listener set through SetOnItemClickListener.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.CourseActBean;

public class ThemeCourseAdapter extends AbsCommenAdapter<CourseActBean>
{

    public ThemeCourseAdapter(Context context)
    {
        super(context);
    }

    /**
     * Only the overload with a position builds rows; this one returns null.
     */
    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent)
    {
        return null;
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent, int position)
    {
        // A new TextView is made on every call and convertView is ignored, so no state carries
        // over between rows.
        TextView textView = new TextView(mCtx);
        // Padding values are raw pixels, not density-independent units.
        textView.setPadding(40, 18, 40, 18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mCtx.getResources().getDimension(R.dimen.theme_course_title_size));
        textView.setTextColor(mCtx.getResources().getColor(R.color.blue_65a7e9));
        textView.setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.theme_course_item_title_bg));
        // Java adds position + 1 before joining strings, so position 0 shows as "1." followed by
        // spaces and the app name.
        textView.setText(position + 1 + ".     " + ((CourseActBean) data).appName);

        textView.setTag(data);
        textView.setClickable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a registered listener the tap is ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListenr((CourseActBean) v.getTag());
                }
            }
        });
        return textView;
    }

    private OnItemClickListener onItemClickListener;

    public void SetOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClickListenr(CourseActBean courseActBean);
    }

}
