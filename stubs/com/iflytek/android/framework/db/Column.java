// Replaces com.iflytek.android.framework.db.Column (outside framework, not served).
package com.iflytek.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 字段即列（列名 = 字段名）；pk 主键，auto 自增。 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean pk() default false;

    boolean auto() default false;
}
