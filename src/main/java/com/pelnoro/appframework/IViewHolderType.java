package com.pelnoro.appframework;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;

/**
 * Makes the view holder of a view type for a MixDataAdapter.
 */
public interface IViewHolderType {
    BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
}
