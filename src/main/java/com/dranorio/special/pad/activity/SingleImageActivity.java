/*
 * Shows one image whose URI arrives in the intent, loaded by Glide fitted to the view, with an
 * error drawable if loading fails. Tapping the image just closes the screen. Tapping the delete
 * button returns RESULT_OK with that same URI, so the caller can tell which image to remove.
 */
package com.dranorio.special.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

/**
 *  显示单张图片
 */
public class SingleImageActivity extends ZYActivity{
	/**
	 * Key used both for the incoming image URI and for the URI sent back in the result Intent.
	 */
	public static final String KEY_IMAGE_URI = "key_img_uri";
	public static final String KEY_SHOW_DELETE_BTN = "key_show_delete_btn";

	private ImageView imageView;
	private TextView deleteBtn;

	private boolean showDeleteBtn;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_single_img_activity_layout);
		imageView = (ImageView) findViewById(R.id.imageview);
		deleteBtn = (TextView) findViewById(R.id.btn_delete_pic);

		final String imageUri = getIntent().getStringExtra(KEY_IMAGE_URI);
		// Defaults to false, so the button ends up hidden unless the caller asks for it.
		showDeleteBtn = getIntent().getBooleanExtra(KEY_SHOW_DELETE_BTN, false);
		Glide.with(this).load(imageUri).error(R.drawable.image_load_error)
				.fitCenter()
				.crossFade().into(imageView);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToastMsg("删除成功");
				Intent data = new Intent();
				data.putExtra(KEY_IMAGE_URI, imageUri);
				setResult(Activity.RESULT_OK,data);
				finish();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The visibility is applied only after 800 ms; until then the button keeps whatever
		// visibility the layout gives it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(showDeleteBtn){
					deleteBtn.setVisibility(View.VISIBLE);
				}else{
					deleteBtn.setVisibility(View.GONE);
				}
			}
		},800);
	}

	@Override
	protected void clearActivityImpl() {

	}
}
