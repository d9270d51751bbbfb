/*
 * Shows one help article in a WebView, fetched by item id and taken from the response's "content"
 * field. It is opened either with a list of use-help items plus a start position, which enables
 * previous/next paging, or with a single common-question item; the list takes precedence when both
 * are present. Each page change updates the neighbour labels, requests the new article and posts
 * an updated title event on the default EventBus. WebView pause and resume follow the activity
 * lifecycle.
 */
package com.dranorio.special.pad.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.HelperItem;
import com.dranorio.special.pad.data.bean.InfosBean;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpDetailActivity extends ZYActivity {

	@BindView(R.id.pre_page_layout)
	LinearLayout mPrePageLayout;

	@BindView(R.id.pre_page_btn)
	TextView mPrePageBtn;

	@BindView(R.id.pre_page_name)
	TextView mPrePageNameTextView;

	@BindView(R.id.next_page_layout)
	LinearLayout mNextPageLayout;

	@BindView(R.id.next_page_btn)
	TextView mNextPageBtn;

	@BindView(R.id.next_page_name)
	TextView mNextPageTextView;

	@BindView(R.id.option_layout)
	LinearLayout mOptionLayout;

	/**
	 * These are the intent extra keys: a serializable list of items, the int start index into that
	 * list, and a single serializable item.
	 */
	public static final String KEY_USE_HELP_ITEMS = "key_use_help_items";

	public static final String KEY_HELP_ITEM_POS = "key_help_item_pos";

	public static final String KEY_COMMENT_QUESTION = "key_commen_question";

	private ArrayList<InfosBean> infosList;
	private ImageView mtv_iv_image;
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout containerLayout;
	private String mThemeName;
	private WebView mWebView;
	private final String mimeType = "text/html; charset=UTF-8";
	private Event.TitleEvent titleEvent;
	private ArrayList<HelperItem> useHelpItems = new ArrayList<>();
	private int helpItemPosition = 0;
	private HelperItem commenQuestion = null;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_help_detail_activity);
		ButterKnife.bind(this);
		initView();
		// This local shadows the field; its contents are copied into the field list, so the field
		// itself is never null.
		ArrayList<HelperItem> useHelpItems = (ArrayList<HelperItem>) getIntent().getSerializableExtra(KEY_USE_HELP_ITEMS);
		if (useHelpItems != null && useHelpItems.size() > 0) {
			this.useHelpItems.addAll(useHelpItems);
		}

		helpItemPosition = getIntent().getIntExtra(KEY_HELP_ITEM_POS, 0);
		commenQuestion = (HelperItem) getIntent().getSerializableExtra(KEY_COMMENT_QUESTION);

		if (this.useHelpItems.size() > 0) {
			// When a list is present, the item at the start position replaces any single item from
			// the intent; for example, position 2 of five items shows the third.
			commenQuestion = this.useHelpItems.get(helpItemPosition);
		}

		if(this.useHelpItems.size() > 0){
			mOptionLayout.setVisibility(View.VISIBLE);
			// updatePageInfo already requests the article and posts the title for the current
			// position.
			updatePageInfo();
		}else{
			mOptionLayout.setVisibility(View.GONE);
		}

		// Without a list, commenQuestion comes only from the single-item extra.
		requestHelpDetailById(commenQuestion.id);
	}

	@Override
	protected void clearActivityImpl() {

	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		initWebView(mWebView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		mtv_iv_image = (ImageView) findViewById(R.id.mtv_iv_image);
		containerLayout = (LinearLayout) findViewById(R.id.container_layout);

		mPrePageBtn.setOnClickListener(clickListener);
		mNextPageBtn.setOnClickListener(clickListener);
	}

	protected void initWebView(WebView webView) {
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Each setCacheMode call overwrites the setting, so this later LOAD_DEFAULT value is the
		// one in effect.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 8 * 1024 * 1024 bytes is 8 MiB.
		mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	private void requestHelpDetailById(String id) {
		RequestManager requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
		RequestManager.Request request = RequestBuilder.getHelpDetailRequest(id);
		requestManager.requestData(request, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Only the "content" string is read; optString gives an empty string if the key is
				// missing, which notifyUI then ignores.
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						if (jsonObject != null) {
							String detail = jsonObject.optString("content");
							notifyUI(detail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errMsg) {
			}
		}, 506);
	}

	private void notifyUI(String detail) {

		// URLDecoder.decode without a charset uses the platform default encoding, and a null
		// detail becomes an empty string first.
		String html = URLDecoder.decode(detail == null ? "" : detail);
		// Content of 20 characters or fewer after decoding is not shown, and the text and image
		// views stay as they were. Longer content hides them and is loaded as UTF-8 HTML with no
		// base URL.
		if (html != null && !html.equals("") && html.length() > 20) {
			tv_content.setVisibility(View.GONE);
			mtv_iv_image.setVisibility(View.GONE);
			mWebView.loadDataWithBaseURL(null, html, mimeType, "UTF-8", null);
		}
	}

	/**
	 * 上一页、下一页按钮：移动当前索引后更新页面显示。
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.pre_page_btn:
					helpItemPosition--;
					break;
				case R.id.next_page_btn:
					helpItemPosition++;
					break;
			}
			// The index is moved before updatePageInfo runs, so that method works on the new
			// position.
			updatePageInfo();
		}
	};

	private void updatePageInfo(){
		if(useHelpItems.size() == 0){
			return;
		}

		// With five items at position 0, the previous row hides and the next row shows item 1's
		// name; at position 4, only the previous row shows.
		if(helpItemPosition - 1 >= 0){
			mPrePageLayout.setVisibility(View.VISIBLE);
			mPrePageNameTextView.setText(useHelpItems.get(helpItemPosition - 1).name);
		}else{
			mPrePageLayout.setVisibility(View.GONE);
		}

		if(helpItemPosition + 1 < useHelpItems.size()){
			mNextPageLayout.setVisibility(View.VISIBLE);
			mNextPageTextView.setText(useHelpItems.get(helpItemPosition + 1).name);
		}else{
			mNextPageLayout.setVisibility(View.GONE);
		}

		// The article is requested only when the index lies within the list.
		if(helpItemPosition >= 0 && helpItemPosition <= useHelpItems.size() - 1){
			commenQuestion = useHelpItems.get(helpItemPosition);
			requestHelpDetailById(commenQuestion.id);
			// commenQuestion was updated just above, so the title picks up the new item's name.
			postView2Group(true);
		}
	}

	private void gotoCourseGuideByName(String typeName) {
		if (infosList == null || infosList.size() == 0) return;
		// This takes the first entry whose title equals typeName exactly; if none matches, the web
		// view is loaded with empty content.
		for (int i = 0; i < infosList.size(); i++) {
			InfosBean infosBean = infosList.get(i);
			if (infosBean.title.equals(typeName)) {
				decoderWebView(infosBean);
				return;
			}
		}
		mWebView.loadData("", mimeType, null);
	}

	private void decoderWebView(InfosBean infosBean) {
		mWebView.loadUrl("http://v.163.com/paike/VCPK9BVR9/VK15AQJUS.html");
	}

	@Override
	protected void onResume() {
		super.onResume();
		postView2Group(false);
		// 通过反射调用 WebView 的 onResume
		try {
			// Calls WebView.onResume reflectively, and any exception from the lookup or the call
			// is swallowed.
			mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
		} catch (Exception ignored) {
		}
	}

	private void postView2Group(boolean change) {
		// The event is built once, and its initial title depends on whether a list was supplied.
		// The back-button flag stays set on every later post.
		if (titleEvent == null) {
			titleEvent = new Event.TitleEvent();
			if (useHelpItems.size() > 0) {
				titleEvent.title = "使用帮助 - " + commenQuestion.name;
			} else {
				titleEvent.title = "使用帮助- 常见问题";
			}
			titleEvent.showBackBtn = true;
		}

		// Passing true rewrites the title from the current item, which the resume path skips by
		// passing false.
		if (change) {
			titleEvent.title = "使用帮助 - " + commenQuestion.name;
		}

		EventBus.getDefault().post(titleEvent);
	}
}
