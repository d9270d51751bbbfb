/*
 * Builds an explicit Intent that starts PhotoPickerActivity and carries the picker options as
 * extras under fixed string keys, which the activity must read back under the same names. Each
 * setter writes one extra. Calling a setter again overwrites its earlier value, and an option that
 * is never set is simply absent from the intent.
 */
package com.dranorio.special.pad.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.dranorio.special.pad.photopicker.ImageConfig;
import com.dranorio.special.pad.photopicker.PhotoPickerActivity;
import com.dranorio.special.pad.photopicker.SelectModel;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }


    /**
     * 设置是否显示拍照按钮
     *
     * @param showCarema
     */
    public void setShowCarema(boolean showCarema) {
        putExtra("show_camera", showCarema);
    }

    /**
     * 设置最多选择的照片数
     *
     * @param max
     */
    public void setMaxTotal(int max) {
        putExtra("max_select_count", max);
    }

    /**
     * 设置照片的选择模式。
     * 多选或者是单选
     *
     * @param model
     */
    public void setSelectModel(SelectModel model) {
        // The extra is an int parsed from the mode's string form, so SelectModel.toString must
        // yield a numeric string or parseInt throws NumberFormatException.
        putExtra("select_count_mode", Integer.parseInt(model.toString()));
    }

    /**
     * 默认选择的数据集
     *
     * @param imagePathis
     */
    public void setSelectedPaths(ArrayList<String> imagePathis) {
        putStringArrayListExtra("default_result", imagePathis);
    }

    /**
     * 设置图片配置
     *
     * @param imageConfig
     */
    public void setImageConfig(ImageConfig imageConfig) {
        putExtra("image_config", imageConfig);
    }
}
