/*
 * Binds theme resource items (web pages, apps, images, audio and video) into list rows and turns a
 * tap on a row into the matching action. bindView reuses a ViewHolder per row. bindData fills in
 * the name, type, preview image and download progress, and notifyResourceStatus picks the action
 * label from the TV connection, the install state, whether the file exists at the success path,
 * and the DownloadManager state. A tap either passes the resource to the play-to-TV listener or
 * runs openResourceFile, which opens, launches, installs, or starts, stops or resumes the
 * download, so the label shown and the tap action line up. All lookups go through the
 * DownloadManager from DownloadService, keyed by the resource address.
 */
package com.dranorio.special.pad.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.MusicPlayActivity;
import com.dranorio.special.pad.activity.PhotoPlayAct;
import com.dranorio.special.pad.activity.VideoPlayActivity;
import com.dranorio.special.pad.activity.WebActivity;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.PercentProgressBar;

import java.io.File;

public class DemostrateResourceAdapter extends AbsCommenAdapter<CommenData> {
    private Context mAppContext = null;
    /**
     * Download registry, looked up by resource address during binding, status selection and tap
     * handling.
     */
    private DownloadManager downloadManager = null;
    /**
     * Cleared after the first download this adapter instance starts; that first download stops
     * every other download beforehand.
     */
    private boolean mIsFirstResourceDownload = true;
    /**
     * Called directly on tap whenever a TV is connected, so setPlayResourceToTvListener is
     * expected to have been called before rows are tapped in that state.
     */
    private ActiveResourceAdapter.PlayResourceToTvListener mPlayResourceToTvListener;
    /**
     * Recorded with ResourceManager whenever a tap starts, stops or resumes a download.
     */
    private String themeId;
    /**
     * Layout inflated for new rows; the two-argument constructor supplies the default layout.
     */
    private int resLayout;
    private DisplayImageOptions imageOptions;

    /**
     * Action labels for the status view, each naming what the next tap will do; they are read once
     * in the constructor.
     */
    private String mDownloadStatusDownload;
    private String mDownloadStatusWaiting;
    private String mDownloadStatusPause;
    private String mDownloadStatusResume;
    private String mDownloadStatusInstall;
    private String mDownloadStatusInstalling;
    private String mDownloadStatusOpen;
    private String mDownloadStatusRetry;
    private String mDownloadStatusUpdate;

    private String mStatusPlayToTv;

    public DemostrateResourceAdapter(Context context, String themeId) {
        this(context, R.layout.adapter_demostrate_resource_adapter_layout, themeId);
    }

