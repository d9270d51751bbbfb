/*
 * Creates placeholder views for empty lists and attaches them. An instance is configured through
 * chainable setters and produces either an inflated layout or a centered gray TextView. That view
 * gets layout params from setLayoutParams or decoded from a three-digit parent code, and it is
 * returned hidden. setEmptyView then adds the view beside the list and registers it, so
 * AbsListView shows it only while the adapter has no items.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranorio.special.pad.R;

public class EmptyViewUtil {

    /**
     * Ready-made codes for parseId: 111 gives RelativeLayout params and 211 gives LinearLayout
     * params, both MATCH_PARENT by MATCH_PARENT.
     */
    public static final int ID_RELATIVE_LAYOUT = 111;
    public static final int ID_LINEAR_LAYOUT = 211;
    private Context context;
    /**
     * -1 means no custom layout, so createView falls back to the default TextView.
     */
    private int resLayoutId = -1;
    private String defaultMsg;
    private LayoutParams params;

    public EmptyViewUtil(Context context) {
        this.context = context;
    }

    /**
     * The list's parent must be a ViewGroup; the empty view is appended to it so it can appear in
     * the list's place. A null emptyView does nothing.
     */
    public static void setEmptyView(AbsListView absListView, View emptyView) {
        if(emptyView != null) {
            ((ViewGroup) absListView.getParent()).addView(emptyView);
            absListView.setEmptyView(emptyView);
        }
    }

    public View createView(int parent) {
        View view = inflaterView(resLayoutId);
        return createView(view, parent);
    }

    /**
     * This always builds the default TextView and ignores resLayoutId.
     */
    public TextView createTextView(int parent) {
        TextView view = inflateTextView();
        return (TextView) createView(view, parent);
    }

    public TextView createTextView() {
        // -1 is outside parseId's 100 to 999 range, so only params given through setLayoutParams
        // apply.
        return createTextView(-1);
    }

    private View createView(View view, int parent) {
        locateParams(view, params, parent);
        view.setVisibility(View.GONE);
        return view;
    }

    private View inflaterView(int resLayoutId) {
        View view;
        if (resLayoutId == -1) {
            view = inflateTextView();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a root, so the layout's own layout_ attributes are dropped and
            // locateParams supplies the params.
            view = inflater.inflate(resLayoutId, null);
        }
        return view;
    }

    private TextView inflateTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.gray_868686));
        textView.setText(defaultMsg == null ? "暂无数据" : defaultMsg);
        return textView;
    }

    private void locateParams(View view, LayoutParams params, int parentId) {
        if (params == null) {
            // Only the local parameter is assigned, so a decoded value is not kept in the field.
            // With neither explicit nor decodable params, the view keeps none.
            if ((params = parseId(parentId)) == null) return;
        }
        view.setLayoutParams(params);
    }

    // Three-digit id: hundreds = parent layout type (1 relative, 2 linear), tens = width, ones = height; digit - 2 gives the size constant
    private LayoutParams parseId(int parentId) {
        LayoutParams params = null;
        if (parentId >= 100 && parentId <= 999) {
            int h = parentId % 10;
            int w = parentId / 10 % 10;
            int parent = parentId / 100 % 10;
            h -= 2;
            w -= 2;
            // Only digits 0 and 1 pass, becoming WRAP_CONTENT (-2) and MATCH_PARENT (-1). For
            // example 201 gives LinearLayout params with WRAP_CONTENT width and MATCH_PARENT
            // height, while 112 yields null because its height digit becomes 0.
            if (h < 0 && w < 0) {
                // Any hundreds digit other than 1 or 2 also yields null.
                switch (parent) {
                    case 1:
                        params = new RelativeLayout.LayoutParams(w, h);
                        break;
                    case 2:
                        params = new LinearLayout.LayoutParams(w, h);
                        break;
                }
            }
        }
        return params;
    }

    public EmptyViewUtil setResLayoutId(int resLayoutId) {
        this.resLayoutId = resLayoutId;
        return this;
    }

    public EmptyViewUtil setDefaultMsg(String defaultMsg) {
        this.defaultMsg = defaultMsg;
        return this;
    }

    public EmptyViewUtil setLayoutParams(LayoutParams params) {
        this.params = params;
        return this;
    }
}
