/*
 * Lets a teacher choose classes and pictures and share them. The logged-in teacher's classes fill
 * one grid, and picture paths returned by ArPicSelectActivity fill another. commitAction starts a
 * chain: fetch an upload token, upload each picture with the Qiniu UploadManager while uploadData
 * tracks each path's state, then, once every picture is uploaded, post the remark, teacher id,
 * chosen classes and uploaded file names as the share request. A failed upload raises isCancelled,
 * which pending uploads poll through their cancellation signal. One progress dialog is relabelled
 * through these steps and dismissed on failure or at the end.
 */
package com.dranorio.special.pad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.net.RequestBuilder;
import com.dranorio.special.pad.util.SystemDns;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArShareActivity extends ZYActivity {
	/**
	 * Request code of the picture picker; notifyActivityResult only acts on results that carry it.
	 */
	public static final int REQUEST_CODE_PIC_SELECT = 1;

	private static final String TAG = "ArShareActivity";
	private RequestManager requestManager;
	private GridView gridViewClass;
	private GridView gridViewPic;
	private ClassAdapter classAdapter; // 班级适配器
	private PicAdapter picAdapter; // 图片适配器
	private EditText remarkView; // 评论UI
	/**
	 * Wrappers that add a selection flag to each class; initData preselects the first one.
	 */
	private ArrayList<SelectClass> mClassesList = new ArrayList<>(); // 班级列表
	/**
	 * 存放图片路径集合
	 */
	private ArrayList<String> picUriList = new ArrayList<>();
	private List<Classes> commitClassList = new ArrayList<Classes>(); // 被选择的班级
	private String dirPath; // 图片存储的文件夹
	/**
	 * Picture path to upload state: 0 pending, 1 uploaded, -1 failed; updateUploadDilog reads it
	 * after every completion to decide the next step.
	 */
	private HashMap<String, Integer> uploadData = new HashMap<String, Integer>();
	/**
	 * Polled by every running upload's cancellation signal; reset to false at the start of each
	 * batch.
	 */
	private boolean isCancelled = false;
	private String title;
	private String tId; // 老师id
	private String upToken; // 上传令牌

	private UploadManager uploadManager;
	private Configuration mConfig;


	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.act_ar_share2);
		ZYAgentClass.initAnalysis(this);
		requestManager = RequestManager.getInstance(mCtx.getApplicationContext());
		// Order matters: initData fills the class list and dirPath before the adapters are built,
		// and findviews must run before initGridViews uses the grids.
		initData();
		findviews();
		initUploadConfig();
		initGridViews();

	}

	private void initData() {
		// Any failure while reading the teacher is only logged, which leaves the class list empty
		// and tId unset.
		try {
			Teacher teacher = ZYPreference.getInstance(getApplicationContext()).getLoginTeacher();
			if (teacher != null) {
				tId = teacher.getId();
				ArrayList<Classes> temp = teacher.getClasses();
				if (temp != null) {
					SelectClass selectClass;
					mClassesList.clear();
					for (Classes classes : temp) {
						selectClass = new SelectClass();
						selectClass.setmClass(classes);
						mClassesList.add(selectClass);
					}
					if (mClassesList.size() != 0) {
						mClassesList.get(0).setSelected(true);
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "获取用户信息出错");
		}
		// dirPath is passed on to the picker as "dir", and title feeds the posted title event.
		if (getIntent() != null) {
			dirPath = getIntent().getStringExtra("data");
			title = getIntent().getStringExtra("title");
		}
	}

	private void initUploadConfig() {
		// The UploadManager is built once with this config and reused for every picture.
		Configuration.Builder bulder = new Configuration.Builder();
		//设置连接超时时间
		bulder.connectTimeout(15)
				//设置http相应时间
				.responseTimeout(60)
				.dns(SystemDns.create());
		mConfig = bulder.build();
		//设置UploadManager的config
		uploadManager = new UploadManager(mConfig);
	}

	private void initGridViews() {
		classAdapter = new ClassAdapter(mClassesList);
		gridViewClass.setAdapter(classAdapter);
		gridViewClass.setVerticalSpacing(10);
		picAdapter = new PicAdapter(picUriList);
		gridViewPic.setAdapter(picAdapter);
	}

	/**
	 * 控件初始化
	 */
	public void findviews() {
		gridViewClass = (GridView) findViewById(R.id.gv_act_ar_share_class);
		gridViewPic = (GridView) findViewById(R.id.gv_act_ar_share_pic);
		remarkView = (EditText) findViewById(R.id.et_act_ar_share_marks);
	}

	@Override
	protected boolean notifyActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent is ignored; a selection result replaces the list wholesale, so pictures
		// left unselected in the picker drop out. It always returns false.
		if (intent != null) {
			switch (requestCode) {
				case REQUEST_CODE_PIC_SELECT:
					if (resultCode == ArPicSelectActivity.RESULT_SELECTED) {
						// 获取选择的图片的路径集合
						ArrayList<String> selectUris = intent.getStringArrayListExtra(getPackageName() + ".selectedPicUris");
						if (selectUris != null) {
							picUriList.clear();
							picUriList.addAll(selectUris);
							picAdapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
			}
		}
		return false;
	}


	/**
	 * 返回键
	 *
	 * @param view
	 */
	public void backAction(View view) {
		onBackPressed();
	}

	/**
	 * 提交数据
	 *
	 * @param view
	 */
	public void commitAction(View view) {
		// Rebuilt from the adapter's flags on each tap, so it matches the current toggles;
		// commitShare later sends this same list.
		commitClassList.clear();
		for (SelectClass selectClass : classAdapter.getResource()) {
			if (selectClass.isSelected) {
				commitClassList.add(selectClass.getmClass());
			}
		}
		// Checks run in order: no class selected wins over no picture, and the token request
		// starts only when both are present.
		if (commitClassList.isEmpty()) {
			showToastMsg("请选择班级");
		} else if (picUriList.isEmpty()) {
			showToastMsg("请选择图片");
		} else {
			getUpToken();
		}
	}


	/**
	 * 获取上传图片的Token
	 */
	private void getUpToken() {
		// The dialog stays up through token, uploads and commit; if the request fails or the body
		// is not JSON it is closed and the chain stops.
		showDialog("正在与服务器通信");
		RequestManager.Request request = RequestBuilder.getUpToken();
		requestManager.requestData(request, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int responseCode, String body) {
				try {
					JSONObject jsonObject = new JSONObject(body);
					// optString yields an empty string when "token" is missing, and the uploads
					// still start with it.
					upToken = jsonObject.optString("token");
					uploadPics();
				} catch (Exception e) {
					dismissDialog();
				}
			}

			@Override
			public void onFailure(Throwable ex, String message) {
				dismissDialog();
			}
		}, 504);
	}

	private void uploadPics() {
		showDialog("正在上传图片");
		uploadData.clear();
		isCancelled = false;
		// Each path is marked pending before its upload starts; the uploads then run at the same
		// time.
		for (String picUri : picUriList) {
			uploadData.put(picUri, 0);
			uploadPicByUri(picUri);
		}
	}

	final private void uploadPicByUri(final String picUri) {
		File file = new File(picUri);
		// A missing file closes the dialog and skips that picture, and its entry is dropped.
		if (!file.exists() || !file.isFile()) {
			uploadData.remove(picUri);
			dismissDialog();
			return;
		}
		// The remote key is the bare file name, the same name commitShare later sends to the
		// server.
		String key = getSimpleName(file.getAbsolutePath());
		//开始上传
		uploadManager.put(file, key, upToken, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo rinfo, JSONObject response) {
				//response包含hash、key等信息，具体字段取决于上传策略的设置。
				switch (rinfo.statusCode) {
					case 200:
					case 579:
					case 614:
						uploadData.put(picUri, 1);
						break;
					default:// 上传失败 取消上传
						uploadData.put(picUri, -1);
						cancelUpLoad();
						break;
				}
				// Every completion re-checks the whole map, so the last success is what moves the
				// chain on.
				updateUploadDilog();
			}
		}, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return isCancelled;
			}
		}));
	}

	private void cancelUpLoad() {
		isCancelled = true;
	}

	private void updateUploadDilog() {
		// An empty map means every picked file was missing, so there is nothing to wait for.
		if (uploadData.isEmpty()) {
			dismissDialog();
			return;
		}
		// For example, with three pictures, one uploaded and two pending, count is 2 and the
		// dialog reads "剩余2张"; any -1 ends at once with a failure toast; only a count of 0 calls
		// commitShare.
		int count = 0;
		Integer v;
		for (HashMap.Entry<String, Integer> entry : uploadData.entrySet()) {
			v = entry.getValue();
			if (v == 0) {
				++count;
			} else if (v == -1) {
				// 上传失败
				showToastMsg("上传失败");
				dismissDialog();
				return;
			}
		}
		if (count > 0) {
			showDialog("正在上传：剩余" + count + "张");
			return;
		}
		// 图片已全部上传成功
		commitShare();
	}

	private void commitShare() {
		List<String> commitUploadedPics = new ArrayList<String>();
		// Only uploaded entries count; each path is cut after its last separator to match the key
		// used for the upload.
		for (HashMap.Entry<String, Integer> entry : uploadData.entrySet()) {
			if (entry.getValue() == 1) {
				String key = entry.getKey();
				commitUploadedPics.add(key.substring(key.lastIndexOf(File.separator) + 1));
			}
		}
		showDialog("正在提交数据");
		ZYAgentClass.onEvent(mCtx, "分享", "分享了数据");
		RequestManager.Request request = RequestBuilder.sharePic(remarkView.getText().toString(), tId, commitClassList, commitUploadedPics);
		requestManager.requestData(request, new RequestManager.DataLoadListener() {
			@Override
			public void onSuccess(int responseCode, String body) {
				try {
					JSONObject jsonObject = new JSONObject(body);
					String error = jsonObject.optString("error");
					// The error string "0000" means success; the screen then closes itself by
					// sending a back key press. Any other value only shows a failure toast.
					if ("0000".equals(error)) {
						showToastMsg("分享成功");
						dismissDialog();
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					} else {
						showToastMsg("分享失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on every success-path outcome, so the dialog is closed whether the share
				// passed, failed or could not be parsed.
				dismissDialog();
			}

			@Override
			public void onFailure(Throwable ex, String message) {
				showToastMsg("分享出错");
				dismissDialog();
			}
		}, 504);
	}

	/**
	 * For example, "/sdcard/ar/a.jpg" gives "a.jpg"; with no separator, lastIndexOf returns -1 and
	 * the whole string comes back.
	 */
	private String getSimpleName(String filePath) {
		int idx = filePath.lastIndexOf(File.separator);
		return filePath.substring(idx + 1);
	}

	/**
	 * Fixed 300 px width, a single ellipsized line and a selector background, so setSelected on
	 * the view changes how a class looks.
	 */
	private TextView createSharedTextView(String txt) {
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		textView.setLayoutParams(layoutParams);
		textView.setPadding(0, 8, 0, 8);
		textView.setMaxLines(1);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_share_for_arpic2));
		textView.setTextColor(getResources().getColor(R.color.blue_65a7e9));
		textView.setTextSize(18);
		textView.setText(txt);
		return textView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZYAgentClass.onResume(this);
		// Re-posted on every resume so the hosting title shows this screen again when it returns
		// to the front.
		postView2Group();
	}

	private void postView2Group() {
		Event.TitleEvent titleEvent = new Event.TitleEvent();
		titleEvent.showBackBtn = true;
		titleEvent.title = title + " - 分享";
		EventBus.getDefault().post(titleEvent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZYAgentClass.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes a progress dialog that may still be showing, for example while uploads are
		// pending, before the window goes away.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void clearActivityImpl() {

	}

	/**
	 * Holds picUriList by reference, so notifyActivityResult only has to call
	 * notifyDataSetChanged; one extra last cell serves as the add button.
	 */
	class PicAdapter extends BaseAdapter {
		private ArrayList<String> data; // 图片路径集合
		private DisplayImageOptions imageOptions;

		public PicAdapter(ArrayList<String> uriList) {
			data = uriList;
			imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true)
					.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.showImageOnLoading(R.drawable.class_default).showImageOnFail(R.drawable.class_default)
					.showImageForEmptyUri(R.drawable.class_default).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// Adds one for the add cell; with no pictures the grid shows that cell alone.
			return data.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item, so it yields null.
			if (position >= 0 && position < data.size()) {
				return data.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(R.layout.item_ar_pic_add2, null);
				holder.viewDefault = convertView.findViewById(R.id.view_default);
				holder.imageView = (ImageView) convertView.findViewById(R.id.riv_item_ar_pic_add);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The last position is the add cell: it opens the picker with the current paths so
			// earlier choices show, and the answer returns through notifyActivityResult.
			if (position == data.size()) {
				holder.viewDefault.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.viewDefault.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ArShareActivity.this, ArPicSelectActivity.class);
						intent.putExtra("dir", dirPath);
						intent.putStringArrayListExtra(getPackageName() + ".selectedPicUris", data);
						startZyActivityForResult(intent, REQUEST_CODE_PIC_SELECT);
					}
				});
			} else {
				holder.viewDefault.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage("file://" + (String) getItem(position), holder.imageView,
						imageOptions);
			}
			return convertView;
		}

		class Holder {
			View viewDefault;
			ImageView imageView;
		}

	}

	/**
	 * Wraps the same list as mClassesList; getResource exposes it so commitAction can read the
	 * selection flags.
	 */
	class ClassAdapter extends BaseAdapter {
		private ArrayList<SelectClass> data; // 班级集合

		public ClassAdapter(ArrayList<SelectClass> data) {
			super();
			this.data = data;
		}

		public ArrayList<SelectClass> getResource() {
			return data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				// Each row is built in code: a FrameLayout around one styled text view kept in the
				// holder.
				FrameLayout frameLayout = new FrameLayout(ArShareActivity.this);
				TextView textView = createSharedTextView(null);
				frameLayout.addView(textView);
				holder.textView = textView;
				convertView = frameLayout;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final SelectClass selectClass = data.get(position);
			holder.textView.setText(selectClass.getmClass().name);
			final Holder holder1 = holder;
			// The listener is reset on every bind so a recycled row toggles the class it now
			// shows; the flag lives in SelectClass and the view only mirrors it.
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectClass.setSelected(!selectClass.isSelected());
					holder1.textView.setSelected(selectClass.isSelected());
				}
			});
			holder.textView.setSelected(selectClass.isSelected());
			return convertView;
		}

		class Holder {
			TextView textView;
		}
	}

	/**
	 * Pairs a class with its checked state; commitAction reads isSelected directly, while the
	 * adapter goes through the accessors.
	 */
	class SelectClass {
		private Classes mClass;
		boolean isSelected;

		public Classes getmClass() {
			return mClass;
		}

		public void setmClass(Classes mClass) {
			this.mClass = mClass;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

	}
}
