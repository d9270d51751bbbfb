/*
 * Uses the same extra keys as the photo picker intent, but the explicit target is
 * VideoPickerActivity, so one set of keys configures either picker. Each setter stores one extra,
 * and calling it again overwrites the earlier value.
 */
package com.dranorio.special.pad.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.dranorio.special.pad.photopicker.ImageConfig;
import com.dranorio.special.pad.photopicker.SelectModel;
import com.dranorio.special.pad.photopicker.VideoPickerActivity;

import java.util.ArrayList;

public class VideoPickerIntent extends Intent {

    public VideoPickerIntent(Context context) {
        super(context, VideoPickerActivity.class);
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
     * 设置最多选择的视频数
     *
     * @param max
     */
    public void setMaxTotal(int max) {
        putExtra("max_select_count", max);
    }

    /**
     * 设置视频的选择模式。
     * 多选或者是单选
     *
     * @param model
     */
    public void setSelectModel(SelectModel model) {
        // Parses the mode's string form into an int, so a non-numeric toString makes this throw
        // NumberFormatException.
        putExtra("select_count_mode", Integer.parseInt(model.toString()));
    }

    /**
     * 默认选择的数据集
     *
     * @param videoPathis
     */
    public void setSelectedPaths(ArrayList<String> videoPathis) {
        putStringArrayListExtra("default_result", videoPathis);
    }

    /**
     * 设置视频配置
     */
    public void setImageConfig(ImageConfig videoConfig) {
        // The video options travel as an ImageConfig under the same image_config key that the
        // photo picker uses.
        putExtra("image_config", videoConfig);
    }
}
