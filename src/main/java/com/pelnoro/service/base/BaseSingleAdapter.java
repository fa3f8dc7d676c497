/*
 * List adapter for one data type with the same no-network mode as BaseMultiAdapter: setting the
 * flag refreshes the list and shows a single row of view type -1.
 */
package com.pelnoro.service.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.base.adapter.SingleDataAdapter;
import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;

public class BaseSingleAdapter<V extends BaseViewHolder<D>, D> extends SingleDataAdapter<V, D> {
    private boolean noNetFlag = false;

    public BaseSingleAdapter(@Nullable RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setNoNetFlag(boolean flag){
        noNetFlag = flag;
        super.notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder.BaseViewHolderImpl onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (inflater != null) {
            // Other view types, and the case with no inflater, fall through to SingleDataAdapter.
            if (viewType == -1)
                return new NoNetViewHolder(inflater, viewGroup).get();
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder.BaseViewHolderImpl holder, int position) {
        // A position beyond the list binds null, so holders must accept null data.
        D data = dataList != null && dataList.size() > position ? dataList.get(position) : null;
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
        // With the flag on the count is 1 whatever the data; otherwise it is the list size, or 0
        // for a null list.
        if(noNetFlag)
            return 1;
        else
            return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
    }

}
