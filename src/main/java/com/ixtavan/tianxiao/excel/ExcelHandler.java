package com.ixtavan.tianxiao.excel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Turns a field's value into its cell by the {@link ExcelType} registered for the field (GENERAL
 * when none is).
 */
@EqualsAndHashCode
@ToString
public class ExcelHandler {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, ExcelType> handlers = new HashMap<String, ExcelType>();

    private final Map<String, String> timeFormats = new HashMap<String, String>();

    public void registerHandler(String fieldName, ExcelType excelType) {
        handlers.put(fieldName, excelType);
    }

    public void batchRegisterHandler(String[] fieldNames, ExcelType excelType) {
        for (String fieldName : fieldNames) {
            registerHandler(fieldName, excelType);
        }
    }

    /**
     * The date format of a DATE field; a blank one means {@link #DEFAULT_DATE_FORMAT}.
     */
    public void registerTimeFormat(String fieldName, String format) {
        timeFormats.put(fieldName, format);
    }

    public ExcelCell getExcelValue(String fieldName, Object value) {
        ExcelType type = handlers.get(fieldName);
        if (type == ExcelType.DATE) {
            String format = timeFormats.get(fieldName);
            ExcelCellStyle style = new ExcelCellStyle();
            style.setDataFormat(format == null || format.trim().isEmpty() ? DEFAULT_DATE_FORMAT : format);
            Object date = value instanceof Number ? new Date(((Number) value).longValue()) : value;
            return new ExcelCell(date, style);
        }
        return new ExcelCell(value);
    }
}
