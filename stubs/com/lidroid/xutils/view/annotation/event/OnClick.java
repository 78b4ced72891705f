// Stand-in for xUtils 2's @OnClick: marks a method taking a View that ViewUtils.inject sets as the click
// listener of the views with these ids.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /** The ids of the views. */
    int[] value();
}
