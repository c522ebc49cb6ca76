/*
 * Extends DicAdapter. The parent builds each row from its layout field, which the constructor
 * replaces with the search-row layout, and getView then overwrites the word and meaning views with
 * HTML-stripped text marked by SearchUtils. The listener is stored twice, once in the parent for
 * its own handlers and once here for the play button. updateAdapter changes the query and mode and
 * redraws the rows without changing the list.
 */
package com.dalvenex;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.util.MyApplication;
import com.example.util.SearchUtils;

import java.util.List;

/**
 * DicAdapter's rows with the meaning and a play button, the search text coloured in what the
 * search mode looked in: the word for mode 0, both for 1, the meaning for 2.
 */
public class DicSearchAdapter extends DicAdapter {
    private String search;
    private int searchType;
    private OnClickDic onClickDic;

    public DicSearchAdapter(List<DicEntity> results, Context context, String search, int searchType) {
        super(results, context);
        // Replaces the parent's layout field before any row is built, so every row uses the search
        // layout, night or day.
        layout = MyApplication.getAppInstance().getNight() ? R.layout.row_search_n : R.layout.row_search;
        // Trimmed here and in updateAdapter, so both paths mark the same text.
        this.search = search.trim();
        this.searchType = searchType;
    }

    public void setOnClickDic(OnClickDic onClickDic) {
        super.setOnClickDic(onClickDic);
        this.onClickDic = onClickDic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final DicEntity entity = (DicEntity) getItem(position);

        SpannableString word = new SpannableString(SearchUtils.html2text(entity.getWord()));
        SpannableString mean = new SpannableString(SearchUtils.html2text(entity.getMean()));
        // Each bind puts spans on fresh SpannableStrings, so a recycled row keeps no marks from an
        // earlier query or mode.
        if (searchType != 2) SearchUtils.replaceOnBoldSp(word, search);
        if (searchType != 0) SearchUtils.replaceOnBoldSp(mean, search);
        ((TextView) view.findViewById(R.id.kwordtv)).setText(word);
        ((TextView) view.findViewById(R.id.disctv)).setText(mean);

        // A new listener per bind captures this row's entity, so a recycled view never plays the
        // sound of the row it showed before.
        view.findViewById(R.id.play_btn).setOnClickListener(v -> {
            if (onClickDic != null) {
                onClickDic.OnClickPlay(entity);
            }
        });
        return view;
    }

    public void updateAdapter(String search, int searchType) {
        this.search = search.trim();
        this.searchType = searchType;
        notifyDataSetChanged();
    }

    public interface OnClickDic extends DicAdapter.OnClickDic {
    }
}
