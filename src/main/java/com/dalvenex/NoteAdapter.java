/*
 * Turns a list of DicEntity notes into rows showing the word, the note text and a formatted note
 * date, choosing the night or day row layout once, in the constructor. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag, so views are looked up by id only when a row
 * is inflated. The list is kept by reference, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.dalvenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.util.DateFormatUtil;
import com.example.util.MyApplication;

import java.util.List;

public class NoteAdapter extends BaseAdapter {

    private final LayoutInflater l_Inflater;
    private final List<DicEntity> datas;
    int layout;

    public NoteAdapter(List<DicEntity> datas, Context context) {
        this.datas = datas;
        l_Inflater = LayoutInflater.from(context);

        MyApplication MyApp = MyApplication.getAppInstance();

        if (MyApp.getNight()){
            layout=R.layout.row_note_n;
        }else {
            layout=R.layout.row_note;
        }

    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int index) {
        return datas.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, not a database id.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;

        DicEntity entity = this.datas.get(position);
        if (convertview == null) {
            convertview = l_Inflater.inflate(layout, null);

            holder = new ViewHolder();
            holder.txt_kwordtv = convertview.findViewById(R.id.kwordtv);
            holder.txt_disctv2 = convertview.findViewById(R.id.disctv2);
            holder.txt_BookNameTV2 = convertview.findViewById(R.id.BookNameTV2);

            // The tag keeps the looked-up views, so a recycled row skips findViewById.
            convertview.setTag(holder);
        } else

            holder = (ViewHolder) convertview.getTag();

        holder.txt_kwordtv.setText(entity.getWord());
        holder.txt_disctv2.setText(entity.getNote());
        // The stored note date goes through DateFormatUtil's getBookmarkTime before display.
        holder.txt_BookNameTV2.setText(DateFormatUtil.getInstance().getBookmarkTime(entity.getNoteDate()));

        return convertview;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {

        TextView txt_kwordtv;
        TextView txt_disctv2;
        TextView txt_BookNameTV2;

    }
}
