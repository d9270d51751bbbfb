package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dranorio.special.pad.data.bean.CommenData;

import java.util.List;

/**
 * Base list adapter over a caller-owned list: the caller changes the list it passed to
 * setDataSet and then calls notifyDataSetChanged.
 */
public abstract class AbsCommenAdapter<T extends CommenData> extends BaseAdapter {

    protected Context mCtx;
    protected LayoutInflater mInflater;
    private List<? extends T> mDataSet;

    public AbsCommenAdapter(Context context) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list object itself, not a copy.
     */
    public void setDataSet(List<? extends T> dataSet) {
        mDataSet = dataSet;
    }

    public List<? extends T> getDataSet() {
        return mDataSet;
    }

    @Override
    public int getCount() {
        // A null list reads as zero rows. getItem itself does not check for null.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @Override
    public T getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Goes through the four-argument bindView so a subclass that needs the position can
        // override that one alone.
        return bindView(getItem(position), convertView, parent, position);
    }

    /**
     * Override to use the position; by default the item alone is bound.
     */
    public View bindView(CommenData data, View convertView, ViewGroup parent, int position) {
        return bindView(data, convertView, parent);
    }

    /**
     * Called for every row. Returns the row view, reusing convertView when one is given.
     */
    public abstract View bindView(CommenData data, View convertView, ViewGroup parent);

    protected void showToastMsg(String msg) {
        Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
    }
}
