/*
 * Lays out course items as a row of arrow images, each with a short connector line and a bordered
 * intro box that alternate below and above the arrow by position parity, with the title centred
 * over the arrow. Row views are built in code on first use and reused through a holder kept in the
 * view tag. A done item takes the last entry of the arrow and colour arrays and any other item the
 * first. Clicking an arrow marks the item done, stores the click time in shared preferences under
 * the resource id, then plays the resource on a connected TV through the listener or opens it
 * locally, and finally rebinds the list.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CourseBean;
import com.dranorio.special.pad.imp.PlayResourceToTvListener;
import com.dranorio.special.pad.util.ResourceOpenUtil;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.List;

/**
 * 课程内容适配器
 */
public class CourseAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseBean> data;

	/**
	 * Indexed in step with colors by the same value, so an arrow and its line and intro box always
	 * share one colour.
	 */
	private int[] arrowDrawable = { R.drawable.course_mode_arrow_blue, R.drawable.course_mode_arrow_yellow,
			R.drawable.course_mode_arrow_red };
	private int[] colors = { R.color.blue_5a80e2, R.color.yellow_db9e3d, R.color.red_a25a5f };
	/**
	 * Picked by position % 2: even positions stack the line and intro below the arrow, odd
	 * positions above it.
	 */
	private int[] verbs = {RelativeLayout.BELOW, RelativeLayout.ABOVE} ;
	/**
	 * Overlap in pixels between neighbouring arrows; half of it becomes a negative margin on each
	 * inner side.
	 */
	private int itemSpace = 20;
	/**
	 * Preferences file "CourseMode", keyed by resource id, holding the last click time in
	 * milliseconds.
	 */
	private SharedPreferences sp;
	private String themeId;

	private PlayResourceToTvListener mPlayResourceToTvListener;

	public void setPlayResourceToTvListener(PlayResourceToTvListener mPlayResourceToTvListener) {
		this.mPlayResourceToTvListener = mPlayResourceToTvListener;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public CourseAdapter(Context context, List<CourseBean> data) {
		mContext = context;
		this.data = data;
		sp = mContext.getSharedPreferences("CourseMode", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		if (position >= 0 && position < data.size()) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			// Root fills the list's height so that items alternating above and below the centre
			// have room on both sides.
			RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mRelativeLayout.setLayoutParams(layoutParams);

			ImageView imgView = new ImageView(mContext);
			imgView.setId(R.id.item_course_mode_img);
			mRelativeLayout.addView(imgView);
			holder.imgView = imgView;

			View lineView = new View(mContext);
			lineView.setId(R.id.item_course_mode_line);
			mRelativeLayout.addView(lineView);
			holder.lineView = lineView;

			TextView helperIntro = new TextView(mContext);
			helperIntro.setMaxLines(4);
			helperIntro.setMaxEms(9);
			helperIntro.setEllipsize(TextUtils.TruncateAt.END);
			mRelativeLayout.addView(helperIntro);
			holder.helperIntro = helperIntro;

			TextView titleView = new TextView(mContext);
			titleView.setSingleLine();
			titleView.setMaxEms(9);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			LayoutParams relayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleView.setLayoutParams(relayoutParams);
			titleView.setTextColor(mContext.getResources().getColor(R.color.white));
			mRelativeLayout.addView(titleView);
			holder.titleView = titleView;

			convertView = mRelativeLayout;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CourseBean bean = data.get(position);
		// 0 for an item not yet done, 2 (length - 1) for a done one; the same index selects the
		// colour further down.
		int drawablPosition = 0;
		if(bean.isDone()){
			drawablPosition = arrowDrawable.length-1;
		}
		holder.imgView.setBackgroundDrawable(mContext.getResources().getDrawable(arrowDrawable[drawablPosition]));

		holder.imgView.setLayoutParams(getImageViewParam(position));
		holder.imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Any exception is swallowed, including one from a missing resource, so the
					// null check below still runs afterwards.
					ZYAgentClass.onEvent(mContext, "活动助手", "点击了课程:"
							+ bean.getResource().getActivityName());
				} catch (Exception e) {
				}
				// An item without a resource has nothing to record or open.
				if (bean.getResource() == null) {
					return;
				}
				// Done is set before notifyDataSetChanged so the rebind draws this item with the
				// done arrow and colour.
				bean.setDone(true);
				// 记录点击时间
				SharedPreferences.Editor editor = sp.edit();
				// Stores the current time under the resource id, replacing any earlier click time
				// for the same resource.
				editor.putLong(bean.getResource().getId(), System.currentTimeMillis());
				editor.commit();

				// Both a connected TV and a registered listener are required; otherwise the file
				// is opened locally with the current theme id.
				if (ZYPreference.getInstance(mContext).getConnectedTv() && mPlayResourceToTvListener != null) {
					mPlayResourceToTvListener.playResourceToTv(bean.getResource());
				} else {
					ResourceOpenUtil.openResourceFile(mContext, bean.getResource(), themeId);
				}
				notifyDataSetChanged();
			}
		});

		ActiveResource resource = bean.getResource();
		if (resource != null) {
			holder.titleView.setText(resource.getHelperTitle());
			holder.helperIntro.setText(resource.getHelperIntro());
		}
		holder.helperIntro.setLayoutParams(getHelperIntroViewParam(position));
		// Background border and text share the arrow's colour, chosen by the same done index.
		holder.helperIntro.setBackground(createIntroBackground(colors[drawablPosition]));
		holder.helperIntro.setTextColor(mContext.getResources().getColor(colors[drawablPosition]));
		holder.helperIntro.setPadding(15, 15, 15, 15);

		holder.lineView.setLayoutParams(getLineParam(position));
		holder.lineView.setBackgroundColor(mContext.getResources().getColor(colors[drawablPosition]));

		return convertView;
	}

	/** 得到ImageView的布局参数 */
	private LayoutParams getImageViewParam(int position) {
		LayoutParams relayoutParams = null;
		relayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// Devices whose model string contains "NABIXD" get no overlap margins at all.
		if (!Build.MODEL.contains("NABIXD")) {
			// With itemSpace 20: the first item gets right margin -10, the last left margin -10,
			// and middle items -10 on both sides; a lone item takes the first branch.
			if (position == 0) {
				relayoutParams.setMargins(0, 0, -itemSpace / 2, 0);
			} else if (position == getCount() - 1) {
				relayoutParams.setMargins(-itemSpace / 2, 0, 0, 0);
			} else {
				relayoutParams.setMargins(-itemSpace / 2, 0, -itemSpace / 2, 0);
			}
		}
		return relayoutParams;
	}

	/** 得到简介的布局参数 */
	private LayoutParams getHelperIntroViewParam(int position) {
		LayoutParams relayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Chains outward from the arrow: at position 1 the line sits above the image and the intro
		// box above the line, at position 2 both sit below.
		relayoutParams.addRule(verbs[position % 2], R.id.item_course_mode_line);
		return relayoutParams;
	}

	/** 得到分割线的布局参数 */
	private LayoutParams getLineParam(int position) {
		// Connector is 3 px wide and 60 px tall, centred horizontally under or over the arrow.
		LayoutParams relayoutParams = new LayoutParams(3, 60);
		relayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relayoutParams.addRule(verbs[position % 2], R.id.item_course_mode_img);
		return relayoutParams;
	}

	/** 创建简介的背景 */
	private Drawable createIntroBackground(int resColor) {
		// Layers draw in order, white fill first and then a transparent shape with a 5 px coloured
		// stroke, giving a white box with a coloured border.
		Drawable pressed = new ColorDrawable(mContext.getResources().getColor(R.color.white));
		GradientDrawable setDrawable = new GradientDrawable();
		setDrawable.setColor(mContext.getResources().getColor(R.color.trans));
		setDrawable.setStroke(5, mContext.getResources().getColor(resColor));

		Drawable[] mDrawable = new Drawable[] { pressed, setDrawable };
		return new LayerDrawable(mDrawable);
	}

	class Holder {
		private ImageView imgView;
		private View lineView;
		private TextView helperIntro;
		private TextView titleView;

	}
}
