/*
 * Builds list rows for themes that have updatable resources. Each row shows the theme's class
 * picture, its name, a count of updatable resources and an update button. bindView recycles rows
 * through a Holder kept in the view tag, and bindData fills that Holder from the ThemeResource.
 * Pressing the button shows a short toast with the displayed file name. The resource manager and
 * callback arrive through setDownloadManager and are kept in fields.
 */
package com.dranorio.special.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.ResourceManagerActivity;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Theme;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.ThemeResource;
import com.dranorio.special.pad.util.ImageLoadUtil;

/**
 * 更新资源列表页功能
 */
public class ThemeUpdateAdapter extends AbsCommenAdapter<ThemeResource> implements ThemeDownloadAdapterInterface {


    // 下载管理器
    private ResourceManager resourceManager;

    // 事件回调
    private ResourceManagerActivity.ResourceInterface callBack;

    public ThemeUpdateAdapter(Context context) {
        super(context);
    }

    /**
     * Called by the hosting screen to hand over the resource manager and the event callback; this
     * class only stores them.
     */
    @Override
    public void setDownloadManager(ResourceManager resourceManager, ResourceManagerActivity.ResourceInterface callBack) {
        this.callBack = callBack;
        this.resourceManager = resourceManager;
    }

    @SuppressLint("InflateParams")
    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder;
        final ThemeResource themeResource = (ThemeResource) data;
        // A fresh row is inflated and its four child views are looked up once, then cached in the
        // tag. A recycled row reuses that Holder, so its views still show the previous item's
        // values until bindData overwrites them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_resource_update, null);
            holder = new Holder();
            holder.imgView = (ImageView) convertView.findViewById(R.id.iv_item_res_img);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_item_res_filename);
            holder.countUpdateView = (TextView) convertView.findViewById(R.id.tv_item_res_update);
            holder.btUpdate = (Button) convertView.findViewById(R.id.bt_item_res_update);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        bindData(themeResource, holder);

        final Holder finalHolder = holder;
        // The listener is replaced on every bind and reads the name text only when clicked, so the
        // toast names whichever theme the row shows at that moment.
        holder.btUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(mCtx, "点击了：更新" + finalHolder.fileNameView.getText(), Toast.LENGTH_SHORT).show();
            }
        });

        return convertView;
    }

    private void bindData(ThemeResource bean, Holder holder) {
        Theme clsTheme = bean.getClassTheme();

        // Picture and name are set only when a class theme exists; on a recycled row with no theme
        // they keep the earlier item's values. An empty pictrueClass reaches the loader as an
        // empty string, with R.drawable.res_default as the third argument.
        if (null != clsTheme) {
            String imageUrl = "";
            if (!TextUtils.isEmpty(clsTheme.pictrueClass)) {
                imageUrl = clsTheme.pictrueClass;
            }
            ImageLoadUtil.getInstance().load(imageUrl, holder.imgView, R.drawable.res_default);

            holder.fileNameView.setText(clsTheme.name);
        }
        // The count is always written: a list of 3 gives "3个可更新资源". getUpdateResourceList must not
        // return null, since size() is called on it.
        holder.countUpdateView.setText(bean.getUpdateResourceList().size() + "个可更新资源");
    }

    private class Holder {
        ImageView imgView;// 资源文件首帧
        TextView fileNameView;// 资源文件名
        TextView countUpdateView;// 可更新资源显示编号
        Button btUpdate;// 更新二级按钮
    }
}
