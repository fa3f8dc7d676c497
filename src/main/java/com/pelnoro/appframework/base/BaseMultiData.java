package com.pelnoro.appframework.base;

/**
 * A row of a MixDataAdapter: its data and the view type that shows it.
 */
public class BaseMultiData<T> {
    private final T data;
    private final int viewType;

    public BaseMultiData(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }

    public T getData() {
        return data;
    }

    public int getViewType() {
        return viewType;
    }
}
