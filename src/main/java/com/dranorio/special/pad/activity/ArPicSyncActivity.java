/*
 * Shows the AR photos already synced to this device as a grid of folders and lets the user start a
 * new sync from the TV. Each resume rescans the local AR directory into dirList, sorts the folders
 * newest first by the date in their names, and refreshes the grid adapter, which reads the same
 * list. The activity binds to SyncClientService; a sync request goes through that binding and then
 * opens ArPicSyncStatusActivity to follow progress. A title event carrying the sync button is
 * posted on the default EventBus at every resume, and tapping a folder opens ArPicManagerActivity
 * with that folder's picture paths.
 */
package com.dranorio.special.pad.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.event.Event;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.sync.SyncClientService;
import com.dranorio.special.pad.sync.SyncClientServiceController;
import com.dranorio.special.pad.util.TimeUtil;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.NormalEmptyView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ArPicSyncActivity extends ZYActivity {

    private static final String TAG = "ArPicSyncActivity";

    private GridView gridView;
    private TextView mBackBtn;
    /**
     * The adapter holds this same list object, so searchPic refilling it in place followed by
     * notifyDataSetChanged is enough to update the grid.
     */
    private List<ArPicDirBean> dirList = new ArrayList<ArPicDirBean>();
    private NormalEmptyView mEmptyView;
    private Button mSyncTvArPicBtn;
    private ArPicSyncAdapter adapter;

    /**
     * Stays null until onServiceConnected runs and becomes null again on disconnect; syncPic and
     * clearActivityImpl test it before use.
     */
    private SyncClientServiceController mSyncClientServiceController;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_arpic_sync2);
        initView();
        //绑定同步服务
        Intent i = new Intent(this, SyncClientService.class);
        // Flags 0 omit BIND_AUTO_CREATE, so the connection only comes up if the service is already
        // running; until then syncPic reports that the sync service is not started.
        getApplicationContext().bindService(i, conn, 0);

        adapter = new ArPicSyncAdapter(dirList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanning on every resume picks up pictures added by a finished sync or changed in the
        // manager screen.
        searchPic();
        gridView.setEmptyView(mEmptyView);
        adapter.notifyDataSetChanged();
        postView2Group();
    }

    /**
     * Rebuilds dirList from the subfolders of LOCAL_AR_DIR: one bean per subfolder holding the
     * absolute paths of its images. Files lying directly in LOCAL_AR_DIR are ignored, and when the
     * directory is missing the list is simply left empty.
     */
    private void searchPic() {
        dirList.clear();
        File sdcardPictures = new File(SyncClientService.LOCAL_AR_DIR);
        if (!sdcardPictures.exists()) {
            Log.d(TAG, "没有找到文件路径：" + SyncClientService.LOCAL_AR_DIR);
        } else {
            // listFiles returns null if the path exists but is not a readable directory; such a
            // folder is read as empty.
            File[] dirFiles = sdcardPictures.listFiles();
            for (File dirFile : dirFiles == null ? new File[0] : dirFiles) {
                if (dirFile.isDirectory()) {
                    ArPicDirBean dirBean = new ArPicDirBean();
                    dirBean.setDirName(dirFile.getName());
                    File[] picFiles = dirFile.listFiles();
                    for (File tempFile : picFiles == null ? new File[0] : picFiles) {
                        String tempFileName = tempFile.getAbsolutePath();
                        // endsWith is case-sensitive, so only lower-case suffixes are taken; a
                        // file named a.JPG is not listed.
                        if (tempFileName.endsWith(".jpg")
                                || tempFileName.endsWith(".png")
                                || tempFileName.endsWith(".jpeg")) {
                            dirBean.addPicUri(tempFileName);
                        }
                    }
                    // Folders with no matching image are dropped, so every grid cell has a cover
                    // picture and a count of at least 1.
                    if (dirBean.getPicCount() != 0) {
                        dirList.add(dirBean);
                    }
                }
            }
            Collections.sort(dirList, new Comparator<ArPicDirBean>() {
                @Override
                public int compare(ArPicDirBean arg0, ArPicDirBean arg1) {
                    Date date0 = TimeUtil.parseStrToDate(arg0.dirName);
                    Date date1 = TimeUtil.parseStrToDate(arg1.dirName);
                    // Folder names that do not parse as dates sort after all dated folders.
                    if (null == date0 || null == date1) {
                        // Boolean.compare orders false before true: if only arg0 fails to parse,
                        // compare(true, false) returns 1 and arg0 moves after arg1; if both fail
                        // it returns 0 and their relative order is kept.
                        return Boolean.compare(null == date0, null == date1);
                    }
                    // Arguments are swapped so later dates come first, giving a newest-first grid.
                    return date1.compareTo(date0);
                }
            });
        }
    }

    /**
     * Builds the title text and a "照片同步" button view and hands them to whatever subscribes to
     * TitleEvent on the default EventBus; the button's click runs syncPic.
     */
    private void postView2Group() {
        Event.TitleEvent titleEvent = new Event.TitleEvent();
        titleEvent.title = "AR图库 -- AR拍照照片";

        TextView textView = new TextView(this);
        textView.setBackground(getResources().getDrawable(R.drawable.shape_corner_white_trans));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText("照片同步");
        textView.setTextSize(18);
        Drawable syncPicDrawable = getResources().getDrawable(R.drawable.ar_pic_sync_icon);
        textView.setCompoundDrawablesWithIntrinsicBounds(syncPicDrawable, null, null, null);
        textView.setCompoundDrawablePadding(10);
        textView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 30;
        textView.setLayoutParams(params);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                syncPic();
            }
        });
        titleEvent.optionLayout = textView;
        titleEvent.showBackBtn = true;

        EventBus.getDefault().post(titleEvent);
    }

    private void initView() {
        if (mSyncTvArPicBtn != null) {
            mSyncTvArPicBtn.setOnClickListener(onClickListener);
        }
        mBackBtn = (TextView) findViewById(R.id.back_btn);
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(onClickListener);
        }

        gridView = (GridView) findViewById(R.id.gv);
        mEmptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        mEmptyView.setEmptyType(3);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Requires a bound service; otherwise only a toast is shown. The connected-TV flag read from
     * preferences is passed on so the status screen can open directly in its no-network state.
     */
    private void syncPic() {
        if (null != mSyncClientServiceController) {
            ZYAgentClass.onEvent(mCtx, "AR拍照照片同步");
            boolean isNetwork = true;
            try {
                isNetwork = ZYPreference.getInstance(mCtx).getConnectedTv();
                // The sync target is the TV IP address saved in preferences; the request is made
                // before the status screen opens, and a RemoteException skips opening that screen.
                mSyncClientServiceController.syncTvPics(ZYPreference.getInstance(mCtx).getTvIPAddress());
                Intent intent = new Intent(this, ArPicSyncStatusActivity.class);
                intent.putExtra("isNetwork", isNetwork);
                startActivity(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            showToastMsg("同步服务没有启动");
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // position indexes dirList directly because the adapter shows that list in the same
            // order.
            ArPicDirBean dirBean = dirList.get(position);

            // The cast holds because ArPicDirBean always creates picUris as an ArrayList.
            ArPicManagerActivity.startActivityInGroup(ArPicSyncActivity.this, (ArrayList<String>) dirBean.getPicUris(),
                    dirBean.getDirName());
        }

    };

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSyncClientServiceController = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSyncClientServiceController = SyncClientServiceController.Stub.asInterface(service);
        }
    };

    /**
     * Grid adapter over the shared folder list; each cell shows the folder's first picture and a
     * "name (count)" label.
     */
    class ArPicSyncAdapter extends BaseAdapter {

        private List<ArPicDirBean> data;
        private DisplayImageOptions imageOptions;

        public ArPicSyncAdapter(List<ArPicDirBean> data) {
            super();
            this.data = data;
            // Decodes thumbnails as RGB_565 scaled exactly to the view, and shows class_default
            // when loading fails or the path is empty.
            imageOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.class_default)
                    .showImageForEmptyUri(R.drawable.class_default).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for an out-of-range position.
            if (position >= 0 && position < getCount()) {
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
            Holder holder = null;
            // A recycled cell keeps its Holder in the view tag, which avoids repeating
            // findViewById on every bind.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_ar_pic_sync, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_ar_pic_sync_img);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item_ar_pic_sync_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ArPicDirBean dirBean = data.get(position);
            ImageLoader.getInstance().displayImage("file://" + dirBean.getImgUri(), holder.imageView, imageOptions);
            holder.textView.setText(dirBean.getDirName() + " (" + dirBean.getPicCount() + ")");

            return convertView;
        }
    }

    class Holder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * One subfolder of the AR directory: its name and the absolute paths of the images found in
     * it, in listFiles order.
     */
    class ArPicDirBean {
        private String dirName;
        private List<String> picUris = new ArrayList<String>();

        public ArPicDirBean() {
        }

        public String getDirName() {
            // Returns an empty string rather than null so labels and the intent extra never
            // receive null.
            return (dirName == null ? "" : dirName);
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public int getPicCount() {
            return picUris.size();
        }

        /**
         * The first collected path serves as the folder cover; searchPic keeps only non-empty
         * folders, so the empty-string branch does not arise for listed folders.
         */
        public String getImgUri() {
            if (picUris.size() > 0) {
                return picUris.get(0);
            } else {
                return "";
            }
        }

        public List<String> getPicUris() {
            return picUris;
        }

        public void addPicUri(String picUri) {
            picUris.add(picUri);
        }

        public void resetPicUri() {
            picUris.clear();
        }
    }

    @Override
    protected void clearActivityImpl() {
        // Unbinds only when a connection is currently held, as recorded by the controller field.
        if (null != mSyncClientServiceController) {
            getApplicationContext().unbindService(conn);
        }
    }

}
