/*
 * Shows AR resources as rows of a name, a thumbnail and a download progress bar, and opens a
 * tapped item in the image viewer with the addresses of the whole list. Each row is inflated once,
 * and its views are cached in a holder kept in the view tag. bindData loads the thumbnail through
 * Glide and reads the download record for the item's address from the shared download manager to
 * set the bar. A separate download path queues a resource and attaches a callback that redraws the
 * list on each download event. On success it moves the file into the finished-downloads folder,
 * where lookups by address-derived file name expect it.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.busybox.download.DownloadInfo;
import com.dranorio.special.busybox.download.DownloadManager;
import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.busybox.util.DeviceUtil;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.ZYAgentClass;
import com.dranorio.special.pad.activity.ImageActivity;
import com.dranorio.special.pad.activity.PhotoPlayAct;
import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.view.PercentProgressBar;

import java.io.File;
import java.util.ArrayList;

public class ArResourceListAdapter extends AbsCommenAdapter<CommenData> {

    /**
     * Application context, so that Glide requests and the download manager are tied to the
     * application rather than to the hosting screen.
     */
    private Context mAppContext = null;

    /**
     * Shared manager from the download service; bindData reads download records from it, and the
     * download methods add and resume entries through it.
     */
    private DownloadManager downloadManager = null;

    private DisplayImageOptions imageOptions;

    public ArResourceListAdapter(Context context) {
        super(context);
        mAppContext = context.getApplicationContext();
        downloadManager = DownloadService.getDownloadManager(mAppContext);
        imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.res_default)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        // Every item in the data set must be an ActiveResource; both this cast and the list cast
        // in the click handler fail otherwise.
        final ActiveResource activeResource = (ActiveResource) data;
        ViewHolder viewHolder;
        // A recycled row is reused when one is passed in, so the view lookups run only once per
        // inflated row.
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.ar_item, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(activeResource, viewHolder);
        // The listener is set again on every bind so that a recycled row captures the item it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every item's address so the viewer can page through the whole list,
                // with the tapped item's address passed as the starting path.
                ArrayList<String> urls = new ArrayList<String>();
                ArrayList<ActiveResource> activeResources = (ArrayList) getDataSet();
                for (ActiveResource resource : activeResources) {
                    urls.add(resource.getAddress());
                }
                Intent intent = new Intent();
                intent.putExtra("path", activeResource.getAddress());
                intent.putExtra("originalUrl", activeResource.getAddress());
                intent.putExtra("name", activeResource.getFileName());
                intent.putStringArrayListExtra("key_image_urls", urls);
                intent.setClass(mCtx, ImageActivity.class);
                mCtx.startActivity(intent);
                ZYAgentClass.onEvent(mCtx, "AR增强现实打开",activeResource.getFileName());
            }
        });
        return convertView;
    }

    private void bindData(final ActiveResource resourceData, final ViewHolder viewHolder) {
        // Hidden first so that a recycled row never shows a stale bar; the download check below
        // turns it back on only for an unfinished download.
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.resourceName.setText(resourceData.getFileName());
        String url_param = "?imageView2/1/w/400/h/400";
        // Requests the image with a resize query appended to the address; the custom target below
        // handles a failed load.
        Glide.with(mAppContext).load(resourceData.getAddress() + "?imageView2/0/w/480")
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_load_error)
                .into(new GlideDrawableImageViewTarget(viewHolder.resourceImg) {
                          @Override
                          public void onLoadFailed(Exception e, Drawable errorDrawable) {
                              // Lets the base target show the error drawable before the same
                              // request is issued again into the same image view.
                              super.onLoadFailed(e, errorDrawable);
                              Glide.with(mAppContext).load(resourceData.getAddress() + "?imageView2/0/w/480")
                                      .placeholder(R.drawable.image_loading)
                                      .error(R.drawable.image_load_error)
                                      .into(viewHolder.resourceImg);
                              Log.i("e", resourceData.getAddress() + "   ：  fail  " + e.getMessage());
                          }
                      }
                );
        // Looks up the record by the resource address, which is the key that downloads are added
        // under.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(resourceData.getAddress());
        // Requiring a positive length keeps the percentage below from dividing by zero while no
        // size is known.
        if (downloadInfo != null && downloadInfo.getFileLength() > 0) {
            // The bar stays visible only while progress is short of the full length.
            if (downloadInfo.getProgress() == downloadInfo.getFileLength()) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
            // Converts bytes to a whole percentage, e.g. 250 of 1000 bytes gives 250 * 100 / 1000
            // = 25.
            viewHolder.progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
        } else {
            // With no record or no known size, the bar is hidden and reset to zero so a recycled
            // row does not carry over another item's progress.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressBar.setProgress(0);
        }
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.resourceName = (TextView) convertView.findViewById(R.id.tv_arsc_name);
        viewHolder.resourceImg = (ImageView) convertView.findViewById(R.id.iv_ar_icon);
        viewHolder.progressBar = (PercentProgressBar) convertView.findViewById(R.id.ppb_bar_ar);
        return viewHolder;
    }

    /**
     * Chooses an action by resource type. For an app, it launches the app if the package is
     * installed; otherwise it installs a finished package file if one exists, resumes an existing
     * download record, or starts a new download. For images, it opens the finished file in the
     * photo player or starts a download. Other types do nothing.
     */
    private void openResourceFile(ActiveResource activeResource) {
        DownloadInfo clickDownloadInfo;
        clickDownloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
        ActiveResource.ResourceType resourceType = activeResource.getResourceType();
        // Finished files sit under the success folder with the name taken from the address, which
        // is where onSuccess moves them.
        String filePath = Constant.DOWNLOAD_SUCCESS_PATH + getFileName(activeResource);
        Intent intent = new Intent();
        switch (resourceType) {
            case APP:
                if (DeviceUtil.checkApkInstall(mCtx, activeResource.getAppPackage())) {
                    DeviceUtil.launchApp(mCtx, activeResource.getAppPackage());
                } else {
                    if (isFileExist(filePath)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // Opens the package file through a file URI with the package-archive MIME
                        // type, which hands it to the system installer.
                        intent.setDataAndType(Uri.parse("file://" + filePath),
                                "application/vnd.android.package-archive");
                        mCtx.startActivity(intent);
                    } else {
                        // An existing record is resumed with a fresh refresh callback; a database
                        // error is printed and the tap does nothing more.
                        if (clickDownloadInfo != null) {
                            try {
                                downloadManager.resumeDownload(clickDownloadInfo, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }else {
                            addToDownlaod(activeResource);
                        }
                    }
                }
                break;
            case IMG_JPG:
            case IMG_PNG:
            case IMG_GIF:
                if (isFileExist(filePath)) {
                    intent.putExtra("path", activeResource.getAddress());
                    intent.putExtra("originalUrl", activeResource.getAddress());
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("name", activeResource.getFileName());
                    intent.setClass(mCtx, PhotoPlayAct.class);
                    mCtx.startActivity(intent);
                    ZYAgentClass.onEvent(mCtx, "AR增强现实打开", activeResource.getFileName());
                } else {
                    addToDownlaod(activeResource);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Returns false instead of throwing when the path cannot form a File, such as a null path,
     * which the File constructor rejects.
     */
    private boolean isFileExist(String filePath) {
        boolean exitsFlag = false;
        File localFile = null;
        try {
            localFile = new File(filePath);
        } catch (Exception e) {
            return exitsFlag;
        }
        exitsFlag = localFile.exists();
        return exitsFlag;
    }

    /**
     * Logs the download event, stops all running downloads and then adds this one, saved under the
     * download folder with the address's file name. A database error is logged, and the method
     * still goes on to look up the record.
     */
    private void addToDownlaod(ActiveResource activeResource) {
        ZYAgentClass.onEvent(mCtx, "AR增强现实下载", activeResource.getFileName());
        String target = Constant.DOWNLOAD_PATH + getFileName(activeResource);
        try {
            downloadManager.stopAllDownload();
            downloadManager.addNewDownload(activeResource.getAddress(), activeResource.getFileName(), target, true, false, null);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        // If the new download's handler wraps the manager's callback and that callback has no
        // inner callback yet, a callback that redraws this list is attached. An existing inner
        // callback is kept, so repeated calls do not replace it.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfoByDownloadUrl(activeResource.getAddress());
        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadManager.ManagerCallBack) {
                    DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                    }
                }
            }
        }
    }

    /**
     * Takes the text after the last slash of the address, so a/b/pic.png gives pic.png; an address
     * with no slash falls back to the item's file name, and one ending in a slash gives an empty
     * name.
     */
    private String getFileName(ActiveResource activeResource) {
        int subIndex = activeResource.getAddress().lastIndexOf("/");
        return subIndex != -1 ? activeResource.getAddress().substring(subIndex + 1) : activeResource.getFileName();
    }

    public class ViewHolder {
        public TextView resourceName;
        public PercentProgressBar progressBar;
        public ImageView resourceImg;
    }

    /**
     * Redraws the whole list on every download event so that bindData rereads progress from the
     * download manager.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onStart() {
            Log.i("download", "onStart");
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
            Log.i("download", "onLoading   total   " + total + "    current    " + current);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Moves the finished file from the download folder into the success folder under the
            // same name, creating that folder first, so the lookup by address-derived name finds
            // it.
            File file = responseInfo.result.getAbsoluteFile();
            File newFileDir = new File(Constant.DOWNLOAD_SUCCESS_PATH);
            if (!newFileDir.exists()) {
                newFileDir.mkdirs();
            }
            file.renameTo(new File(Constant.DOWNLOAD_SUCCESS_PATH + file.getName()));
            refreshListItem();
            Log.i("download", "onSuccess   " + file.getAbsolutePath());
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
            Log.i("download", "onFailure   " + msg);
        }

        private void refreshListItem() {
            notifyDataSetChanged();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

}
