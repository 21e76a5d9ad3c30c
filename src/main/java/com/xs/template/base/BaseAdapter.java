/*
 * Keeps its own ArrayList of items. The setters copy into that list and send the matching
 * RecyclerView notification, and onBindViewHolder passes the item at each position to
 * onBindViewHolderImpl. onCreateViewHolder inflates getLayoutId(viewType) into a BaseViewHolder
 * and records the parent's context for getContext. BaseViewHolder stores the views it finds by id,
 * so a recycled holder searches its item view only once per id.
 */
package com.xs.template.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T. Subclasses give the item layout per view type and bind
 * one item; the list is a copy owned by the adapter (setData/addData/clearData refresh the view).
 * Written in Java so that the {@code data} property and {@code setData(List)} can coexist.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    /**
     * The list object never changes. getData returns it live, so a caller that edits it directly
     * must notify the adapter itself.
     */
    private final List<T> data = new ArrayList<>();
    /**
     * Null until onCreateViewHolder first runs.
     */
    private Context context;

    public abstract int getLayoutId(int viewType);

    public abstract void onBindViewHolderImpl(BaseViewHolder holder, int position, T t);

    /** The context of the RecyclerView, known once the first view holder is created. */
    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    /** Replaces the items with a copy of list; null clears them. */
    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Refreshes the whole list, because the old and new sizes may differ.
        notifyDataSetChanged();
    }

    /** Appends the items of list; null adds nothing. */
    public void addData(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // start is the old size, so only the new positions are reported. Example: 10 items plus 3
        // gives notifyItemRangeInserted(10, 3).
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // With attachToRoot false, RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        onBindViewHolderImpl(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /** The view with this id inside the item, or null if the item has none. */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                // Stored under its id, so later calls skip findViewById.
                views.put(id, view);
            }
            // The cast is unchecked: a wrong V throws ClassCastException where the caller assigns
            // the result.
            return (V) view;
        }
    }
}
