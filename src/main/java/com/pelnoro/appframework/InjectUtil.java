package com.pelnoro.appframework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Applies LayoutInject, ViewInject and OnClick for the framework's screens and view holders.
 */
public class InjectUtil {

    /**
     * @return the layout named by the class's LayoutInject, or 0 without one
     */
    public static int layoutOf(Object target) {
        LayoutInject layoutInject = target.getClass().getAnnotation(LayoutInject.class);
        return layoutInject == null ? 0 : layoutInject.value();
    }

    /**
     * Inflates the target's LayoutInject layout under parent, without attaching it, and injects
     * the target's views from it.
     */
    public static View inflate(Object target, LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(layoutOf(target), parent, false);
        inject(target, view);
        return view;
    }

    /**
     * Fills the ViewInject fields and binds the OnClick methods of the target's class and its
     * superclasses with the views found under root.
     */
    public static void inject(final Object target, View root) {
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, root.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : clazz.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                View view = onClick == null ? null : root.findViewById(onClick.value());
                if (view != null) {
                    method.setAccessible(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(target);
                            } catch (ReflectiveOperationException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
