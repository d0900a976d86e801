/*
 * Marks a field or getter with list-column display metadata (name, label, show status, query key,
 * lock, sort). Runtime retention keeps it readable through reflection.
 */
package com.ixtavan.tianxiao.display.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询列表字段属性
 *
 */
@Target(value={ElementType.METHOD,ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface FieldProp {

	/** 名称 **/
	String name();
	/** 展示形式 **/
	String showName();
	/** 展示状态 **/
	int showStatus();
	
	/** 可用于查询条件的字段 **/
	String queryProp() default "";
	
	/** 不可取消选中 **/
	boolean lock() default false;
	
	// Defaults to false, so a column counts as sortable only when it sets this explicitly.
	boolean sort() default false;

}
