/*
 * Shows shared resources in a grid and turns a tap on each preview into the matching action. Each
 * cell shows the resource's name, type, label, comment, a cached thumbnail, a download progress
 * bar and one status word. bindView reuses or inflates a cell, bindData fills it and
 * notifyResourceStatus picks the status word. A tap goes either to a TV listener or to
 * openResourceFile, whose branches follow the same order as the status logic, so the action
 * matches the shown word. Download records come from one shared DownloadManager, keyed by resource
 * address; finished files are looked for under DOWNLOAD_SUCCESS_PATH, while new downloads are
 * saved under DOWNLOAD_PATH.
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
import android.widget.RelativeLayout;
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
import com.dranorio.special.busybox.download.DownloadManager.ManagerCallBack;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.busybox.util.FileUtil;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.MusicPlayActivity;
import com.dranorio.special.pad.activity.PhotoPlayAct;
import com.dranorio.special.pad.activity.VideoPlayActivity;
import com.dranorio.special.pad.activity.WebActivity;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.ActiveResource.ResourceType;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.PercentProgressBar;

import java.io.File;

import static com.dranorio.special.pad.Constant.DOWNLOAD_PATH;
import static com.dranorio.special.pad.Constant.DOWNLOAD_SUCCESS_PATH;
import static com.dranorio.special.pad.Constant.IS_LIMIT_DEVICE;

public class ActiveSharedGridViewAdapter extends AbsCommenAdapter<CommenData> {
    private Context mAppContext = null;
    private DownloadManager downloadManager = null;
    private Dialog shareAPKDialog;
    /**
     * Starts true and is cleared on the first addToDownlaod call of this adapter, so
     * stopAllDownload runs at most once per adapter instance.
     */
    private boolean mIsFirstResourceDownload = true;
    private GridPlayResourceToTvListener mPlayResourceToTvListener;

    /**
     * Built once in the constructor and reused for every thumbnail; the same default icon is shown
     * while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions imageOptions;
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

    /**
     * Implemented by the host to receive a non-text resource when a TV is connected; the adapter
     * calls it directly from the click handler.
     */
    public interface GridPlayResourceToTvListener {
        void playResourceToTv(ActiveResource activeResource);
    }

    public ActiveSharedGridViewAdapter(Context context) {
        super(context);
        mAppContext = context.getApplicationContext();
        // The download manager is fetched with the application context and shared by every cell's
        // status lookup and every click.
        downloadManager = DownloadService.getDownloadManager(mAppContext);

        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.icon_share_default).showImageForEmptyUri(R.drawable.icon_share_default)
                .showImageOnFail(R.drawable.icon_share_default).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Status words are resolved once here rather than on every bind.
        mDownloadStatusDownload = context.getResources().getString(R.string.download_status_download_txt);
        mDownloadStatusWaiting = context.getResources().getString(R.string.download_status_waiting_txt);
        mDownloadStatusPause = context.getResources().getString(R.string.download_status_pause_txt);
        mDownloadStatusResume = context.getResources().getString(R.string.download_status_resume_txt);
        mDownloadStatusInstall = context.getResources().getString(R.string.download_status_install_txt);
        mDownloadStatusInstalling = context.getResources().getString(R.string.download_status_installing_txt);
        mDownloadStatusOpen = context.getResources().getString(R.string.download_status_open_txt);
        mDownloadStatusRetry = context.getResources().getString(R.string.download_status_retry_txt);
        mDownloadStatusUpdate = "更新";

        mStatusPlayToTv = "电视端打开";
    }

    @Override
    public View bindView(final CommenData data, View convertView, ViewGroup parent) {

        // Every item in this adapter is cast to ActiveResource, so the list must hold only that
        // subtype of CommenData.
        final ActiveResource activeResource = (ActiveResource) data;
        ViewHolder viewHolder = null;

        // A recycled cell keeps its ViewHolder in the view tag, so findViewById runs only when a
        // cell is first inflated.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.adapter_active_shared_gridview_layout, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindData(activeResource, viewHolder);

        // The listener is set again on every bind because a recycled cell now shows a different
        // resource; without this a tap would act on the item it showed before.
        viewHolder.resourceImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The TV connection is read at tap time, not bind time, so a tap follows the
                // current setting even if the labels were bound before it changed.
                if (ZYPreference.getInstance(mCtx).getConnectedTv()
                        && activeResource.getResourceType() != ResourceType.TEXT) {
                    mPlayResourceToTvListener.playResourceToTv(activeResource);
                } else {
                    openResourceFile(activeResource);
                }
            }
        });

        return convertView;
    }

    private void bindData(ActiveResource resourceData, ViewHolder viewHolder) {

        // Reset on each bind because a recycled cell may come from an earlier state.
        viewHolder.resourceImgLayout.setVisibility(View.VISIBLE);

        viewHolder.resourceName.setText(resourceData.getFileName());

        viewHolder.resourceType.setText(resourceData.getResourceTypeName());

        viewHolder.resourceLabel.setText(resourceData.getLabel());

        viewHolder.resourceComment.setText(resourceData.getComment());

        // A fixed size query is appended to the preview URL so a smaller image is requested for
        // the grid cell.
        ImageLoader.getInstance().displayImage(resourceData.getFilePreview() + "?imageView2/0/w/250/h/180", viewHolder.resourceImg, imageOptions);

        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());
        // For the literal type name "[未知]" the type and status views become INVISIBLE, which keeps
        // their space so the cell layout does not shift.
        if ("[未知]".equals(resourceData.getResourceTypeName())) {
            viewHolder.resourceType.setVisibility(View.INVISIBLE);
            viewHolder.installedStatus.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.resourceType.setVisibility(View.VISIBLE);
            viewHolder.installedStatus.setVisibility(View.VISIBLE);
        }

        // The length check keeps the percentage below from dividing by zero and treats a record
        // with no known length as not started.
        if (downloadInfo != null && downloadInfo.getFileLength() > 0) {
            if (downloadInfo.getProgress() == downloadInfo.getFileLength()) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
            // Percent is progress times 100 over length, e.g. 512 of 2048 bytes gives 25; the bar
            // hides once progress equals length.
            viewHolder.progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
        } else {
            // Reset explicitly so a recycled cell does not keep the previous item's bar.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);
        }

        notifyResourceStatus(viewHolder.installedStatus, resourceData);
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.resourceName = (TextView) convertView.findViewById(R.id.resource_name);
        viewHolder.resourceType = (TextView) convertView.findViewById(R.id.resource_type);
        viewHolder.resourceImg = (ImageView) convertView.findViewById(R.id.resource_img);
        viewHolder.progressBar = (PercentProgressBar) convertView.findViewById(R.id.ppb_bar);
        viewHolder.installedStatus = (TextView) convertView.findViewById(R.id.download_status);
        viewHolder.resourceLabel = (TextView) convertView.findViewById(R.id.resource_label);
        viewHolder.resourceComment = (TextView) convertView.findViewById(R.id.resource_comment);
        viewHolder.resourceImgLayout = (RelativeLayout) convertView.findViewById(R.id.resource_img_layout);

        return viewHolder;
    }

    /**
     * Holds the views of one inflated cell so binding does not search the layout again.
     */
    public class ViewHolder {
        public TextView resourceName;
        public TextView resourceType;
        public ImageView resourceImg;
        public PercentProgressBar progressBar;
        public TextView installedStatus;
        public TextView resourceLabel;
        public TextView resourceComment;
        public RelativeLayout resourceImgLayout;
    }


    /**
     * Takes the address from its last slash onward, slash included: an address ending in
     * "/x/a.apk" gives "/a.apk", which is joined straight onto the download directories. With no
     * slash the resource's own file name is used.
     */
    private String getFileName(ActiveResource activeResource) {
        String fileName = null;
        int lastPosition = activeResource.getAddress().lastIndexOf("/");
        if (lastPosition != -1) {
            fileName = activeResource.getAddress().substring(lastPosition);
        } else {
            fileName = activeResource.getFileName();
        }
        return fileName;
    }

    /**
     * Must be set before any tap while a TV is connected on a non-text item, because the click
     * handler calls this listener without checking it.
     */
    public void setPlayResourceToTvListener(GridPlayResourceToTvListener listener) {
        mPlayResourceToTvListener = listener;
    }


    private void notifyResourceStatus(TextView currentView, ActiveResource resourceData) {
        // With a TV connected every item shows the play-to-TV word, whatever its type or download
        // state.
        if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
            currentView.setText(mStatusPlayToTv);
        } else {
            // Set first so any path below that sets nothing, such as the switch default, leaves
            // the download word.
            currentView.setText(mDownloadStatusDownload);

            String filePath = DOWNLOAD_SUCCESS_PATH + getFileName(resourceData);
            DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());

            // Precedence: web links, then installed apps, then a finished file on disk, then the
            // download record's state. Example: an installed app at version 3 whose resource is
            // version 5 shows the install word if the file exists, otherwise the update word.
            if (resourceData.getResourceType() == ResourceType.WEB) {
                currentView.setText(mDownloadStatusOpen);
            } else if (resourceData.getResourceType() == ResourceType.APP
                    && DeviceUtil.checkApkInstall(mCtx, resourceData.getAppPackage())) {
                if (DeviceUtil.getVersionCodeByPackage(mCtx, resourceData.getAppPackage()) < resourceData.getVersionCode()) {
                    if (FileUtil.isFileExist(filePath)) {
                        currentView.setText(mDownloadStatusInstall);
                    } else {
                        currentView.setText(mDownloadStatusUpdate);
                    }
                } else {
                    currentView.setText(mDownloadStatusOpen);
                }
            } else if (FileUtil.isFileExist(filePath)) {
                if (resourceData.getResourceType() == ResourceType.APP) {
                    currentView.setText(mDownloadStatusInstall);
                } else {
                    currentView.setText(mDownloadStatusOpen);
                }
            } else {
                // No record and no file means the item was never queued, so the download word
                // stays.
                if (downloadInfo == null) {
                    currentView.setText(mDownloadStatusDownload);
                } else {
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case WAITING:
                            currentView.setText(mDownloadStatusWaiting);
                            break;
                        // STARTED and LOADING both show the pause word, since a tap in these
                        // states stops the download.
                        case STARTED:
                            currentView.setText(mDownloadStatusPause);
                            break;
                        case LOADING:
                            currentView.setText(mDownloadStatusPause);
                            break;
                        case CANCELLED:
                            currentView.setText(mDownloadStatusResume);
                            break;
                        // SUCCESS shows open or install only when the file is found at the
                        // finished path; otherwise the download word is shown.
                        case SUCCESS:
                            if (FileUtil.isFileExist(filePath)) {
                                if (resourceData.getResourceType() == ResourceType.APP) {
                                    currentView.setText(mDownloadStatusInstall);
                                } else {
                                    currentView.setText(mDownloadStatusOpen);
                                }
                            } else {
                                currentView.setText(mDownloadStatusDownload);
                            }
                            break;
                        case FAILURE:
                            currentView.setText(mDownloadStatusRetry);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void openResourceFile(ActiveResource resourceData) {

        // On a limited device, app, audio and video items only show a toast, before any download
        // or launch is tried.
        if (IS_LIMIT_DEVICE
                && (resourceData.getResourceType() == ResourceType.APP
                || resourceData.getResourceType() == ResourceType.AUDO
                || resourceData.getResourceType() == ResourceType.VIDEO)) {
            showToastMsg(mCtx.getString(R.string.limit_device_resouce_option_text));
        } else {

            // The lookup comes before the branches because the later branches depend on whether a
            // record exists and on its state.
            DownloadInfo clickDownloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());
            final ResourceType resourceType = resourceData.getResourceType();
            final String filePath = DOWNLOAD_SUCCESS_PATH + getFileName(resourceData);

            if (resourceType == ResourceType.WEB) {
                Intent intent = new Intent(mCtx, WebActivity.class);
                intent.putExtra("key_web_url", resourceData.getTrdpartyURL());
                mCtx.startActivity(intent);
            } else if (resourceType == ResourceType.APP && DeviceUtil.checkApkInstall(mCtx, resourceData.getAppPackage())
                    && (DeviceUtil.getVersionCodeByPackage(mCtx, resourceData.getAppPackage()) >= resourceData.getVersionCode())) {
                DeviceUtil.launchApp(mCtx, resourceData.getAppPackage());
            } else if (FileUtil.isFileExist(filePath)) {
                Intent intent = new Intent();
                switch (resourceType) {
                    case IMG_JPG:
                    case IMG_GIF:
                    case IMG_PNG:
                        // Image viewers get the path under "filePath", while video and audio
                        // players get "path" plus "name"; the keys must match what each activity
                        // reads.
                        intent.putExtra("filePath", filePath);
                        intent.putExtra("originalUrl", resourceData.getAddress());
                        intent.setClass(mCtx, PhotoPlayAct.class);
                        mCtx.startActivity(intent);
                        break;
                    case VIDEO:
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl", resourceData.getAddress());
                        intent.putExtra("name", resourceData.getFileName());
                        intent.setClass(mCtx, VideoPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    case AUDO:
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl", resourceData.getAddress());
                        intent.putExtra("name", resourceData.getFileName());
                        intent.setClass(mCtx, MusicPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    case APP:
                        // The package file is checked before installing; a bad file is deleted and
                        // the list refreshed so its cell goes back to the download word.
                        if (FileUtil.checkPackageAvailble(mCtx, filePath)) {
                        /* 将要安装的软件包存到静态变量中 */
                            if (!PackageChangeReceiver.installPackageFilePathMap.containsKey(resourceData.getAppPackage())) {
                                PackageChangeReceiver.installPackageFilePathMap.put(resourceData.getAppPackage(), filePath);
                            }
                            // The new-task flag lets the installer start from the adapter's
                            // context, which may not be an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);

                            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");

                            mCtx.startActivity(intent);
                        } else {
                            showToastMsg("文件损坏，请重新下载");
                            new File(filePath).delete();
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }

            } else if (clickDownloadInfo == null) {
                addToDownlaod(resourceData);
            } else {
                HttpHandler.State state = clickDownloadInfo.getState();
                // A tap toggles the download: active states stop it, while cancelled, failed or
                // succeeded records without a finished file are resumed with ResourceManager's
                // callback.
                switch (state) {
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
                            downloadManager.resumeDownload(clickDownloadInfo, ResourceManager.getInstance(mCtx).getDownloadRequestCallBack());
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void addToDownlaod(ActiveResource activeResource) {
        /* 首次下载资源时先停止其他所有下载 */
        if (mIsFirstResourceDownload) {
            try {
                downloadManager.stopAllDownload();
            } catch (DbException e) {
                e.printStackTrace();
            }
            mIsFirstResourceDownload = false;
        }

        // New downloads go under DOWNLOAD_PATH, while status and open checks look under
        // DOWNLOAD_SUCCESS_PATH, so a file counts as finished only once it is found at the latter.
        String fileSavePath = DOWNLOAD_PATH + getFileName(activeResource);

        try {
            // A null callback is passed here; the block below attaches ResourceManager's callback
            // to the new record's handler instead.
            downloadManager.addNewDownload(activeResource.getAddress(), activeResource.getFileName(), fileSavePath,
                    true, false, null);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }

        // The record is looked up again by address because addNewDownload returns nothing; the
        // base callback is set only when the handler wraps a ManagerCallBack that has none, so
        // this download reports to the same callback that resumeDownload is given in
        // openResourceFile.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof ManagerCallBack) {
                    ManagerCallBack managerCallBack = (ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(ResourceManager.getInstance(mCtx)
                                .getDownloadRequestCallBack());
                    }
                }
            }
        }
    }
}
