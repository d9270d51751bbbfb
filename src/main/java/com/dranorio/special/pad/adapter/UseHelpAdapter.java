/*
 * Renders help sections, each row showing a Helper's name above a nested ListView of its items.
 * bindView reuses rows via the Holder in the view tag, and bindData builds a new
 * UseHelpItemAdapter for the nested list on every bind.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Helper;
import com.dranorio.special.pad.data.bean.HelperItem;

import java.util.ArrayList;

public class UseHelpAdapter extends AbsCommenAdapter<Helper> {
    public UseHelpAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_use_help_layout, null);
            holder.helpItemName = (TextView) convertView.findViewById(R.id.help_item_name);
            holder.helpItemListView = (ListView) convertView.findViewById(R.id.help_item_listview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Helper helper = (Helper) data;
        bindData(helper, holder);
        return convertView;
    }

    private void bindData(Helper helper, Holder holder) {
        holder.helpItemName.setText(helper.name);

        // A new item adapter is made on each bind and given an ArrayList copy of helper.items. The
        // ArrayList type matters because UseHelpItemAdapter casts its data set to ArrayList when
        // it opens the details. helper.items must not be null, since addAll rejects null.
        UseHelpItemAdapter useHelpItemAdapter = new UseHelpItemAdapter(mCtx);
        ArrayList<HelperItem> useHelpItemAdapterDataSet = new ArrayList<HelperItem>();
        useHelpItemAdapterDataSet.addAll(helper.items);
        useHelpItemAdapter.setDataSet(useHelpItemAdapterDataSet);
        holder.helpItemListView.setAdapter(useHelpItemAdapter);
    }

    class Holder {
        TextView helpItemName;
        ListView helpItemListView;
    }
}
