/*
 * Binds a list of strings to a RecyclerView, inflating one row layout per holder and setting its
 * text view on each bind. The list is kept by reference, so changes made to it show only after a
 * notify call on this adapter.
 */
package com.dalvenex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the features of the full version, one line a row.
 */
public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.ViewHolder> {

    private final ArrayList<String> listFeature;

    public FeatureAdapter(ArrayList<String> listFeature) {
        this.listFeature = listFeature;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvFeature.setText(listFeature.get(position));
    }

    @Override
    public int getItemCount() {
        return listFeature.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a row does no view search.
         */
        final TextView tvFeature;

        ViewHolder(View itemView) {
            super(itemView);
            tvFeature = itemView.findViewById(R.id.tvFeature);
        }
    }
}
