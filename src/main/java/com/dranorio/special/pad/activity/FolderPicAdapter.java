/*
 * Fills a grid with picture tiles, one per path in the given list, and loads each file
 * center-cropped with Glide. When a selection list is given, every tile shows a check view whose
 * color follows membership, and selected pictures get a mask tint. Without a selection list, tiles
 * show only the picture. Both lists are read live, so the caller changes them and then calls
 * notifyDataSetChanged.
 */
package com.dranorio.special.pad.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

import java.io.File;
import java.util.List;

/**
 * The pictures of a synced folder as picker_item_grid tiles. Given a selection, each tile also
 * shows its check mark and the chosen ones are masked; the screen changes the selection and calls
 * notifyDataSetChanged.
 */
class FolderPicAdapter extends BaseAdapter {

    private final ZYActivity mActivity;
    private final List<String> mPicUris;
    /**
     * Membership is tested by exact path string, so entries must be written the same way as in
     * picUris.
     */
    private final List<String> mSelected;

    /**
     * selected may be null for a grid without check marks.
     */
    FolderPicAdapter(ZYActivity activity, List<String> picUris, List<String> selected) {
        mActivity = activity;
        mPicUris = picUris;
        mSelected = selected;
    }

    @Override
    public int getCount() {
        return mPicUris.size();
    }

    @Override
    public Object getItem(int position) {
        return mPicUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.picker_item_grid, parent, false);
            // The check view is made visible only when a tile is first inflated. That still holds
            // for reused tiles because mSelected never changes for one adapter.
            if (mSelected != null) {
                convertView.findViewById(R.id.picker_item_check).setVisibility(View.VISIBLE);
            }
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.picker_item_img);
        String path = mPicUris.get(position);
        Glide.with(mActivity).load(new File(path)).centerCrop().into(imageView);
        if (mSelected != null) {
            boolean selected = mSelected.contains(path);
            // Both branches are needed because a recycled tile may still carry the tint of the
            // picture it showed before.
            if (selected) {
                imageView.setColorFilter(mActivity.getResources().getColor(R.color.picker_mask));
            } else {
                imageView.clearColorFilter();
            }
            convertView.findViewById(R.id.picker_item_check).setBackgroundColor(mActivity.getResources().getColor(
                    selected ? R.color.picker_check_on : R.color.picker_check_off));
        }
        return convertView;
    }
}
