/*
 * Lists help topics, each with a title and a nested grid of its question items. Each bind builds a
 * fresh item adapter over a copy of the topic's items. It then sizes the grid by hand from
 * measured item heights so that all its rows show at once.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.Helper;
import com.dranorio.special.pad.data.bean.HelperItem;

import java.util.ArrayList;

public class CommenQuestionAdapter extends AbsCommenAdapter<Helper> {

    public CommenQuestionAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.adapter_commen_question_layout, null);
            holder.commenquestionName = (TextView) convertView.findViewById(R.id.help_item_name);
            holder.commenquestionGridView = (GridView) convertView.findViewById(R.id.commen_question_gridview);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Helper helper = (Helper)data;
        bindData(helper,holder);
        return convertView;
    }

    private void bindData(Helper helper, Holder holder) {
        holder.commenquestionName.setText(helper.name);
        // A new adapter is built per bind, so a recycled row never shows the previous topic's
        // items.
        CommenQuestionItemAdapter commenQuestionItemAdapter = new CommenQuestionItemAdapter(mCtx);
        ArrayList<HelperItem> commenQuestionItemAdapterDataSet = new ArrayList<>();
        commenQuestionItemAdapterDataSet.addAll(helper.items);
        commenQuestionItemAdapter.setDataSet(commenQuestionItemAdapterDataSet);
        commenQuestionItemAdapter.setKeyWord("");
        holder.commenquestionGridView.setAdapter(commenQuestionItemAdapter);
        relayoutGridView(holder.commenquestionGridView);
    }

    /**
     * Sets the grid height for two columns, with rows = (count + 1) / 2, so 5 items give 3 rows
     * and 2 gaps of the vertical spacing. An empty grid keeps its current layout.
     */
    private void relayoutGridView(GridView gridView){
        if(gridView.getAdapter().getCount() == 0){
            return;
        }
        float verticalSpaceHeight = ((gridView.getAdapter().getCount() + 1) / 2 - 1) * mCtx.getResources().getDimension(R.dimen
                .commen_question_grid_vertical_space);
        int listViewHeight = 0;
        // Measures the first rows-many items without constraints and adds up their heights, one
        // item standing for each row; for 5 items that is items 0 to 2.
        for(int i=0; i<(gridView.getAdapter().getCount()+1)/2;i++){
            View listItem = gridView.getAdapter().getView(i, null, gridView);
            listItem.measure(0, 0);
            listViewHeight +=listItem.getMeasuredHeight();
        }

        listViewHeight += verticalSpaceHeight;
        // The parent must be a LinearLayout for these params; the same spacing is applied above
        // and below the grid.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listViewHeight);
        params.topMargin = (int)mCtx.getResources().getDimension(R.dimen.commen_question_grid_vertical_space);
        params.bottomMargin = (int)mCtx.getResources().getDimension(R.dimen.commen_question_grid_vertical_space);
        gridView.setLayoutParams(params);
    }

    class Holder {
        TextView commenquestionName;
        GridView commenquestionGridView;
    }
}
