/*
 * Hosts the screen for posting to the class circle, in either picture or video mode, chosen by an
 * Intent flag. The chosen fragment fills content_layout and also receives the confirm button's
 * clicks.
 */
package com.dranorio.special.pad.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.fragment.BJQBaseFragment;
import com.dranorio.special.pad.fragment.BJQPicEditFragment;
import com.dranorio.special.pad.fragment.BJQVideoEditFragment;
import com.dranorio.special.pad.framework.ZYActivity;

/**
 * 发布班级圈详情页面//有图片发布与视频发布两种模式
 *
 */
public class PushBjqActivity extends ZYActivity {

    public static String KEY_OPTION_FLAG = "key_option_flag";

    private RelativeLayout mBackBtnLayout;
    private TextView mBtnPushConfirm;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_push_bjq_activity);
        mBtnPushConfirm = (TextView) findViewById(R.id.btn_push_confirm);
        mBackBtnLayout = (RelativeLayout) findViewById(R.id.btn_back_layout);
        mBackBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BJQBaseFragment contentFragment =new BJQPicEditFragment();
        // A missing extra defaults to 0, which means picture mode; any other value means video
        // mode.
        int optionFlag = getIntent().getIntExtra(KEY_OPTION_FLAG, 0);
        if(optionFlag == 0 ){
            //图片发布
            contentFragment = new BJQPicEditFragment();
        }else{
            //视频发布
            contentFragment = new BJQVideoEditFragment();
        }
        // The fragment itself is the click listener, so the publish action runs inside whichever
        // editor was chosen; replace swaps out anything already in content_layout.
        mBtnPushConfirm.setOnClickListener(contentFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,contentFragment).commit();
    }

    @Override
    protected void clearActivityImpl() {
    }
}
