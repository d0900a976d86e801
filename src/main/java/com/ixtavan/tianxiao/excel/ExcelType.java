package com.ixtavan.tianxiao.excel;

/**
 * How a field's value is put into its cell: GENERAL as it is (number, text, ...), DATE as a date
 * (a Date, or a number of epoch milliseconds) shown in the field's registered format.
 */
public enum ExcelType {
    GENERAL,
    DATE
}
