package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

public final class ExcelUtil {

    private ExcelUtil() {
    }

    /** Writes a text cell; null becomes an empty cell. */
    public static HSSFCell createCell(HSSFRow row, int column, String value) {
        HSSFCell cell = row.createCell(column);
        cell.setCellValue(value == null ? "" : value);
        return cell;
    }
}
