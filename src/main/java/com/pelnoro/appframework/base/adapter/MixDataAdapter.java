/*
 * Adapter for rows of mixed kinds. getItemViewType reads each row's type from its BaseMultiData,
 * and onCreateViewHolder hands that type to the IViewHolderType to build a holder. Binding is left
 * to subclasses, which read rows from dataList.
 */
package com.pelnoro.appframework.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.IViewHolderType;
import com.pelnoro.appframework.base.BaseMultiData;
import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of several view types; the IViewHolderType makes the holder of each type.
 */
public abstract class MixDataAdapter extends RecyclerView.Adapter<BaseViewHolder.BaseViewHolderImpl> {
    protected LayoutInflater inflater;
    protected List<BaseMultiData> dataList = new ArrayList<>();
    private final IViewHolderType iViewHolderType;

    public MixDataAdapter(@Nullable RecyclerView recyclerView, IViewHolderType iViewHolderType) {
        this.iViewHolderType = iViewHolderType;
        // Without a RecyclerView the inflater stays null, and the factory then receives null
        // unless a subclass sets it.
        if (recyclerView != null) {
            inflater = LayoutInflater.from(recyclerView.getContext());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder.BaseViewHolderImpl onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // get() returns the RecyclerView holder that wraps the framework holder.
        return iViewHolderType.createViewHolder(inflater, viewGroup, viewType).get();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored with each row decides which holder the factory builds for that position.
        return dataList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
