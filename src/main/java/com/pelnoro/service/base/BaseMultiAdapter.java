/*
 * List adapter for mixed item types that can swap the whole list for a single no-network row:
 * while the flag is set the count is 1 and every position reports view type -1, which builds a
 * NoNetViewHolder.
 */
package com.pelnoro.service.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.IViewHolderType;
import com.pelnoro.appframework.base.BaseMultiData;
import com.pelnoro.appframework.base.adapter.MixDataAdapter;
import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;

public abstract class BaseMultiAdapter extends MixDataAdapter {
    private boolean noNetFlag = false;
    /**
     * Placeholder row tagged -1, the same value used as the no-network view type; it is bound when
     * a position has no list entry.
     */
    private BaseMultiData<Object> noNetItemData = new BaseMultiData<>(new Object(), -1);

    public BaseMultiAdapter(@Nullable RecyclerView recyclerView, IViewHolderType iViewHolderType) {
        super(recyclerView, iViewHolderType);
    }

    @Override
    public BaseViewHolder.BaseViewHolderImpl onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (inflater != null) {
            // -1 is reserved for the no-network row; every other type is built by MixDataAdapter.
            if (viewType == -1)
                return new NoNetViewHolder(inflater, viewGroup).get();
            else
                return super.onCreateViewHolder(viewGroup, viewType);
        } else {
            return null;
        }
    }

    public void setNoNetFlag(boolean flag){
        noNetFlag = flag;
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder.BaseViewHolderImpl holder, int position) {
        // Binds the list entry when the position is in range and the placeholder otherwise;
        // position 2 with a two-item list gets the placeholder.
        BaseMultiData data = dataList != null && dataList.size() > position ? dataList.get(position) : noNetItemData;
        holder.getWrapper().bindData(data, position);
    }

    @Override
    public int getItemViewType(int position) {
        if(noNetFlag)
            return -1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // With the flag off, a three-item list gives 3, and a null or empty list gives 0.
        if(noNetFlag)
            return 1;
        else
            return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
    }

}
