/*
 * Implementers supply Excel header cells once and value cells per item.
 */
package com.ixtavan.tianxiao.util.excel;

import com.ixtavan.tianxiao.excel.ExcelCell;

public interface Excelable<T> {
    ExcelCell[] exportRowName();

    ExcelCell[] exportRowValue(T t);
}
