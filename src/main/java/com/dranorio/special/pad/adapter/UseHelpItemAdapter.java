/*
 * Renders numbered help entries and, on a tap, asks for the help detail page by posting a page
 * event on the default EventBus. The intent carries the whole entry list and the index of the
 * tapped entry, found by matching ids, so the detail screen can page through all entries.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.HelpDetailActivity;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.HelperItem;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UseHelpItemAdapter extends AbsCommenAdapter<HelperItem> {

    public UseHelpItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_use_help_item_layout, null);
            holder.helpItemName = (TextView) convertView.findViewById(R.id.help_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final HelperItem helperItem = (HelperItem) data;
        bindData(helperItem, holder);

        return convertView;
    }

    private void bindData(final HelperItem helperItem, Holder holder) {
        // Numbering is pos plus one, so an item with pos 0 reads "1." followed by its name.
        holder.helpItemName.setText((helperItem.pos + 1) + "." + helperItem.name);
        holder.helpItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(mCtx, HelpDetailActivity.class);
                // The cast needs the data set to be an ArrayList, which UseHelpAdapter supplies.
                detailIntent.putExtra("key_use_help_items", (ArrayList) getDataSet());
                // The index is found by id: the last matching entry wins, and if none matches the
                // index stays 0. helperItem.id must be non-null for the equals call.
                int pos = 0;
                for (int i = 0; i < getDataSet().size(); i++) {
                    if (helperItem.id.equals(getDataSet().get(i).id)) {
                        pos = i;
                    }
                }
                detailIntent.putExtra("key_help_item_pos", pos);
                // The activity is not started here; the intent travels inside a PageEvent to
                // subscribers of that event on the default bus.
                Event.PageEvent pageEvent = new Event.PageEvent();
                pageEvent.pageIntent = detailIntent;
                EventBus.getDefault().post(pageEvent);
            }
        });
    }

    class Holder {
        TextView helpItemName;
    }
}
