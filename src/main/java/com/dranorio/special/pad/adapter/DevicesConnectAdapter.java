/*
 * Lists discovered TV hosts as plain text rows built in code, one per ServerHost, each showing the
 * device id and IP address. A row is reused whenever the old view is a TextView. Each bind tags
 * the row with its host, so a click handler can get the host back without the position.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.ServerHost;

import java.util.List;

/**
 * Rows of the TVs found on the network. Each row view carries its host under
 * R.id.ip_item_data, which the list's click listener reads.
 */
public class DevicesConnectAdapter extends BaseAdapter {

    private Context mCtx;
    private List<ServerHost> mHosts;

    public DevicesConnectAdapter(Context context, List<ServerHost> hosts) {
        mCtx = context;
        mHosts = hosts;
    }

    @Override
    public int getCount() {
        return mHosts == null ? 0 : mHosts.size();
    }

    @Override
    public ServerHost getItem(int position) {
        return mHosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row;
        // The instanceof test also covers a null convertView, so a new row is built on first use.
        if (convertView instanceof TextView) {
            row = (TextView) convertView;
        } else {
            row = new TextView(mCtx);
            float density = mCtx.getResources().getDisplayMetrics().density;
            // Padding is 12dp converted to pixels: at density 2.0 it is 24px at top and bottom and
            // 48px at the sides.
            int padding = (int) (12 * density);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setTextColor(Color.DKGRAY);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ServerHost host = getItem(position);
        row.setText("电视 " + host.getData() + "\nIP地址: " + host.getIp());
        // The tag is reset on every bind, so a reused row never points at the host it showed
        // before.
        row.setTag(R.id.ip_item_data, host);
        return row;
    }
}
