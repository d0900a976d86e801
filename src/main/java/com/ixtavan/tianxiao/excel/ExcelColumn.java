/*
 * Marks a field as an export column, with its header text, cell type and date pattern.
 */
package com.ixtavan.tianxiao.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ExcelColumn {
	String value();
	
	ExcelType excelType() default ExcelType.GENERAL;
	
	String dataFormat() default "";
	
	
	
}
