/*
 * Option metadata for methods or fields, readable by reflection at runtime. An identifier, a
 * display name and a component type are required. The lock, hidden and default-field flags default
 * to false, the query policy to EQ, the extra query property to empty and sort to 1.
 */
package com.ixtavan.tianxiao.annotation;

import com.ixtavan.tianxiao.enums.PropertiesType;
import com.ixtavan.tianxiao.enums.QueryPolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Option {             //枚举可选项定义

  String name();                            //可选项标识符

  String showName();                        //可选项展示名

  PropertiesType type();                    //可选项组件类型

  boolean lock() default false;           //是否锁定

  boolean hidden() default false;       //是否隐藏

  boolean defaultProp() default false;    //是否是默认字段

  QueryPolicy policy() default QueryPolicy.EQ; //查询策略
  
  String queryProp() default "";         //用于该字段需要额外查询使用的字段
  
  int sort() default 1;
}
