// Replaces com.iflytek.android.framework.base.BaseActivity (outside framework, not served).
package com.iflytek.android.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 设置内容视图后注入 @ViewInject 字段，并登记到 ActivityTack。 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTack.getInstanse().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTack.getInstanse().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inject(this, BaseActivity.class, getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        inject(this, BaseActivity.class, getWindow().getDecorView());
    }

    /** 从 target 的类向上到 stop（不含）注入所有 @ViewInject 字段；找不到的 id 或类型不符的视图不动字段。 */
    static void inject(final Object target, Class<?> stop, View root) {
        for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject vi = field.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View view = root.findViewById(vi.id());
                if (!field.getType().isInstance(view)) continue;
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                    if ("onClick".equals(vi.listenerName()) && vi.methodName().length() > 0) {
                        final Method m = target.getClass().getMethod(vi.methodName(), View.class);
                        view.setOnClickListener(v -> {
                            try {
                                m.invoke(target, v);
                            } catch (InvocationTargetException e) {
                                Throwable t = e.getCause();
                                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                } catch (IllegalAccessException | NoSuchMethodException e) {
                    throw new RuntimeException("ViewInject " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }
}
