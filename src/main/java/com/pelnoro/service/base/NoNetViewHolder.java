/*
 * Row holder for the no-network notice that both base adapters build for view type -1;
 * LayoutInject supplies the layout, and showData ignores its data.
 */
package com.pelnoro.service.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnoro.appframework.LayoutInject;
import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;
import com.pelnoro.service.R;

@LayoutInject(R.layout.layout_no_network_notify)
public class NoNetViewHolder extends BaseViewHolder<Object> {
    public NoNetViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);
    }

    @Override
    public void showData(Object data) {
    }

}
