/*
 * Runtime-retained marker for fields, holding an optional string value that defaults to empty.
 */
package com.ixtavan.tianxiao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataTransmissionMark {
    String value() default "";
}
