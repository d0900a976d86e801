/*
 * Runtime annotation for methods or fields with a required display name and integer codes for
 * lock, type, operation and view type, defaulting to 0, 0, 1 and 1.
 */
package com.ixtavan.tianxiao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Show {
  String name();                    //枚举用户展示名

  int lock() default 0;            //锁定值

  int type() default 0;            //展示type

  int operate() default 1;          //字段增删改

  String poName() default "";         //该字段的转唯一时的name

  int viewType() default 1;               // 枚举展示类型
}
