// Replaces com.iflytek.android.framework.annotation.ViewInject (outside framework, not served).
package com.iflytek.android.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 字段绑定到 id 对应的 View；listenerName 为 "onClick" 时点击调用同一对象的 public 方法 methodName(View)。 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();

    String listenerName() default "";

    String methodName() default "";
}
