/*
 * Shows one image, which Glide loads from the "originalUrl" extra, with a close control and a
 * hidden share button whose handler checks the login state. Display options for Universal Image
 * Loader and the "filePath" extra are also read during setup. getLoacalBitmap is a static helper
 * that decodes a file path into a Bitmap, and clearActivityImpl recycles the bitmap field when it
 * holds a bitmap that has not been recycled.
 */
package com.dranorio.special.pad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.Teacher;
import com.dranorio.special.pad.framework.ZYActivity;
import com.dranorio.special.pad.util.CommonUtil;
import com.dranorio.special.pad.util.ZYPreference;
import com.dranorio.special.pad.view.CustomImageView;

import java.io.FileInputStream;
import java.io.IOException;

public class PhotoPlayAct extends ZYActivity {

    private CustomImageView close;
    private ImageView photo;
    private String filePath;
    private Bitmap bitmap;
    private DisplayImageOptions imageOptions;
    private String originalUrl;
    private ImageButton shareBtn;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.act_photo);
        initView();
    }

    private void initView() {
        // UIL图片显示配置
        imageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
                .cacheInMemory(true)
                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)
                        // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(R.drawable.res_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                        // 设置图片的解码类型
                .build(); // 创建配置过得DisplayImageOption对象

        close = (CustomImageView) findViewById(R.id.photo_close);
        photo = (ImageView) findViewById(R.id.photo_img);
        shareBtn = (ImageButton) findViewById(R.id.share_btn);
        shareBtn.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishZyActivity();
            }
        });
        Intent intent = getIntent();
        originalUrl = intent.getStringExtra("originalUrl");
        filePath = intent.getStringExtra("filePath");
       // Glide.with(this) ties the load to this activity's lifecycle, so the request is dropped
       // when the activity is destroyed.
       Glide.with(this).load(originalUrl).into(photo);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no teacher logged in it asks for a login; a teacher with no classes gets a
                // toast; in any other case nothing happens here.
                Teacher teacher = ZYPreference.getInstance(mCtx).getLoginTeacher();
                if (teacher == null) {
                    Toast.makeText(PhotoPlayAct.this, "请先登录", Toast.LENGTH_SHORT).show();
                    CommonUtil.showStaticPwdLoginDialog(PhotoPlayAct.this);
                } else if (teacher != null && teacher.getClasses().size() == 0) {
                    Toast.makeText(PhotoPlayAct.this, "您还没有所属班级，无法进行分享", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This returns null when the file is missing.
     */
    public static Bitmap getLoacalBitmap(String url) {
        // The stream is closed by try-with-resources; decodeStream also returns null when the data
        // cannot be decoded, so callers must check for null in both cases.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis);  // 把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void clearActivityImpl() {
        // The isRecycled check prevents a second recycle, and setting the field to null lets the
        // object be collected.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
