/*
 * Shows picture paths as square tiles in a grid, and the marker entry "add" is drawn as a
 * dashed-border "+" tile instead of an image. Each tile is a FrameLayout built in code that holds
 * both an ImageView and the "+" TextView. Binding switches which of the two is visible. Taps go to
 * the optional OnItemClickListener with the entry's string, "add" included, so the caller tells
 * the two cases apart.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Square tiles for the picked pictures of a post; the entry "add" is drawn as a "+" tile. The
 * list stays the caller's: it changes it and calls notifyDataSetChanged.
 */
public class PicGridAdapter extends BaseAdapter {

    /**
     * This is compared with equals, so any list entry with exactly this text becomes the add tile.
     */
    private static final String ADD_ITEM = "add";

    private Context mCtx;
    private ArrayList<String> mPicUris;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String itemUri);
    }

    /**
     * The list is kept as given and read on every call; a null list gives an empty grid.
     */
    public PicGridAdapter(Context context, ArrayList<String> picUris) {
        mCtx = context;
        mPicUris = picUris;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mPicUris == null ? 0 : mPicUris.size();
    }

    @Override
    public String getItem(int position) {
        return mPicUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored as the tile's tag, so recycled tiles reach their two child views
        // without findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createTile(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String uri = getItem(position);
        // Both visibilities are set in each branch because a recycled tile may come from the other
        // kind of entry.
        if (ADD_ITEM.equals(uri)) {
            holder.imageView.setVisibility(View.GONE);
            holder.addView.setVisibility(View.VISIBLE);
        } else {
            holder.addView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            // Picked pictures are plain file paths.
            ImageLoader.getInstance().displayImage(uri.contains("://") ? uri : "file://" + uri, holder.imageView);
        }
        // A new listener is set on every bind so that it captures this position's uri. Without it,
        // a recycled tile would report the entry it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(uri);
                }
            }
        });
        return convertView;
    }

    private View createTile(ViewHolder holder) {
        FrameLayout tile = new FrameLayout(mCtx) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // As high as the grid column is wide.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        // The WRAP_CONTENT height is overridden by onMeasure, which passes the width spec as the
        // height.
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.imageView = new ImageView(mCtx);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tile.addView(holder.imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView addView = new TextView(mCtx);
        addView.setText("+");
        addView.setGravity(Gravity.CENTER);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        addView.setTextColor(Color.GRAY);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        float density = mCtx.getResources().getDisplayMetrics().density;
        // The stroke is 1dp wide with 6dp dashes and 4dp gaps; at density 2.0 that is 2px, 12px
        // and 8px.
        border.setStroke((int) density, Color.LTGRAY, 6 * density, 4 * density);
        addView.setBackground(border);
        holder.addView = addView;
        tile.addView(addView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tile;
    }

    /**
     * Holds the two child views of one tile; createTile sets both.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView addView;
    }
}