    public DemostrateResourceAdapter(Context context, int resLayout, String themeId) {
        super(context);
        this.themeId = themeId;
        this.resLayout = resLayout;

        // The application context rather than the passed context is what DownloadService receives.
        mAppContext = context.getApplicationContext();
        downloadManager = DownloadService.getDownloadManager(mAppContext);

        // Previews are cached in memory and on disk, decoded with integer subsampling and RGB_565
        // (two bytes per pixel), with res_default shown until the image arrives.
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)  // default
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.res_default) // resource or drawable
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        mDownloadStatusDownload = context.getResources().getString(R.string.download_status_download_txt);
        mDownloadStatusWaiting = context.getResources().getString(R.string.download_status_waiting_txt);
        mDownloadStatusPause = context.getResources().getString(R.string.download_status_pause_txt);
        mDownloadStatusResume = context.getResources().getString(R.string.download_status_resume_txt);
        mDownloadStatusInstall = context.getResources().getString(R.string.download_status_install_txt);
        mDownloadStatusInstalling = context.getResources().getString(R.string.download_status_installing_txt);
        mDownloadStatusOpen = context.getResources().getString(R.string.download_status_open_txt);
        mDownloadStatusRetry = context.getResources().getString(R.string.download_status_retry_txt);
        // The update label is inline text rather than a string resource.
        mDownloadStatusUpdate = "更新";

        mStatusPlayToTv = "电视端打开";
    }

    @Override
    public View bindView(CommenData d, View convertView, ViewGroup parent) {
        // Items must be ActiveResource instances; any other CommenData subtype fails this cast.
        ActiveResource activeResource = (ActiveResource) d;
        ViewHolder viewHolder;
        // New rows inflate the layout and keep a holder in the tag, while recycled rows reuse it,
        // so findViewById runs once per row view.
        if (convertView == null) {
            convertView = View.inflate(mCtx, resLayout, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(activeResource, viewHolder);
        // A fresh listener is set on every bind so a recycled row acts on the resource it now
        // shows; the TV connection is read at tap time, not at bind time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
                    mPlayResourceToTvListener.playResourceToTv(activeResource);
                } else {
                    openResourceFile(activeResource);
                }
            }
        });
        return convertView;
    }

    private void bindData(ActiveResource activeResource, ViewHolder viewHolder) {
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.resourceName.setText(activeResource.getFileName());
        viewHolder.resourceType.setText(activeResource.getResourceTypeName());
        // A fixed resize query (width 250, height 180) is appended to the preview URL before
        // loading.
        ImageLoader.getInstance().displayImage(activeResource.getFilePreview() + "?imageView2/0/w/250/h/180", viewHolder.resourceImg, imageOptions);

        // Progress is shown only for a record with a positive known length, which also keeps the
        // division below from dividing by zero.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
        if (downloadInfo != null && downloadInfo.getFileLength() > 0) {
            // The bar hides once progress equals the full length and stays visible for a partial
            // download.
            if (downloadInfo.getProgress() == downloadInfo.getFileLength()) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
            // Percent is progress times 100 over length, e.g. 512 of 2048 gives 25; multiplying
            // before dividing keeps a partial result from truncating to 0.
            viewHolder.progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
        } else {
            // No record or an unknown length resets the bar to hidden at 0, so recycled rows show
            // no stale progress.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);
        }
        notifyResourceStatus(viewHolder.installedStatus, activeResource);
    }

    /**
     * Looks up each row view once; the holder is then kept in the row's tag.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.resourceName = (TextView) convertView.findViewById(R.id.resource_name);
        viewHolder.resourceType = (TextView) convertView.findViewById(R.id.resource_type);
        viewHolder.resourceImg = (ImageView) convertView.findViewById(R.id.resource_img);
        viewHolder.progressBar = ((PercentProgressBar) convertView.findViewById(R.id.ppb_bar));
        viewHolder.installedStatus = (TextView) convertView.findViewById(R.id.download_status);
        viewHolder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
        return viewHolder;
    }

    /**
     * 得到文件名
     */
    private String getFileName(ActiveResource activeResource) {
        String fileName;
        int subIndex = activeResource.getAddress().lastIndexOf("/");
        if (subIndex != -1) {
            fileName = activeResource.getAddress().substring(subIndex);
        } else {
            fileName = activeResource.getFileName();
        }
        return fileName;
    }

    public void setPlayResourceToTvListener(ActiveResourceAdapter.PlayResourceToTvListener mPlayResourceToTvListener) {
        this.mPlayResourceToTvListener = mPlayResourceToTvListener;
    }

    /**
     * Picks the label in order of precedence: TV connected, then web page, then installed app
     * version, then a file at the success path, then the download record's state.
     */
    private void notifyResourceStatus(TextView installedStatusTv, ActiveResource activeResource) {
        if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
            installedStatusTv.setText(mStatusPlayToTv);
        } else {
            installedStatusTv.setText(mDownloadStatusDownload);
            // The finished file is looked for under the success path, while addToDownlaod passes a
            // target under the download path.
            String filePath = Constant.DOWNLOAD_SUCCESS_PATH + getFileName(activeResource);
            DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
            // Web resources need no download, so they always read as open.
            if (activeResource.getResourceType() == ActiveResource.ResourceType.WEB) {
                installedStatusTv.setText(mDownloadStatusOpen);
            } else if (activeResource.getResourceType() == ActiveResource.ResourceType.APP && DeviceUtil.checkApkInstall(mCtx, activeResource.getAppPackage())) {
                if (DeviceUtil.getVersionCodeByPackage(mCtx, activeResource.getAppPackage()) < activeResource.getVersionCode()) {
                    if (FileUtil.isFileExist(filePath)) {
                        installedStatusTv.setText(mDownloadStatusInstall);
                    } else {
                        installedStatusTv.setText(mDownloadStatusUpdate);
                    }
                } else {
                    installedStatusTv.setText(mDownloadStatusOpen);
                }
            } else {
                // For uninstalled apps and media files, a file at the success path means install
                // for apps and open for the rest.
                if (FileUtil.isFileExist(filePath)) {
                    if (activeResource.getResourceType() == ActiveResource.ResourceType.APP) {
                        installedStatusTv.setText(mDownloadStatusInstall);
                    } else {
                        installedStatusTv.setText(mDownloadStatusOpen);
                    }
                } else {
                    // Without a file, the label follows the download record; no record means
                    // download.
                    if (downloadInfo == null) {
                        installedStatusTv.setText(mDownloadStatusDownload);
                    } else {
                        HttpHandler.State state = downloadInfo.getState();
                        switch (state) {
                            // Labels match openResourceFile: started and loading show pause
                            // because a tap stops them, and cancelled shows resume and failure
                            // shows retry because a tap resumes them; waiting has its own label
                            // although a tap also stops it.
                            case WAITING:
                                installedStatusTv.setText(mDownloadStatusWaiting);
                                break;
                            case STARTED:
                                installedStatusTv.setText(mDownloadStatusPause);
                                break;
                            case LOADING:
                                installedStatusTv.setText(mDownloadStatusPause);
                                break;
                            case CANCELLED:
                                installedStatusTv.setText(mDownloadStatusResume);
                                break;
                            // A successful record counts only while the file is still at the
                            // success path; otherwise the label returns to download, matching the
                            // tap that resumes the download.
                            case SUCCESS:
                                if (FileUtil.isFileExist(filePath)) {
                                    if (activeResource.getResourceType() == ActiveResource.ResourceType.APP) {
                                        installedStatusTv.setText(mDownloadStatusInstall);
                                    } else {
                                        installedStatusTv.setText(mDownloadStatusOpen);
                                    }
                                } else {
                                    installedStatusTv.setText(mDownloadStatusDownload);
                                }
                                break;
                            case FAILURE:
                                installedStatusTv.setText(mDownloadStatusRetry);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Click action when no TV is connected. Web pages open in the browser activity; an installed
     * app at or above the resource's version is launched; a downloaded file opens in the player
     * for its type or is installed; otherwise the click starts, stops or resumes the download.
     */
    private void openResourceFile(ActiveResource activeResource) {
        // On limited devices every tap only shows a notice, whatever the resource type or state.
        if (Constant.IS_LIMIT_DEVICE) {
            showToastMsg(mCtx.getString(R.string.limit_device_resouce_option_text));
        } else {
            DownloadInfo clickDownloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
            ActiveResource.ResourceType resourceType = activeResource.getResourceType();
            String filePath = Constant.DOWNLOAD_SUCCESS_PATH + getFileName(activeResource);
            if (resourceType == ActiveResource.ResourceType.WEB) {
                Intent intent = new Intent(mCtx, WebActivity.class);
                intent.putExtra("key_web_url", activeResource.getTrdpartyURL());
                mCtx.startActivity(intent);
            } else if (resourceType == ActiveResource.ResourceType.APP && DeviceUtil.checkApkInstall(mCtx, activeResource.getAppPackage()) && DeviceUtil.getVersionCodeByPackage(mCtx, activeResource.getAppPackage()) >= activeResource.getVersionCode()) {
                DeviceUtil.launchApp(mCtx, activeResource.getAppPackage());
            } else if (FileUtil.isFileExist(filePath)) {
                Intent intent = new Intent();
                // Only image, audio, video and app types act here; any other type does nothing on
                // tap even when its file exists.
                switch (resourceType) {
                    case IMG_JPG:
                    case IMG_PNG:
                    case IMG_GIF:
                        intent.putExtra("filePath", filePath);
                        intent.putExtra("originalUrl",activeResource.getAddress());
                        intent.setClass(mCtx, PhotoPlayAct.class);
                        mCtx.startActivity(intent);
                        break;
                    case AUDO:
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl",activeResource.getAddress());
                        intent.putExtra("name", activeResource.getFileName());
                        intent.setClass(mCtx, MusicPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    case VIDEO:
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl",activeResource.getAddress());
                        intent.putExtra("name", activeResource.getFileName());
                        intent.setClass(mCtx, VideoPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    case APP:
                        // The package file is checked before installing; if the check fails, the
                        // file is deleted and all rows are re-bound so the label falls back to
                        // download.
                        if (FileUtil.checkPackageAvailble(mCtx, filePath)) {
                            // Records which file installs this package so PackageChangeReceiver
                            // can find it; an existing entry for the package is kept, not
                            // overwritten.
                            if (!PackageChangeReceiver.installPackageFilePathMap.containsKey(activeResource.getAppPackage())) {
                                PackageChangeReceiver.installPackageFilePathMap.put(activeResource.getAppPackage(), filePath);
                            }
                            // NEW_TASK lets the install screen start from a non-activity context;
                            // the file URI points the package installer at the downloaded APK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + filePath),
                                    "application/vnd.android.package-archive");
                            mCtx.startActivity(intent);
                        } else {
                            showToastMsg("文件损坏，请重新下载");
                            new File(filePath).delete();
                            notifyDataSetChanged();
                        }
                        break;
                }
            } else {
                // The theme is recorded with ResourceManager before any download is started,
                // stopped or resumed.
                ResourceManager.getInstance(mCtx).cachePositiveDownloadThemeId(themeId);
                if (clickDownloadInfo == null) {
                    addToDownlaod(activeResource);
                } else {
                    HttpHandler.State state = clickDownloadInfo.getState();
                    // SUCCESS is resumed too: the file was not found at the success path, so it
                    // is downloaded again.
                    switch (state) {
                        // Tapping a queued or running download stops it; database errors are only
                        // logged.
                        case WAITING:
                        case STARTED:
                        case LOADING:
                            try {
                                downloadManager.stopDownload(clickDownloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                        case CANCELLED:
                        case FAILURE:
                        case SUCCESS:
                            try {
                                // Resumed downloads report through ResourceManager's download
                                // callback.
                                downloadManager.resumeDownload(clickDownloadInfo, ResourceManager.getInstance(mCtx).getDownloadRequestCallBack());
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                    }
                }
            }
        }
    }

    private Dialog shareAPKDialog;

    private void addToDownlaod(ActiveResource activeResource) {
        // The size string is parsed, divided by 1024*1024 and given a margin of 50 before being
        // compared with the available space, e.g. 104857600 gives 100 + 50 = 150, so less than 150
        // available blocks the download; a non-numeric size throws NumberFormatException.
        if (Long.parseLong(activeResource.getFileSize()) / (1024 * 1024) + 50 > DeviceUtil.getAvaliableSdCarsSize()) {
            //存储空间不足
            showToastMsg("磁盘空间不足，请清理资源后重试");
        } else {
            // The first download this adapter starts stops all others first; the flag is per
            // adapter instance.
            if (mIsFirstResourceDownload) {
                try {
                    downloadManager.stopAllDownload();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                mIsFirstResourceDownload = false;
            }
            // The download target uses the same file name that the success-path checks look for.
            String target = Constant.DOWNLOAD_PATH + getFileName(activeResource);
            try {
                downloadManager.addNewDownload(activeResource.getAddress(), activeResource.getFileName(), target, true, false, null);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            // After adding, the new record's callback gets ResourceManager's callback as its base
            // if none is set, so progress reaches the same listener as resumed downloads; a
            // missing record or handler, or a callback of another type, is left alone.
            DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
            if (downloadInfo != null) {
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack<File> callBack = handler.getRequestCallBack();
                    if (callBack instanceof DownloadManager.ManagerCallBack) {
                        DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                        if (managerCallBack.getBaseCallBack() == null) {
                            managerCallBack.setBaseCallBack(ResourceManager.getInstance(mCtx).getDownloadRequestCallBack());

                        }
                    }
                }
            }
        }
    }

    /**
     * Views looked up once per row and reused through the row's tag.
     */
    public class ViewHolder {
        public TextView resourceName;
        public TextView resourceType;
        public ImageView resourceImg;
        public PercentProgressBar progressBar;
        public TextView installedStatus;
        public LinearLayout contentContainer;
    }
}
