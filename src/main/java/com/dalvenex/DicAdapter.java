/*
 * Feeds a list of DicEntity rows to a list view, showing each word with a favourite star and a
 * lock icon. The row layout, day or night, is picked once from MyApplication when the adapter is
 * built. Star taps are passed to an optional OnClickDic listener along with the tapped entity; the
 * adapter itself changes no data.
 */
package com.dalvenex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.MyApplication;
import com.example.util.PaidUtil;

import java.util.List;

public class DicAdapter extends BaseAdapter {
    /**
     * Kept as given, not copied, so changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    private final List<DicEntity> datas;
    private final LayoutInflater l_Inflater;
    private Context mContext;
    private final MyApplication myApplication;
    private OnClickDic onClickDic;

    int layout;

    public DicAdapter(List<DicEntity> results, Context context) {
        datas = results;
        l_Inflater = LayoutInflater.from(context);
        myApplication = MyApplication.getAppInstance();
        // Fixed for the adapter's lifetime; a theme switch needs a new adapter to change the row
        // layout.
        layout = myApplication.getNight() ? R.layout.dict_adaptor_n : R.layout.dict_adaptor;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final DicEntity entity = datas.get(position);

        final ViewHolder holder;
        // Inflates and caches child views only for new rows; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {

            convertView = l_Inflater.inflate(layout, null);
            holder = new ViewHolder();
            holder.txt_kwordtv = convertView.findViewById(R.id.kwordtv);
            holder.btn_fav = convertView.findViewById(R.id.fav_list_btn);
            holder.imageLock = convertView.findViewById(R.id.imageLock);


            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_kwordtv.setText(entity.getWord());

        // Only fav == 1 shows the filled star; any other value shows the empty one.
        if (entity.getFav() == 1) {
            holder.btn_fav.setImageResource(R.drawable.ic_star_selected);
        } else
            holder.btn_fav.setImageResource(R.drawable.ic_star_unselected);

        // The lock shows only for paid words while nothing is purchased; free words never show it.
        if (PaidUtil.isWordIsPaid(entity.getId())) {
            if (myApplication.isPurchased()) {
                holder.imageLock.setVisibility(View.GONE);
            } else {
                holder.imageLock.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageLock.setVisibility(View.GONE);
        }

        // Rebound on every bind so a recycled row reports its current entity, not the one it first
        // showed.
        holder.btn_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Without a listener a tap does nothing.
                if (onClickDic != null) {
                    onClickDic.OnClickFav(entity);
                }
            }
        });


        return convertView;
    }

    static class ViewHolder {
        TextView txt_kwordtv;
        ImageButton btn_fav;
        ImageView imageLock;
    }

    public void setOnClickDic(OnClickDic onClickDic) {
        this.onClickDic = onClickDic;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The adapter only ever calls OnClickFav; OnClickPlay is left to other callers.
     */
    public interface OnClickDic {
        void OnClickFav(DicEntity entity);

        void OnClickPlay(DicEntity entity);
    }

}
