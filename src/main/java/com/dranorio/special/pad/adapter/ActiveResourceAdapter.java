/*
 * Binds theme resource rows for a list and turns row clicks into actions. bindView recycles rows
 * through ViewHolder and calls bindData, which draws the name, type, preview and download progress
 * and then calls notifyResourceStatus to set the action label. On a click, the resource goes to
 * the listener from setPlayResourceToTvListener when a TV is connected, and to openResourceFile
 * otherwise. openResourceFile opens web pages, launches or installs apps, plays downloaded media,
 * or starts, pauses and resumes downloads, sending new ones through addToDownlaod. The label and
 * the click follow the same order of checks, built on getFileName and the DownloadManager record
 * keyed by the resource address.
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
import com.dranorio.special.busybox.download.DownloadManager.ManagerCallBack;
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
import com.dranorio.special.pad.data.bean.ActiveResource.ResourceType;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.PercentProgressBar;

import java.io.File;

/**
 * 专题资源适配器
 */
public class ActiveResourceAdapter extends AbsCommenAdapter<CommenData> {

    /**
     * Row layout inflated for new rows; the two-argument constructor supplies the default layout.
     */
    private int resLayout;
    /**
     * Theme this list belongs to; it is cached with ResourceManager whenever a click starts,
     * pauses or resumes a download.
     */
    private String themeId;
    /**
     * Built once in the constructor and reused for every preview load.
     */
    private DisplayImageOptions imageOptions;
    private Context mAppContext = null;
    private DownloadManager downloadManager = null;
    /**
     * Per adapter instance: the first download started here stops all other downloads, after which
     * this is false and later downloads leave the others running.
     */
    private boolean mIsFirstResourceDownload = true;

