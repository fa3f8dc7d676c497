/*
 * Framework row holder. It inflates its layout and injects views in its constructor, and exposes a
 * RecyclerView.ViewHolder that points back to it. bindData forwards to showData.
 */
package com.pelnoro.appframework.base.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.InjectUtil;

/**
 * Row view inflated from LayoutInject; get() gives the RecyclerView holder that wraps it.
 */
public abstract class BaseViewHolder<D> {
    protected final View itemView;
    private final BaseViewHolderImpl impl;

    public BaseViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Views are injected during this super constructor. A subclass initialiser on a ViewInject
        // field would run afterwards and overwrite the injected view.
        itemView = InjectUtil.inflate(this, inflater, parent);
        impl = new BaseViewHolderImpl(itemView, this);
    }

    public BaseViewHolderImpl get() {
        return impl;
    }

    /**
     * The position is ignored here; subclasses needing it override this method.
     */
    public void bindData(D data, int position) {
        showData(data);
    }

    public abstract void showData(D data);

    public static class BaseViewHolderImpl extends RecyclerView.ViewHolder {
        private final BaseViewHolder wrapper;

        BaseViewHolderImpl(@NonNull View itemView, BaseViewHolder wrapper) {
            super(itemView);
            this.wrapper = wrapper;
        }

        /**
         * Lets an adapter get back from the RecyclerView holder to the framework holder so it can
         * bind data.
         */
        public BaseViewHolder getWrapper() {
            return wrapper;
        }
    }
}
