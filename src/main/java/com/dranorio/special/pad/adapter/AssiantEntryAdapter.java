/*
 * Lists assistant entries with their activity, theme and class names. A tap asks the main page to
 * open the activity helper for that entry and closes the current screen. The helper intent is not
 * started here: it is wrapped in a main-page event and posted on the default EventBus, so a
 * registered subscriber must act on it.
 */
package com.dranorio.special.pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.ActiveHelperActivity;
import com.dranorio.special.pad.data.bean.AssiantEntry;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

public class AssiantEntryAdapter extends AbsCommenAdapter<AssiantEntry> {

    public AssiantEntryAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The data set items must be AssiantEntry, or this cast fails.
        final AssiantEntry assiantEntry = (AssiantEntry) data;
        if (convertView == null) {
            convertView = View.inflate(mCtx, R.layout.adapter_assiantentry_item, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindData(assiantEntry, viewHolder);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the helper page id and a ready intent with the entry's
                // activity id, theme and name, and with the collect button hidden.
                Event.MainPageEvent mainPageEvent = new Event.MainPageEvent();
                Intent activeHelperIntent = new Intent(mCtx, ActiveHelperActivity.class);
                activeHelperIntent.putExtra("activeId", assiantEntry.activityId);
                activeHelperIntent.putExtra("themeName", assiantEntry.themeName);
                activeHelperIntent.putExtra("activeName", assiantEntry.activityName);
                activeHelperIntent.putExtra("show_collectbtn_key", false);
                mainPageEvent.activityId = "activehelper";
                mainPageEvent.pageIntent = activeHelperIntent;
                // Posted before the finish call, so the event goes out before the screen closes;
                // the context must be an Activity for that finish call to work.
                EventBus.getDefault().post(mainPageEvent);
                ((Activity) mCtx).finish();
            }
        });
        return convertView;
    }

    private void bindData(AssiantEntry assiantEntry, ViewHolder viewHolder) {
        viewHolder.activityName.setText(assiantEntry.activityName);
        // Theme and class names are shown in square brackets, e.g. Math becomes [Math].
        viewHolder.themeName.setText("[" + assiantEntry.themeName + "]");
        viewHolder.className.setText("[" + assiantEntry.className + "]");
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.activityName = (TextView) convertView.findViewById(R.id.textview_activity_name);
        viewHolder.themeName = (TextView) convertView.findViewById(R.id.textview_theme_name);
        viewHolder.className = (TextView) convertView.findViewById(R.id.textview_class_name);
        // The start button is looked up but left unbound here; the whole row handles the tap.
        viewHolder.activityStartBtn = (TextView) convertView.findViewById(R.id.activity_start_btn);
        return viewHolder;
    }

    public class ViewHolder {
        public TextView activityName;
        public TextView className;
        public TextView themeName;
        public TextView activityStartBtn;
    }

}
