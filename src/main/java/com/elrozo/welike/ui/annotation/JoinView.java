/*
 * Runtime-readable field marker carrying a view id, a name and a click flag, which default to 0,
 * empty and false.
 */
package com.elrozo.welike.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记需要绑定到视图的字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JoinView {
    /**
     * The xml id of view
     */
    int id() default 0;
    String name() default "";
    boolean click() default false;
}
