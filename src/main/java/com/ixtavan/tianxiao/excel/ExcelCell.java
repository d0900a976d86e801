package com.ixtavan.tianxiao.excel;

import lombok.Data;

/**
 * One cell of an export: its value and, optionally, its style.
 */
@Data
public class ExcelCell {

    private Object value;

    private ExcelCellStyle style;

    public ExcelCell(Object value) {
        this.value = value;
    }

    public ExcelCell(Object value, ExcelCellStyle style) {
        this.value = value;
        this.style = style;
    }
}
