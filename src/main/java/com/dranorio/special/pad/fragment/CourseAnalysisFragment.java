/*
 * Shows one analysis item passed in the fragment arguments. If the item's URL-decoded html is
 * longer than 20 characters, it is rendered in the WebView and the content text and image are
 * hidden. Otherwise the WebView is hidden, and the title, the introduction and the image
 * visibility are set from the bean's plain fields.
 */
package com.dranorio.special.pad.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.InfosBean;

import java.net.URLDecoder;

public class CourseAnalysisFragment extends Fragment {

    public static final String KEY_ARGUMENT_DATA = "key_argument_data";
    private final String mimeType = "text/html; charset=UTF-8";
    private WebView mWebView;
    private TextView tv_title;
    private TextView tv_content;
    private ImageView   mtv_iv_image;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_course_analysis_layout, null);
        initView(contentView);

        // Arguments must hold a serializable InfosBean under KEY_ARGUMENT_DATA; it is read after
        // initView so the views already exist.
        InfosBean infosBean = (InfosBean) getArguments().getSerializable(KEY_ARGUMENT_DATA);
        initData(infosBean);
        return contentView;
    }

    private void initView(View contentView) {
        mWebView = (WebView) contentView.findViewById(R.id.webView);
        //禁止copy;
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own selection handling
                // never starts.
                return true;
            }
        });

        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        mtv_iv_image = (ImageView) contentView.findViewById(R.id.mtv_iv_image);
    }

    private void initData(InfosBean infosBean) {
        decoderWebView(infosBean);
    }

    private void decoderWebView(InfosBean infosBean) {
        String   html   = infosBean.html;
        // Null becomes an empty string so decode always receives a string.
        if(html == null)
        {
            html = "";
        }
        // Single-argument decode turns "%xx" escapes and "+" into characters using the platform
        // default charset.
        html  = URLDecoder.decode(html);

        //有html 时直接加载html 数据
        if (!(html==null || html.equals("") || html.length() <= 20)) {
            tv_content.setVisibility(View.GONE);
            mtv_iv_image.setVisibility(View.GONE);
            // Base and history URLs are null; the content is loaded as HTML with the UTF-8 mime
            // type defined above.
            mWebView.loadDataWithBaseURL(null, html, mimeType, null, null);
        } else //没有时显示文字内容
        {
            //隐藏网页
            mWebView.setVisibility(View.GONE);
            //显示title  content，  image
            if (!TextUtils.isEmpty(infosBean.title)) {
                tv_title.setText(infosBean.title);
            }
            String introduction = infosBean.infosIntroduction;
            if (!TextUtils.isEmpty(introduction)) {
                // Each literal "rn" becomes a line break and each "enter" is removed, so "arnb"
                // shows as "a", then a newline, then "b".
                introduction = introduction.replaceAll("rn", "\n").replaceAll("enter", "");
                tv_content.setText(introduction);
            } else {
                tv_content.setText("");
            }
            String imgPath = infosBean.img;
            // The image view is made visible only when the path is longer than 8 characters.
            if (! (imgPath == null || imgPath.length() <= 8)){
                mtv_iv_image.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