    /**
     * Labels read once from resources in the constructor; notifyResourceStatus picks one of them
     * per row.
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

    private Dialog shareAPKDialog;

    // 播放到电视
    private PlayResourceToTvListener mPlayResourceToTvListener;

    public ActiveResourceAdapter(Context ctx, int resLayout, String themeId) {
        super(ctx);
        this.themeId = themeId;
        this.resLayout = resLayout;
        this.mAppContext = ctx.getApplicationContext();
        downloadManager = DownloadService.getDownloadManager(mAppContext);
        // Previews are cached in memory and on disk and decoded as RGB_565, which drops alpha and
        // uses two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                        // 加载前不重置view
                .cacheInMemory(true)
                        // 是否允许缓存到内存
                .cacheOnDisk(true)
                        // 是否允许缓存到磁盘
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        // 允许缩放图片到ImageView的宽高
                .showImageOnLoading(R.drawable.res_default)
                        // 在加载的时候显示默认图片
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
        mDownloadStatusDownload = ctx.getResources().getString(R.string.download_status_download_txt);
        mDownloadStatusWaiting = ctx.getResources().getString(R.string.download_status_waiting_txt);
        mDownloadStatusPause = ctx.getResources().getString(R.string.download_status_pause_txt);
        mDownloadStatusResume = ctx.getResources().getString(R.string.download_status_resume_txt);
        mDownloadStatusInstall = ctx.getResources().getString(R.string.download_status_install_txt);
        mDownloadStatusInstalling = ctx.getResources().getString(R.string.download_status_installing_txt);
        mDownloadStatusOpen = ctx.getResources().getString(R.string.download_status_open_txt);
        mDownloadStatusRetry = ctx.getResources().getString(R.string.download_status_retry_txt);
        // The update and play-to-TV labels are fixed strings, not resources.
        mDownloadStatusUpdate = "更新";
        mStatusPlayToTv = "电视端打开";
    }

    /**
     * Convenience constructor that uses the default row layout.
     */
    public ActiveResourceAdapter(Context ctx, String themeId) {
        this(ctx, R.layout.adapter_activeresource_adapter_layout, themeId);
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates resLayout and stores a new
     * ViewHolder as the view's tag, so child lookups run once per row view. The click listener is
     * replaced on every bind so it captures the resource now shown, and the TV-connection
     * preference is read when the click happens, not at bind time.
     */
    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parentView) {
        final ActiveResource activeResource = (ActiveResource) data;
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mCtx, resLayout, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(activeResource, holder);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setPlayResourceToTvListener to have been called, because the listener
                // is used here directly.
                if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
                    mPlayResourceToTvListener.playResourceToTv(activeResource);
                } else {
                    openResourceFile(activeResource);
                }
            }
        });
        return convertView;
    }

    private void bindData(final ActiveResource resourceData, ViewHolder holder) {
        // Hidden on every bind because a recycled row may still show the previous resource's
        // progress.
        holder.progressBar.setVisibility(View.GONE);
        holder.resourceName.setText(resourceData.getFileName());
        holder.resourceType.setText(resourceData.getResourceTypeName());
        // A share status of "3" shows a fixed course icon and hides the content container instead
        // of loading a preview.
        if ("3".equals(resourceData.getShareStatus())) {
            holder.resourceImg.setImageResource(R.drawable.example_course_icon);
            holder.contentContainer.setVisibility(View.GONE);
        } else {
            holder.contentContainer.setVisibility(View.VISIBLE);
            // Appends a fixed query string to the preview URL before loading it.
            ImageLoader.getInstance().displayImage(resourceData.getFilePreview() + "?imageView2/0/w/250/h/180", holder.resourceImg, imageOptions);
        }

        // 更新状态
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());
        // The length check guards the division below; with no record, or with a zero length, the
        // bar is hidden and reset to zero.
        if (downloadInfo != null && downloadInfo.getFileLength() > 0) {
            // The bar stays visible only while the downloaded amount is below the file length.
            if (downloadInfo != null && downloadInfo.getProgress() == downloadInfo.getFileLength()) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // The percentage is progress times 100 divided by length, computed before the int
            // cast; 3,145,728 of 12,582,912 bytes gives 25.
            holder.progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        }
        notifyResourceStatus(holder.installedStatus, resourceData);

    }

    /**
     * Looks up each child view once per inflated row.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.resourceName = (TextView) convertView.findViewById(R.id.resource_name);
        holder.resourceType = (TextView) convertView.findViewById(R.id.resource_type);
        holder.resourceImg = (ImageView) convertView.findViewById(R.id.resource_img);
        holder.progressBar = (PercentProgressBar) convertView.findViewById(R.id.ppb_bar);

        holder.installedStatus = (TextView) convertView.findViewById(R.id.download_status);
        holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
        return holder;
    }

    /**
     * Holds a row's child views so recycled rows skip the lookups.
     */
    public class ViewHolder {
        public TextView resourceName;//资源名称
        public TextView resourceType;//资源类型名称
        public ImageView resourceImg;//资源预览图
        public PercentProgressBar progressBar;
        public TextView installedStatus;//安装显示或下载文字
        public LinearLayout contentContainer;
    }

    private String getFileName(ActiveResource activeResource) {
        // 取地址最后一个"/"起的部分作为文件名
        String fileName;
        int i = activeResource.getAddress().lastIndexOf("/");
        if (i != -1) {
            fileName = activeResource.getAddress().substring(i);
        } else {
            fileName = activeResource.getFileName();
        }
        return fileName;
    }

    /**
     * Must be called before rows are clicked while a TV is connected.
     */
    public void setPlayResourceToTvListener(PlayResourceToTvListener listener) {
        mPlayResourceToTvListener = listener;
    }

    /**
     * @Description: 资源文件状态展现
     */
    private void notifyResourceStatus(TextView holderDownloadBtn, ActiveResource resourceData) {
        // Checks run in a fixed priority: TV connection, web resource, installed app, downloaded
        // file, then the download record's state. Each label names the action a click will take in
        // openResourceFile.
        if (ZYPreference.getInstance(mCtx).getConnectedTv()) {
            holderDownloadBtn.setText(mStatusPlayToTv);
        } else {
            // 设置默认状态为下载
            holderDownloadBtn.setText(mDownloadStatusDownload);

            // Readiness is judged under DOWNLOAD_SUCCESS_PATH, while addToDownlaod writes to
            // DOWNLOAD_PATH, so a finished transfer counts only once its file is found under the
            // former.
            String filePath = Constant.DOWNLOAD_SUCCESS_PATH + getFileName(resourceData);
            DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());
            if (resourceData.getResourceType() == ResourceType.WEB) {
                holderDownloadBtn.setText(mDownloadStatusOpen);
            } else if (resourceData.getResourceType() == ResourceType.APP && DeviceUtil.checkApkInstall(mCtx, resourceData.getAppPackage())) {
                if (DeviceUtil.getVersionCodeByPackage(mCtx, resourceData.getAppPackage()) < resourceData.getVersionCode()) {
                    if (FileUtil.isFileExist(filePath)) {
                        holderDownloadBtn.setText(mDownloadStatusInstall);
                    } else {
                        holderDownloadBtn.setText(mDownloadStatusUpdate);
                    }
                } else {
                    holderDownloadBtn.setText(mDownloadStatusOpen);
                }
            } else if (FileUtil.isFileExist(filePath)) {
                if (resourceData.getResourceType() == ResourceType.APP) {
                    holderDownloadBtn.setText(mDownloadStatusInstall);
                } else {
                    holderDownloadBtn.setText(mDownloadStatusOpen);
                }
            } else {//下载
                if (downloadInfo == null) {
                    holderDownloadBtn.setText(mDownloadStatusDownload);
                } else {
                    // During an active transfer the label offers Pause, which is what a click then
                    // does.
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case WAITING:
                            holderDownloadBtn.setText(mDownloadStatusWaiting);
                            break;
                        case STARTED:
                            holderDownloadBtn.setText(mDownloadStatusPause);
                            break;
                        case LOADING:
                            holderDownloadBtn.setText(mDownloadStatusPause);
                            break;
                        case CANCELLED:
                            holderDownloadBtn.setText(mDownloadStatusResume);
                            break;
                        // If the state is SUCCESS but the file is gone, the label falls back to
                        // Download, and a click resumes the download.
                        case SUCCESS:
                            if (FileUtil.isFileExist(filePath)) {
                                if (resourceData.getResourceType() == ResourceType.APP) {
                                    holderDownloadBtn.setText(mDownloadStatusInstall);
                                } else {
                                    holderDownloadBtn.setText(mDownloadStatusOpen);
                                }
                            } else {
                                holderDownloadBtn.setText(mDownloadStatusDownload);
                            }
                            break;
                        case FAILURE:
                            holderDownloadBtn.setText(mDownloadStatusRetry);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * @Description: 资源文件安装或打开
     */
    private void openResourceFile(ActiveResource activeResource) {
        // On limited devices every click only shows a toast.
        if (Constant.IS_LIMIT_DEVICE) {
            showToastMsg(mCtx.getString(R.string.limit_device_resouce_option_text));
        } else {
            // Looked up before branching; only the final download branch uses it.
            DownloadInfo clickDownloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());

            ActiveResource.ResourceType resourceType = activeResource.getResourceType();

            String filePath = Constant.DOWNLOAD_SUCCESS_PATH + getFileName(activeResource);

            // Web resources open in WebActivity with the third-party URL, with no download.
            if (resourceType == ResourceType.WEB) {
                // 第三方网站地址
                Intent intent = new Intent(mCtx, WebActivity.class);
                intent.putExtra("key_web_url", activeResource.getTrdpartyURL());
                mCtx.startActivity(intent);
            } else if (resourceType == ResourceType.APP && DeviceUtil.checkApkInstall(mCtx, activeResource.getAppPackage()) && (DeviceUtil.getVersionCodeByPackage(mCtx, activeResource.getAppPackage()) >= activeResource.getVersionCode())) {
                // 已安装打开应用
                DeviceUtil.launchApp(mCtx, activeResource.getAppPackage());
            } else if (FileUtil.isFileExist(filePath)) {
                // 文件存在
                Intent intent = new Intent();
                // Images, video and audio open in the app's own viewers with the local path and
                // the original URL; types without a case do nothing.
                switch (resourceType) {
                    case IMG_JPG:
                    case IMG_PNG:
                    case IMG_GIF: {
                        intent.putExtra("filePath", filePath);
                        intent.putExtra("originalUrl", activeResource.getAddress());
                        intent.setClass(mCtx, PhotoPlayAct.class);
                        mCtx.startActivity(intent);
                        break;
                    }
                    case VIDEO: {
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl", activeResource.getAddress());
                        intent.putExtra("name", activeResource.getFileName());
                        intent.setClass(mCtx, VideoPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    }
                    case AUDO: {
                        intent.putExtra("path", filePath);
                        intent.putExtra("originalUrl", activeResource.getAddress());
                        intent.putExtra("name", activeResource.getFileName());
                        intent.setClass(mCtx, MusicPlayActivity.class);
                        mCtx.startActivity(intent);
                        break;
                    }
                    case APP: {
                        // A package that fails this check is deleted and the list refreshed, so
                        // its row falls back to the Download label.
                        if (FileUtil.checkPackageAvailble(mCtx, filePath)) {
                            // The map is a static field of PackageChangeReceiver keyed by package
                            // name; an existing entry is kept and not overwritten.
                            if (!PackageChangeReceiver.installPackageFilePathMap.containsKey(activeResource.getAppPackage())) {
                                // 记录待安装包对应的文件路径
                                PackageChangeReceiver.installPackageFilePathMap.put(activeResource.getAppPackage(), filePath);
                            }
                            // NEW_TASK lets the installer start even when mCtx is not an Activity
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + filePath),
                                    "application/vnd.android.package-archive");
                            mCtx.startActivity(intent);
                        } else {
                            showToastMsg("文件损坏，请重新下载");
                            new File(filePath).delete();
                            // Refreshes every row so the deleted file's row recomputes its label.
                            notifyDataSetChanged();
                        }
                    }
                    default:
                        break;
                }
            } else {
                // 缓存themeId
                ResourceManager.getInstance(mCtx).cachePositiveDownloadThemeId(themeId);
                // 文件不存在：无下载记录则新建下载，否则暂停或继续下载
                if (clickDownloadInfo == null) {
                    // There is no record for this address yet, so a new download is started.
                    addToDownlaod(activeResource);
                } else {
                    HttpHandler.State state = clickDownloadInfo.getState();
                    // Clicking an active download pauses it, and clicking a cancelled or failed
                    // one resumes it, as does a SUCCESS one whose file is missing.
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
                    }
                }
            }
        }
    }

    /**
     * @Description: 下载资源文件
     */
    private void addToDownlaod(ActiveResource activeResource) {
        // 判断SD卡剩余空间是否足够资源下载
        long fileSize = Long.parseLong(activeResource.getFileSize()) / (1024 << 10);
        // getFileSize() is taken as bytes and divided by 1024 << 10, which is 1,048,576, giving
        // whole megabytes. Another 50 are added as margin, so 209,715,200 bytes becomes 200 and
        // needs 250. A non-numeric size throws NumberFormatException.
        long needSize = fileSize + 50;
        long avaliableSdCarsSize = DeviceUtil.getAvaliableSdCarsSize();
        // The comparison treats the reported free space as megabytes as well.
        if (needSize > avaliableSdCarsSize) {
            showToastMsg("磁盘空间不足，请清理资源后重试");
        } else {
            // 第一次下载资源暂停所有其他下载任务
            if (mIsFirstResourceDownload) {
                // Runs before the new download is added, so it stops only the earlier tasks.
                try {
                    downloadManager.stopAllDownload();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Cleared even if stopping failed, so the stop is attempted once per adapter.
                mIsFirstResourceDownload = false;
            }
            // Downloads are written under DOWNLOAD_PATH, not the DOWNLOAD_SUCCESS_PATH location
            // checked for readiness.
            String target = Constant.DOWNLOAD_PATH + getFileName(activeResource);
            try {
                // Added with a null callback; the lookup below attaches ResourceManager's callback
                // afterwards.
                downloadManager.addNewDownload(activeResource.getAddress(), activeResource.getFileName(), target,
                        true, false, null);
    
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(
                    activeResource.getAddress());
            // Only a ManagerCallBack wrapper that has no base callback receives one, so an
            // existing base callback is kept.
            if (downloadInfo != null) {
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack<File> callback = handler.getRequestCallBack();
                    if (callback instanceof ManagerCallBack) {
                        ManagerCallBack requestCallBack = (ManagerCallBack) callback;
                        if (requestCallBack.getBaseCallBack() == null) {
                            requestCallBack.setBaseCallBack(ResourceManager.getInstance(mCtx).getDownloadRequestCallBack());
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclassed by callers to send a resource to the connected TV instead of opening it locally.
     */
    public static abstract class PlayResourceToTvListener {
        public abstract void playResourceToTv(ActiveResource fileResource);
    }
}
