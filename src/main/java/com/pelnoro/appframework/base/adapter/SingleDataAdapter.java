/*
 * Adapter whose rows all share one holder class, which it builds by reflection. onCreateViewHolder
 * finds the first type argument of the adapter's parameterized superclass and calls that class's
 * (LayoutInflater, ViewGroup) constructor.
 */
package com.pelnoro.appframework.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoro.appframework.base.viewHolder.BaseViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one holder class V, read from the subclass's type arguments, showing items D.
 */
public abstract class SingleDataAdapter<V extends BaseViewHolder<D>, D> extends RecyclerView.Adapter<BaseViewHolder.BaseViewHolderImpl> {
    protected LayoutInflater inflater;
    protected List<D> dataList = new ArrayList<>();

    public SingleDataAdapter(@Nullable RecyclerView recyclerView) {
        if (recyclerView != null) {
            inflater = LayoutInflater.from(recyclerView.getContext());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder.BaseViewHolderImpl onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Class<?> clazz = getClass();
        Type type = clazz.getGenericSuperclass();
        // Climbs past non-generic intermediate subclasses until it reaches the superclass that
        // carries the type arguments.
        while (!(type instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        // Index 0 is V, the holder class. The holder class needs a public constructor taking
        // (LayoutInflater, ViewGroup).
        Type holderType = ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            V holder = (V) ((Class<?>) holderType).getConstructor(LayoutInflater.class, ViewGroup.class)
                    .newInstance(inflater, viewGroup);
            return holder.get();
        } catch (ReflectiveOperationException e) {
            // A failed lookup or construction is rethrown unchecked, so it fails when the row is
            // created.
            throw new IllegalStateException(e);
        }
    }
}
