/*
 * Runtime marker with no members for methods or fields; whatever reads it by reflection decides
 * its effect.
 */
package com.ixtavan.tianxiao.beanCopy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface InvokeExclude {
}
