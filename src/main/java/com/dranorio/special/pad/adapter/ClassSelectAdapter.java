/*
 * Shows class names as rows and sets each row's selected state from its item's flag.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.SelectedClass;

public class ClassSelectAdapter extends AbsCommenAdapter<Classes> {

    public ClassSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_classes_select_layout, null);
            holder.classNameTextView = (TextView) convertView.findViewById(R.id.class_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Items must be SelectedClass instances even though the adapter is typed on Classes, or
        // this cast fails.
        SelectedClass classes = (SelectedClass)data;
        bindData(classes,holder);
        return convertView;
    }

    private void bindData(SelectedClass classes, Holder holder) {
        holder.classNameTextView.setText(classes.name);
        // Both branches set the state, so a recycled row drops a selection left over from its
        // previous item; state-list drawables in the row layout can react to this state.
        if(classes.isSelected){
            holder.classNameTextView.setSelected(true);
        }else{
            holder.classNameTextView.setSelected(false);
        }
    }

    class Holder {
        TextView classNameTextView;
    }
}
