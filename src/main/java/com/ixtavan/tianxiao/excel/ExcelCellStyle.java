package com.ixtavan.tianxiao.excel;

import lombok.Data;

/**
 * The look of a cell: font weight (700 or more is bold) and an Excel number/date format.
 */
@Data
public class ExcelCellStyle {

    public static final short BOLD = 700;

    /** Header cells: bold. */
    public static final ExcelCellStyle HEAD_STYLE = new ExcelCellStyle();

    static {
        HEAD_STYLE.setBoldWeight(BOLD);
    }

    private short boldWeight;

    /** Excel data format, e.g. "yyyy-MM-dd"; null for none. */
    private String dataFormat;
}
