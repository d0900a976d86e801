/*
 * Builds Excel sheets of finance data with Apache POI and streams a workbook to an HTTP response.
 * Each sheet builder first calls createSheet, which writes one title line per string and then a
 * header row from the export fields. It then appends one row per record below the last used row.
 * Cell styles are shared through the caller's cellStyleMap, keyed by data format, so one map
 * should serve all sheets of a workbook. Every value is written as a text cell, and a null amount
 * is left blank.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service;

import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceInfoDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFinanceRecordDto;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Writes the finance export: a sheet of title lines, a header row of the fields and one row per record, and
 * the workbook as the HTTP response.
 */
public final class ExcelFinanceExportService {

    /**
     * Only static helpers, so there is nothing to instantiate.
     */
    private ExcelFinanceExportService() {
    }

    /** The summary sheet: per day or month, the income and expense counts and sums, and the total. */
    public static void createFinanceRecordSheet(Workbook workbook, String sheetName, List<String> titles,
            Map<String, CellStyle> cellStyleMap, List<ExportField> fields, List<TxFinanceRecordDto> records) {
        Sheet sheet = createSheet(workbook, sheetName, titles, cellStyleMap, fields);
        for (TxFinanceRecordDto record : records) {
            // Appending after getLastRowNum puts the first record right under the header row that
            // createSheet wrote.
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            int i = 0;
            // Columns are fixed by position (date, income count, income sum, expense count,
            // expense sum, balance), so fields needs at least six entries or get throws.
            text(row, i++, style(workbook, cellStyleMap, fields.get(0)),
                    StringUtils.defaultString(DateUtil.getStrByDate(record.getCreateTime())));
            text(row, i++, style(workbook, cellStyleMap, fields.get(1)), String.valueOf(record.getIncomeNum()));
            text(row, i++, style(workbook, cellStyleMap, fields.get(2)), money(record.getIncomeSum()));
            text(row, i++, style(workbook, cellStyleMap, fields.get(3)), String.valueOf(record.getExpendNum()));
            text(row, i++, style(workbook, cellStyleMap, fields.get(4)), money(record.getExpendSum()));
            text(row, i, style(workbook, cellStyleMap, fields.get(5)), money(record.getAllBalance()));
        }
    }

    /** The detail sheet: one row per finance record. */
    public static void createFinanceInfoSheet(Workbook workbook, String sheetName, List<String> titles,
            Map<String, CellStyle> cellStyleMap, List<ExportField> fields, List<TxFinanceInfoDto> infos) {
        Sheet sheet = createSheet(workbook, sheetName, titles, cellStyleMap, fields);
        for (TxFinanceInfoDto info : infos) {
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            // A null or non-negative amount counts as income; a negative one goes to the expense
            // column as its absolute value, so -12.5 is written as the money text of 12.5 under
            // expense and blank under income.
            boolean income = info.getOpMoney() == null || info.getOpMoney() >= 0;
            String[] values = {StringUtils.defaultString(info.getPurchaseId()),
                StringUtils.defaultString(info.getOpTypeStr()), StringUtils.defaultString(info.getOpInfo()),
                StringUtils.defaultString(DateUtil.getAllDayStr(info.getCreateTime())),
                income ? money(info.getOpMoney()) : "", income ? "" : money(-info.getOpMoney()),
                StringUtils.defaultString(info.getPayTypeStr()), money(info.getBalance())};
            // Stops at the shorter of values and fields, so a shorter field list drops trailing
            // columns instead of failing.
            for (int i = 0; i < values.length && i < fields.size(); i++) {
                text(row, i, style(workbook, cellStyleMap, fields.get(i)), values[i]);
            }
        }
    }

    /** Sends the workbook as an attachment named fileName. */
    public static void exportExcel(HttpServletResponse response, Workbook workbook, String fileName)
            throws IOException {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // URL-encodes the name in UTF-8 and turns the form-encoding '+' for a space into %20, so
        // "a b.xlsx" is sent as a%20b.xlsx.
        response.setHeader("Content-Disposition",
                "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        // try-with-resources closes the response stream once the workbook is written.
        try (OutputStream out = response.getOutputStream()) {
            workbook.write(out);
            out.flush();
        }
    }

    private static Sheet createSheet(Workbook workbook, String sheetName, List<String> titles,
            Map<String, CellStyle> cellStyleMap, List<ExportField> fields) {
        Sheet sheet = workbook.createSheet(sheetName);
        // Titles fill rows 0 to n-1, each in column 0, and the header lands on row n.
        int rowNum = 0;
        for (String title : titles) {
            sheet.createRow(rowNum++).createCell(0).setCellValue(title);
        }
        Row header = sheet.createRow(rowNum);
        for (int i = 0; i < fields.size(); i++) {
            // POI takes column widths in units of 1/256 of a character width.
            sheet.setColumnWidth(i, fields.get(i).getWidth());
            header.createCell(i).setCellValue(fields.get(i).getName());
        }
        return sheet;
    }

    /** One cell style per data format, kept in cellStyleMap. */
    private static CellStyle style(Workbook workbook, Map<String, CellStyle> cellStyleMap, ExportField field) {
        // computeIfAbsent creates one style per format string and reuses it, so the workbook does
        // not collect a new style for every cell.
        return cellStyleMap.computeIfAbsent(field.getFormat(), format -> {
            CellStyle style = workbook.createCellStyle();
            style.setDataFormat(workbook.createDataFormat().getFormat(format));
            return style;
        });
    }

    private static void text(Row row, int column, CellStyle style, String value) {
        // The style is set before the string value, and the cell is always a text cell.
        Cell cell = row.createCell(column);
        cell.setCellStyle(style);
        cell.setCellValue(value);
    }

    private static String money(Double value) {
        // A null amount becomes empty text instead of a number.
        return value == null ? "" : NumberUtil.get2FromDouble(value);
    }
}
