package com.dranorio.special.pad.photopicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dranorio.special.pad.R;
import com.dranorio.special.pad.framework.ZYActivity;

import java.io.File;
import java.util.List;

/**
 * The grid of a picker screen, one picker_item_grid tile an item. With the camera shown, position
 * 0 is the camera tile and getItem gives null for it.
 */
abstract class PickerGridAdapter<T> extends BaseAdapter {

    /**
     * Used to inflate tiles, to find picker_grid and picker_empty, and as the Glide context, so it
     * must be the screen holding both views.
     */
    private final ZYActivity mActivity;
    private final boolean mShowCamera;
    private final int mCameraLabel;

    PickerGridAdapter(ZYActivity activity, boolean showCamera, int cameraLabel) {
        mActivity = activity;
        mShowCamera = showCamera;
        mCameraLabel = cameraLabel;
    }

    /**
     * The items shown now; the screen may change or replace the list and call notifyDataSetChanged.
     */
    abstract List<T> items();

    abstract String pathOf(T item);

    /**
     * Sets the rest of the camera tile after its picture is cleared and its label shown.
     */
    abstract void bindCamera(Holder holder);

    /**
     * Sets the rest of an item's tile after its label is hidden and its picture loaded.
     */
    abstract void bindItem(Holder holder, T item);

    /**
     * Shows this adapter in the screen's picker_grid, with picker_empty saying emptyText when
     * there is nothing to show.
     */
    void attach(int emptyText, AdapterView.OnItemClickListener listener) {
        // Call only after setContentView has set a layout with picker_grid and picker_empty. With
        // the camera shown, getCount is never 0, so the empty text never appears.
        TextView emptyView = (TextView) mActivity.findViewById(R.id.picker_empty);
        emptyView.setText(emptyText);
        GridView gridView = (GridView) mActivity.findViewById(R.id.picker_grid);
        gridView.setAdapter(this);
        gridView.setEmptyView(emptyView);
        gridView.setOnItemClickListener(listener);
    }

    private int offset() {
        return mShowCamera ? 1 : 0;
    }

    @Override
    public int getCount() {
        // Example: 5 items with the camera shown give 6 positions.
        return items().size() + offset();
    }

    @Override
    public T getItem(int position) {
        List<T> items = items();
        int index = position - offset();
        // With the camera shown, position 0 gives index -1, and so null. Any index outside the
        // list also gives null and is bound as the camera tile.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it shifts whenever the list changes or the camera tile
        // is toggled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Tiles are recycled. The Holder kept in the tag means findViewById runs once per tile,
        // not once per bind.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.picker_item_grid, parent, false);
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.picker_item_img);
            holder.labelView = (TextView) convertView.findViewById(R.id.picker_item_label);
            holder.infoView = (TextView) convertView.findViewById(R.id.picker_item_info);
            holder.checkView = (TextView) convertView.findViewById(R.id.picker_item_check);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        T item = getItem(position);
        if (item == null) {
            // A recycled tile may still have a Glide load pending for its last item. Clearing it
            // keeps that picture from landing on the camera tile.
            Glide.clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.labelView.setText(mCameraLabel);
            holder.labelView.setVisibility(View.VISIBLE);
            bindCamera(holder);
        } else {
            // A recycled camera tile left the label visible, so it has to be hidden again here.
            holder.labelView.setVisibility(View.GONE);
            Glide.with(mActivity).load(new File(pathOf(item))).centerCrop().into(holder.imageView);
            bindItem(holder, item);
        }
        return convertView;
    }

    static class Holder {
        ImageView imageView;
        TextView labelView;
        TextView infoView;
        TextView checkView;
    }
}
