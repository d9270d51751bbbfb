/*
 * Renders each help question row as "Q: " plus the item's name in one TextView, reusing row views
 * through a holder kept in the view tag. When a keyword has been set through setKeyWord, its first
 * occurrence in the displayed text is coloured red. Tapping a row does not start an activity
 * itself; it builds an intent for HelpDetailActivity carrying the item and posts it on the default
 * EventBus as a page event.
 */
package com.dranorio.special.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorio.special.pad.R;
import com.dranorio.special.pad.activity.HelpDetailActivity;
import com.dranorio.special.pad.data.bean.CommenData;
import com.dranorio.special.pad.data.bean.HelperItem;
import com.dranorio.special.pad.event.Event;

import de.greenrobot.event.EventBus;

public class CommenQuestionItemAdapter extends AbsCommenAdapter<HelperItem> {

    /**
     * Search term to highlight; null or empty gives plain text. It is read on every bind, so a new
     * keyword only shows once rows are rebound.
     */
    private String keyWord ;

    public CommenQuestionItemAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View bindView(CommenData data, View convertView, ViewGroup parent) {
        Holder holder = null ;
        if (convertView == null) {
            holder = new Holder() ;
            convertView = mInflater.inflate(R.layout.adapter_commen_question_item_layout, null) ;
            holder.commenquestionName = (TextView) convertView.findViewById(R.id.commen_question_item_name) ;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag() ;
        }
        // The cast relies on the base adapter passing HelperItem instances here.
        HelperItem helperItem = (HelperItem) data ;
        bindData(helperItem, holder);
        return convertView;
    }

    private void bindData(final HelperItem helperItem, Holder holder) {
        String wrapperName = "Q: " + helperItem.name ;
        if (TextUtils.isEmpty(keyWord)) {
            holder.commenquestionName.setText(wrapperName);
        } else {
            //高亮关键词
            SpannableString spannableString = new SpannableString(wrapperName) ;
            // The search runs over the prefixed text and is case-sensitive, so a keyword can match
            // inside "Q: " itself, and only the first match is coloured.
            int index = wrapperName.indexOf(keyWord);
            if (index >= 0) {
                // The span end is exclusive: for "Q: abc" and keyword "ab", index is 3 and end is
                // 5, colouring exactly "ab".
                int length = index + keyWord.length() ;
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.commenquestionName.setText(spannableString);
        }
        // Each bind installs a fresh listener, so a recycled row opens the item it now shows
        // rather than the one it showed before.
        holder.commenquestionName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, HelpDetailActivity.class) ;
                intent.putExtra("key_commen_question", helperItem);
                Event.PageEvent mEvent = new Event.PageEvent();
                mEvent.pageIntent = intent ;
                EventBus.getDefault().post(mEvent);
            }
        });
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    class Holder {
        TextView commenquestionName ;
    }

}
