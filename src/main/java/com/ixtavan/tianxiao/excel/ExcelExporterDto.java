/*
 * Marks a class, and through Inherited its subclasses, as resolvable by the exporter's class
 * constructor.
 */
package com.ixtavan.tianxiao.excel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface ExcelExporterDto {
	
}
