/*
 * Shows a theme's courses as a Monday-to-Friday grid paged by week tabs, plus a row of up to three
 * area-activity shortcuts. Creation reads the theme id from the intent and requests the theme
 * detail; its response fills the area-activity row and then fires one request per teaching stage.
 * Each stage response stores its groups in that stage's list, and notifyDataToView rebuilds the
 * combined list, splits it into weeks of five groups and redraws week one. Week tabs, grid items
 * and the guide button all read the shared lists this chain fills, so before the responses arrive
 * they show nothing or pass empty data.
 */
package com.dranorio.special.pad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.ActiveGroup;
import com.dranorio.special.pad.data.bean.ClassInfosDataBean;
import com.dranorio.special.pad.data.bean.CourseActBean;
import com.dranorio.special.pad.data.bean.InfosBean;
import com.dranorio.special.pad.data.bean.ThemeStage;
import com.dranorio.special.pad.data.bean.WeekActive;
import com.dranorio.special.pad.data.bean.parser.ActiveGroupParser;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.net.RequestBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ThemeCourseGroupActivity extends ZYActivity {

	/**
	 * Stage names compared against ThemeStage.name; the two feel-stage names are handled as the
	 * same stage everywhere they are switched on.
	 */
	private static final String STAGE_FEEL_NAME_2 = "感知阶段";
	private static final String STAGE_FEEL_NAME = "认知阶段";
	private static final String STAGE_EXPLORE_NAME = "探索阶段";
	private static final String STAGE_SHARE_NAME = "分享阶段";
	private static final String STAGE_DEMONSTRATE_NAME = "示范课";
	/**
	 * Title prefixes marking an InfosBean as a stage's area activity; the text after '#' is the
	 * label shown on screen.
	 */
	private static final String AREA_ACTIVE_FEEL_PREFIX = "感知#";
	private static final String AREA_ACTIVE_EXPLORE_PREFIX = "探索#";
	private static final String AREA_ACTIVE_SHARE_PREFIX = "分享#";

	private String mThemeName;
	private String mThemeId;
	/**
	 * Id of the demonstration stage, set from the theme detail response and passed to
	 * GuideBookActivity; it stays null until that response arrives.
	 */
	private String mDemonstrateStageId;
	/**
	 * All entries from the theme detail response, handed as a whole to the guide screen;
	 * mAreaActiveDatas below is the prefix-matched subset sorted feel, explore, share.
	 */
	private ArrayList<InfosBean> mActiveReferences = new ArrayList<InfosBean>();
	private ArrayList<InfosBean> mAreaActiveDatas = new ArrayList<InfosBean>();
	@BindView(R.id.monday_layout)
	LinearLayout mMondayLayout;
	@BindView(R.id.tuesday_layout)
	LinearLayout mTuesdayLayout;
	@BindView(R.id.wednesday_layout)
	LinearLayout mWednesdayLayout;
	@BindView(R.id.thursday_layout)
	LinearLayout mThursdayLayout;
	@BindView(R.id.friday_layout)
	LinearLayout mFridayLayout;
	private LinearLayout mAreaActiveLayout;
	private TextView mAreaActiveTitle;
	private TextView mWeekOneTabBtn;
	private TextView mWeekTwoTabBtn;
	private TextView mWeekThreeTabBtn;
	private TextView mWeekFourTabBtn;
	private TextView mWeekFiveTabBtn;

	private ImageView mMondayBottomLine;
	private ImageView mTuesdayBottomLine;
	private ImageView mWednesdayBottomLine;
	private ImageView mThursdayBottomLine;
	private ImageView mFridayBottomLine;

	private ArrayList<ThemeStage> mThemeStages = new ArrayList<ThemeStage>();
	private ArrayList<ActiveGroup> mDataSet = new ArrayList<ActiveGroup>();
	/**
	 * Per-stage group lists, each replaced by its own stage request; mDataSet is their
	 * concatenation in feel, explore, share order, rebuilt on every stage response.
	 */
	private ArrayList<ActiveGroup> mFeelStageDataSet = new ArrayList<ActiveGroup>();
	private ArrayList<ActiveGroup> mExploreStageDataSet = new ArrayList<ActiveGroup>();
	private ArrayList<ActiveGroup> mShareStageDataSet = new ArrayList<ActiveGroup>();
	private LayoutInflater inflater;
	/**
	 * Week pages of at most five groups each; index k backs the tab at index k of weekBtns.
	 */
	private ArrayList<WeekActive> mWeekActives = new ArrayList<WeekActive>();
	private String className;
	private ArrayList<RelativeLayout> mActiveTabelCells = new ArrayList<RelativeLayout>();

	private int mOneDp2Px = 0;
	private String selectedStr;
	private String[] oneCells = { "第一周", "第二周", "第三周", "第四周", "第五周" };
	private ArrayList<TextView> weekBtns = new ArrayList<TextView>();
	private ArrayList<ImageView> mBottomLines = new ArrayList<ImageView>();
	private ArrayList<LinearLayout> weeklyLayouts = new ArrayList<>();

	/**
	 * Last area activity seen for each prefix, wrapped later into a placeholder item appended to
	 * every group of the matching stage.
	 */
	private InfosBean mFeelStageAreaActive;
	private InfosBean mExploreStageAreaActive;
	private InfosBean mShareStageAreaActive;
	/**
	 * Set when the matching stage request succeeds; placeholders are only appended once all three
	 * are true.
	 */
	private boolean mFeelStageRequestFlag = false;
	private boolean mExploreStageRequestFlag = false;
	private boolean mShareStageRequestFlag = false;
	/**
	 * Built on the first resume and reposted unchanged on later resumes.
	 */
	private Event.TitleEvent titleEvent;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.week_one:
			case R.id.week_two:
			case R.id.week_three:
			case R.id.week_four:
			case R.id.week_five:
				updateWeekTabSelectedView(v.getId());
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Area-activity row views carry their InfosBean as the tag, set in notifyAreaActiveDataToUI.
	 */
	private View.OnClickListener areaActiveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview1:
			case R.id.textview2:
			case R.id.textview3:
				InfosBean area = (InfosBean) v.getTag();
				Intent i = new Intent(ThemeCourseGroupActivity.this, AreaActiveActivity.class);
				i.putExtra("area_active_data", area);
				i.putExtra("theme_name_key", mThemeName);
				startGroupActivity(i);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener weeklyItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is set by createCourseItem; id "-1" marks a placeholder built in
			// notifyDataToView, whose areaActive opens the area screen instead of a course detail.
			CourseActBean courseActBean = (CourseActBean) v.getTag();
			if (courseActBean.getId().equals("-1")) {
				InfosBean area = courseActBean.areaActive;
				Intent i = new Intent(ThemeCourseGroupActivity.this, AreaActiveActivity.class);
				i.putExtra("area_active_data", area);
				i.putExtra("theme_name_key", mThemeName);
				startGroupActivity(i);

			} else {
				// Drops the first character of the url, so "/a/b.html" is passed on as "a/b.html".
				String url = courseActBean.url.substring(1);

				Intent i = new Intent();
				i.setClass(ThemeCourseGroupActivity.this, ActiveDetailActivity.class);
				i.putExtra("themeid", mThemeId);
				i.putExtra("url", url);
				i.putExtra("category", courseActBean.appName);

				i.putExtra("theme", mThemeName);
				i.putExtra("className", className);
				startGroupActivity(i);
				ZYAgentClass.onEvent(ThemeCourseGroupActivity.this, "主题点击", courseActBean.activityName);
			}

		}
	};

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_theme_course_group);
		ButterKnife.bind(this);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getDataFromIntent();

		initView();
		getThemeDetails();
		updateWeekTabSelectedView(R.id.week_one);
	}

	private void getDataFromIntent() {
		Intent i = getIntent();
		mThemeName = i.getStringExtra("name");
		i.getStringExtra("pic");
		className = i.getStringExtra("class");
		mThemeId = i.getStringExtra("theme_id_key");
	}

	/**
	 * List order carries meaning: weekBtns index k is the (k+1)th week tab, and weeklyLayouts and
	 * mBottomLines index i is the weekday column that updateCourseContentToView fills with group
	 * i.
	 */
	private void initView() {
		mAreaActiveLayout = (LinearLayout) findViewById(R.id.area_active_root_layout);
		mAreaActiveTitle = (TextView) findViewById(R.id.area_active_title);
		mWeekOneTabBtn = (TextView) findViewById(R.id.week_one);
		mWeekTwoTabBtn = (TextView) findViewById(R.id.week_two);
		mWeekThreeTabBtn = (TextView) findViewById(R.id.week_three);
		mWeekFourTabBtn = (TextView) findViewById(R.id.week_four);
		mWeekFiveTabBtn = (TextView) findViewById(R.id.week_five);

		mMondayBottomLine = (ImageView) findViewById(R.id.monday_bottom_line);
		mTuesdayBottomLine = (ImageView) findViewById(R.id.tuesday_bottom_line);
		mWednesdayBottomLine = (ImageView) findViewById(R.id.wednesday_bottom_line);
		mThursdayBottomLine = (ImageView) findViewById(R.id.thursday_bottom_line);
		mFridayBottomLine = (ImageView) findViewById(R.id.friday_bottom_line);
		mBottomLines.clear();
		mBottomLines.add(mMondayBottomLine);
		mBottomLines.add(mTuesdayBottomLine);
		mBottomLines.add(mWednesdayBottomLine);
		mBottomLines.add(mThursdayBottomLine);
		mBottomLines.add(mFridayBottomLine);
		mWeekOneTabBtn.setOnClickListener(clickListener);
		mWeekTwoTabBtn.setOnClickListener(clickListener);
		mWeekThreeTabBtn.setOnClickListener(clickListener);
		mWeekFourTabBtn.setOnClickListener(clickListener);
		mWeekFiveTabBtn.setOnClickListener(clickListener);

		weekBtns.add(mWeekOneTabBtn);
		weekBtns.add(mWeekTwoTabBtn);
		weekBtns.add(mWeekThreeTabBtn);
		weekBtns.add(mWeekFourTabBtn);
		weekBtns.add(mWeekFiveTabBtn);
		weeklyLayouts.add(mMondayLayout);
		weeklyLayouts.add(mTuesdayLayout);
		weeklyLayouts.add(mWednesdayLayout);
		weeklyLayouts.add(mThursdayLayout);
		weeklyLayouts.add(mFridayLayout);

	}

	/**
	 * Highlights the given tab and resets the other four, then draws page N-1 only if it exists;
	 * otherwise the grid keeps whatever page was drawn before.
	 */
	private void updateWeekTabSelectedView(int tabId) {
		switch (tabId) {
		case R.id.week_one:
			mWeekOneTabBtn.setBackgroundResource(R.drawable.week_one_selected);
			mWeekTwoTabBtn.setBackgroundResource(R.drawable.week_two_normal);
			mWeekThreeTabBtn.setBackgroundResource(R.drawable.week_three_normal);
			mWeekFourTabBtn.setBackgroundResource(R.drawable.week_four_normal);
			mWeekFiveTabBtn.setBackgroundResource(R.drawable.week_five_normal);

			if (mWeekActives.size() > 0) {
				updateWeekDataToView(mWeekActives.get(0));
			}
			break;
		case R.id.week_two:
			mWeekOneTabBtn.setBackgroundResource(R.drawable.week_one_normal);
			mWeekTwoTabBtn.setBackgroundResource(R.drawable.week_two_selected);
			mWeekThreeTabBtn.setBackgroundResource(R.drawable.week_three_normal);
			mWeekFourTabBtn.setBackgroundResource(R.drawable.week_four_normal);
			mWeekFiveTabBtn.setBackgroundResource(R.drawable.week_five_normal);
			if (mWeekActives.size() > 1) {
				updateWeekDataToView(mWeekActives.get(1));
			}

			break;
		case R.id.week_three:
			mWeekOneTabBtn.setBackgroundResource(R.drawable.week_one_normal);
			mWeekTwoTabBtn.setBackgroundResource(R.drawable.week_two_normal);
			mWeekThreeTabBtn.setBackgroundResource(R.drawable.week_three_selected);
			mWeekFourTabBtn.setBackgroundResource(R.drawable.week_four_normal);
			mWeekFiveTabBtn.setBackgroundResource(R.drawable.week_five_normal);
			if (mWeekActives.size() > 2) {
				updateWeekDataToView(mWeekActives.get(2));
			}

			break;
		case R.id.week_four:
			mWeekOneTabBtn.setBackgroundResource(R.drawable.week_one_normal);
			mWeekTwoTabBtn.setBackgroundResource(R.drawable.week_two_normal);
			mWeekThreeTabBtn.setBackgroundResource(R.drawable.week_three_normal);
			mWeekFourTabBtn.setBackgroundResource(R.drawable.week_four_selected);
			mWeekFiveTabBtn.setBackgroundResource(R.drawable.week_five_normal);
			if (mWeekActives.size() > 3) {
				updateWeekDataToView(mWeekActives.get(3));
			}
			break;
		case R.id.week_five:
			mWeekOneTabBtn.setBackgroundResource(R.drawable.week_one_normal);
			mWeekTwoTabBtn.setBackgroundResource(R.drawable.week_two_normal);
			mWeekThreeTabBtn.setBackgroundResource(R.drawable.week_three_normal);
			mWeekFourTabBtn.setBackgroundResource(R.drawable.week_four_normal);
			mWeekFiveTabBtn.setBackgroundResource(R.drawable.week_five_selected);
			if (mWeekActives.size() > 4) {
				updateWeekDataToView(mWeekActives.get(4));
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		postView2Group();
	}

	/**
	 * Builds the title bar payload once: the title text, a back button flag and a row holding the
	 * download and guide buttons, then posts it on the default EventBus every time the screen
	 * resumes.
	 */
	private void postView2Group() {
		if (titleEvent == null) {
			titleEvent = new Event.TitleEvent();

			titleEvent.title = Constant.CLASS_NAME + " - " + mThemeName;
			titleEvent.showBackBtn = true;

			LinearLayout containerLayout = new LinearLayout(this);
			containerLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView textView = new TextView(this);
			textView.setPadding(14, 8, 14, 8);
			textView.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.post_txt_size));
			textView.setText("下载全部课件");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// One LayoutParams object is shared by the row and both buttons, so the right margin
			// of 30 set next applies to all three and any later change affects every one.
			containerLayout.setLayoutParams(params);
			params.rightMargin = 30;
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// On allowed devices: a theme with undownloaded resources starts downloading;
					// otherwise a theme already downloading gets one message and a fully
					// downloaded theme another.
					if (Constant.IS_LIMIT_DEVICE) {
						showToastMsg(R.string.limit_device_download_text);
					} else {

						ResourceManager resManager = ResourceManager
								.getInstance(getApplicationContext());
						ThemeResource theme = resManager
								.getUnDownloadThemeResourceByThemeId(mThemeId);
						if (theme != null) {
							showToastMsg("添加下载成功");
							resManager.downloadThemeResource(theme, null);
						} else {
							theme = resManager.getDownloadingThemeResourceByThemeId(mThemeId);
							if (theme != null) {
								showToastMsg("已添加下载");
							} else {
								showToastMsg("已全部下载完成");
							}
						}
					}
				}
			});
			containerLayout.addView(textView);

			TextView tvGuide = new TextView(this);
			tvGuide.setPadding(14, 8, 14, 8);
			tvGuide.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
			tvGuide.setTextColor(getResources().getColor(R.color.white));
			tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.post_txt_size));
			tvGuide.setText("主题综述");
			tvGuide.setLayoutParams(params);
			tvGuide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(ThemeCourseGroupActivity.this,
							GuideBookActivity.class);
					Bundle bundle = new Bundle();
					// Sends mActiveReferences and mDemonstrateStageId as they are at tap time;
					// before the theme detail response the list is empty and the stage id null.
					bundle.putSerializable("infosList", mActiveReferences);
					bundle.putString("theme", mThemeName);
					bundle.putString("stageid", mDemonstrateStageId);
					intent.putExtras(bundle);
					startGroupActivity(intent);

				}
			});
			containerLayout.addView(tvGuide);
			titleEvent.optionLayout = containerLayout;
		}
		EventBus.getDefault().post(titleEvent);
	}

	private void getThemeDetails() {
		// Nothing is requested without a theme id, and onFailure ignores errors, so in both cases
		// the grid and area row stay empty.
		if (!TextUtils.isEmpty(mThemeId)) {
			RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
			RequestManager.Request courseRequest = RequestBuilder.getThemeDetailRequest(mThemeId);
			requestManager.requestData(courseRequest, new RequestManager.DataLoadListener() {
				@Override
				public void onFailure(Throwable throwable, String content) {}

				@Override
				public void onSuccess(int requestConnectId, String content) {
					ClassInfosDataBean classInfosDataBean = ClassInfosDataBean.parseJson(content);
					// 主题活动列表
					mActiveReferences.clear();
					mActiveReferences.addAll(classInfosDataBean.infosList);
					// 显示活动引导数据
					notifyAreaActiveDataToUI(mActiveReferences);
					// 获取阶段Id
					mThemeStages.clear();
					mThemeStages.addAll(classInfosDataBean.themeStages);
					// Stage requests go out only after notifyAreaActiveDataToUI has set the
					// per-stage area activity fields, so notifyDataToView can wrap them whenever a
					// stage list arrives.
					getStageActiveData(mThemeStages);
				}
			}, 506);
		}
	}

	/**
	 * Fires one request per recognised stage name; both feel names share mFeelStageDataSet, the
	 * demonstration stage only records its id, and any other name is ignored.
	 */
	private void getStageActiveData(ArrayList<ThemeStage> themeStages) {
		for (ThemeStage themeStage : themeStages) {
			switch (themeStage.name) {
			case STAGE_FEEL_NAME:
			case STAGE_FEEL_NAME_2:

				getActiveDataToDataSet(themeStage.name, themeStage.id, mFeelStageDataSet);
				break;
			case STAGE_EXPLORE_NAME:
				getActiveDataToDataSet(themeStage.name, themeStage.id, mExploreStageDataSet);
				break;
			case STAGE_SHARE_NAME:
				getActiveDataToDataSet(themeStage.name, themeStage.id, mShareStageDataSet);
				break;
			case STAGE_DEMONSTRATE_NAME:
				mDemonstrateStageId = themeStage.id;
				break;
			}
		}
	}

	/**
	 * Picks out entries whose title starts with one of the three prefixes, gives them sort keys 1,
	 * 2 and 3 and remembers the last one per prefix. Entries with other titles are skipped. The
	 * sorted list is then laid into the three fixed text views.
	 */
	private void notifyAreaActiveDataToUI(ArrayList<InfosBean> activeReferences) {
		// 区域活动数据列表
		mAreaActiveDatas.clear();
		for (InfosBean infoBean : activeReferences) {
			if (infoBean.title.startsWith(AREA_ACTIVE_FEEL_PREFIX)) {
				infoBean.sort = 1;
				mFeelStageAreaActive = infoBean;
				mAreaActiveDatas.add(infoBean);
			} else if (infoBean.title.startsWith(AREA_ACTIVE_EXPLORE_PREFIX)) {
				infoBean.sort = 2;
				mExploreStageAreaActive = infoBean;
				mAreaActiveDatas.add(infoBean);
			} else if (infoBean.title.startsWith(AREA_ACTIVE_SHARE_PREFIX)) {
				infoBean.sort = 3;
				mShareStageAreaActive = infoBean;
				mAreaActiveDatas.add(infoBean);
			}
			// Runs after every entry, which leaves the same result as one final sort;
			// Collections.sort is stable, so entries with the same prefix keep their response
			// order.
			Collections.sort(mAreaActiveDatas, new Comparator<InfosBean>() {
				@Override
				public int compare(InfosBean o1, InfosBean o2) {
					return o1.sort - o2.sort;
				}
			});
		}

		ArrayList<TextView> textViews = new ArrayList<>();
		TextView textview1 = (TextView) findViewById(R.id.textview1);
		TextView textview2 = (TextView) findViewById(R.id.textview2);
		TextView textview3 = (TextView) findViewById(R.id.textview3);
		textViews.add(textview1);
		textViews.add(textview2);
		textViews.add(textview3);

		// Area activities fill textview1 to textview3 in sorted order. Entries beyond the third
		// have no view and are not shown.
		if (mAreaActiveDatas.size() > 0) {
			// With no matching entries the row and its title keep their layout visibility
			// unchanged.
			mAreaActiveLayout.setVisibility(View.VISIBLE);
			mAreaActiveTitle.setVisibility(View.VISIBLE);
			for (int i = 0; i < mAreaActiveDatas.size() && i < textViews.size(); i++) {
				if (mAreaActiveDatas.get(i) != null) {
					InfosBean info = mAreaActiveDatas.get(i);
					TextView textview = textViews.get(i);
					textview.setVisibility(View.VISIBLE);
					if (info.title.startsWith(AREA_ACTIVE_FEEL_PREFIX)) {
						textview.setBackgroundResource(R.drawable.area_active_feel_text_bg);
					} else if (info.title.startsWith(AREA_ACTIVE_EXPLORE_PREFIX)) {
						textview.setBackgroundResource(R.drawable.area_active_explore_text_bg);
					} else if (info.title.startsWith(AREA_ACTIVE_SHARE_PREFIX)) {
						textview.setBackgroundResource(R.drawable.area_active_share_text_bg);
					}

					// A title "探索#X" yields "X"; a title without '#' leaves the view's previous
					// text.
					String[] titles = info.title.split("#");
					if (titles != null && titles.length > 1) {
						textview.setText(titles[1]);
					}

					textview.setTag(mAreaActiveDatas.get(i));
					textview.setOnClickListener(areaActiveClickListener);
				}
			}

		}
	}

	/**
	 * Requests one stage's groups and, on success, replaces the contents of the list passed in,
	 * marks that stage done and rebuilds the whole grid. The list is shared with the caller's
	 * field, so this is how the stage field gets filled. A failed request leaves the list and its
	 * flag unchanged.
	 */
	private void getActiveDataToDataSet(final String stageName, String stageId,
			final ArrayList<ActiveGroup> activeDataSet) {

		RequestManager requestManager = RequestManager.getInstance(getApplicationContext());
		RequestManager.Request stageActiveDateRequest = RequestBuilder
				.getThemeDetailGroupRequest(stageId);
		requestManager.requestData(stageActiveDateRequest, new RequestManager.DataLoadListener() {
			@Override
			public void onFailure(Throwable throwable, String content) {}

			@Override
			public void onSuccess(int requestConnectId, String content) {
				ArrayList<ActiveGroup> activeGroups = ActiveGroupParser
						.parseJsonToActiveGroup(content);
				activeDataSet.clear();
				activeDataSet.addAll(activeGroups);
				// The flag is chosen by stage name rather than by list, matching the mapping in
				// getStageActiveData.
				switch (stageName) {

				case STAGE_FEEL_NAME:
				case STAGE_FEEL_NAME_2:
					mFeelStageRequestFlag = true;
					break;
				case STAGE_EXPLORE_NAME:
					mExploreStageRequestFlag = true;
					break;
				case STAGE_SHARE_NAME:
					mShareStageRequestFlag = true;
					break;
				}
				notifyDataToView();
			}
		}, 506);
	}

	/**
	 * Tags each group with its stage number (1 feel, 2 explore, 3 share), which later picks the
	 * bottom line colour, and concatenates the three stage lists into mDataSet. It runs after each
	 * stage response, so the grid is redrawn with partial data until all stages are in.
	 */
	private void notifyDataToView() {
		mDataSet.clear();
		// 给活动列表分类加一个色泽标示
		for (int i = 0; i < mFeelStageDataSet.size(); i++) {
			if (mFeelStageDataSet.size() != 0) {
				mFeelStageDataSet.get(i).stage = 1;
			} else {
				break;
			}
		}
		mDataSet.addAll(mFeelStageDataSet);

		for (int i = 0; i < mExploreStageDataSet.size(); i++) {
			if (mExploreStageDataSet.size() != 0) {
				mExploreStageDataSet.get(i).stage = 2;
			} else {
				break;
			}
		}
		mDataSet.addAll(mExploreStageDataSet);

		for (int i = 0; i < mShareStageDataSet.size(); i++) {
			if (mShareStageDataSet.size() != 0) {
				mShareStageDataSet.get(i).stage = 3;
			} else {
				break;
			}
		}
		mDataSet.addAll(mShareStageDataSet);

		// Each call creates fresh placeholder items with id "-1"; createCourseItem and the item
		// click listener recognise them by that id.
		CourseActBean feelStageAreaActive = new CourseActBean();
		feelStageAreaActive.id = "-1";
		if (mFeelStageAreaActive != null) {
			feelStageAreaActive.areaActive = mFeelStageAreaActive;
		}
		CourseActBean exploreStageAreaActive = new CourseActBean();
		exploreStageAreaActive.id = "-1";
		if (mExploreStageAreaActive != null) {
			exploreStageAreaActive.areaActive = mExploreStageAreaActive;
		}
		CourseActBean shareStageAreaActive = new CourseActBean();
		shareStageAreaActive.id = "-1";
		if (mShareStageAreaActive != null) {
			shareStageAreaActive.areaActive = mShareStageAreaActive;
		}
		// Placeholders are appended only after all three stage requests have succeeded; if the
		// theme lacks one of the stages, or its request fails, no group gets a placeholder.
		if (mFeelStageRequestFlag && mExploreStageRequestFlag && mShareStageRequestFlag) {
			for (ActiveGroup activeGroup : mDataSet) {
				if (activeGroup.stage == 1) {
					if (feelStageAreaActive.areaActive != null
							&& !activeGroup.actives.contains(feelStageAreaActive)) {
						activeGroup.actives.add(feelStageAreaActive);
					}

				} else if (activeGroup.stage == 2) {
					if (exploreStageAreaActive.areaActive != null
							&& !activeGroup.actives.contains(exploreStageAreaActive)) {
						activeGroup.actives.add(exploreStageAreaActive);
					}

				} else if (activeGroup.stage == 3) {
					if (shareStageAreaActive.areaActive != null
							&& !activeGroup.actives.contains(shareStageAreaActive)) {
						activeGroup.actives.add(shareStageAreaActive);
					}

				}
			}
		}
		updateActiveDataSetToTable(mDataSet);
	}

	/**
	 * Splits the combined groups into pages of five, shows one week tab per page and redraws the
	 * first page. An empty list leaves the existing pages and tabs untouched.
	 */
	private void updateActiveDataSetToTable(ArrayList<ActiveGroup> dataSet) {

		if (dataSet.size() != 0) {
			mWeekActives.clear();
			for (TextView view : weekBtns) {
				view.setVisibility(View.INVISIBLE);
			}
			// Ceiling of size / 5: 12 groups give (12 + 4) / 5 = 3 pages, 10 groups give 2.
			int week = (dataSet.size() + 4) / 5;
			int startIndex = 0;
			int endIndex = 5;
			if (endIndex > dataSet.size()) {
				endIndex = dataSet.size();
			}
			for (int i = 0; i < week; i++) {
				WeekActive weekActive = new WeekActive();
				weekActive.activeGroups.clear();
				weekActive.activeGroups.addAll(dataSet.subList(startIndex, endIndex));
				mWeekActives.add(weekActive);
				startIndex = endIndex;
				// Advances the slice end by five or clamps it to the size: with 12 groups the
				// slices are [0,5), [5,10) and then [10,12), since 15 is not below 12 and the end
				// becomes 10 + 2.
				if (endIndex + 5 < dataSet.size()) {
					endIndex += 5;
				} else {
					endIndex += dataSet.size() - endIndex;
				}
				// Tabs were all hidden above, so only tabs with a page are visible afterwards.
				weekBtns.get(i).setVisibility(View.VISIBLE);
			}
			// Every stage response ends here, so the view jumps back to week one even if another
			// tab was selected.
			if (mWeekActives.size() > 0) {
				updateWeekTabSelectedView(R.id.week_one);

			}
		}

	}

	private void updateWeekDataToView(WeekActive weekActive) {
		updateCourseContentToView(weekActive.activeGroups);

	}

	/**
	 * Clears all five day columns and hides all bottom lines, then places group i of the page in
	 * column i with a bottom line coloured by its stage. A page holds at most five groups, so i
	 * stays within the five columns; unused columns stay empty with no line.
	 */
	private void updateCourseContentToView(ArrayList<ActiveGroup> groups) {
		for (LinearLayout weekLayout : weeklyLayouts) {
			weekLayout.removeAllViews();
		}
		for (ImageView view : mBottomLines) {
			view.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < groups.size(); i++) {
			ActiveGroup group = groups.get(i);
			// Groups with a stage other than 1, 2 or 3 fall back to the feel-stage line.
			int bottomLineRes = R.drawable.stage_feel_bottom_line;
			if (group.stage == 1) {
				bottomLineRes = R.drawable.stage_feel_bottom_line;
			} else if (group.stage == 2) {
				bottomLineRes = R.drawable.stage_explore_bottom_line;
			} else if (group.stage == 3) {
				bottomLineRes = R.drawable.stage_share_bottom_line;
			}
			mBottomLines.get(i).setVisibility(View.VISIBLE);
			mBottomLines.get(i).setImageResource(bottomLineRes);
			LinearLayout weekContainer = weeklyLayouts.get(i);
			for (int j = 0; j < group.actives.size(); j++) {
				weekContainer.addView(createCourseItem(group.actives.get(j), j));
			}
		}
	}

	/**
	 * Inflates one grid cell showing the item's label and its 1-based position in the group,
	 * tagged with the bean for the item click listener. Placeholders (id "-1") show the area
	 * activity title after '#'; other items show appName.
	 */
	private View createCourseItem(CourseActBean courseActBean, int itemNumber) {
		RelativeLayout weeklyItemView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.theme_crourse_weekly_item_layout, null);
		TextView weeklyItemTitle = (TextView) weeklyItemView.findViewById(R.id.weekly_item_title);
		TextView weeklyItemNumber = (TextView) weeklyItemView.findViewById(R.id.weekly_item_number);
		if (courseActBean.getId().equals("-1")) {
			String[] titles = courseActBean.areaActive.title.split("#");
			if (titles != null && titles.length > 1) {
				weeklyItemTitle.setText(titles[1]);
			}
		} else {
			weeklyItemTitle.setText(courseActBean.appName);
		}
		// Position j in the group becomes the displayed number j + 1, so the first item reads 1.
		weeklyItemNumber.setText(String.valueOf(itemNumber + 1));
		weeklyItemView.setOnClickListener(weeklyItemClickListener);
		weeklyItemView.setTag(courseActBean);
		return weeklyItemView;
	}

	@Override
	protected void clearActivityImpl() {

	}

}
