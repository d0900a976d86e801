package com.ixtavan.tianxiao.excel;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Rows of an Excel sheet to and from Object arrays: cell values as read from an uploaded file, and rows
 * written under a bold header row.
 */
public final class ExcelExporterUtils {

    private static final String HEADER_STYLE = "header";
    private static final String DATE_STYLE = "date";

    private ExcelExporterUtils() {
    }

    /**
     * Writes the headers into the sheet's first row and each data array into the rows after it. Dates are
     * written as date cells, numbers as numeric cells, anything else as its text; null leaves the cell empty.
     * The styles made for the workbook are kept in cellStyleMap, so sheets of one workbook share them.
     */
    public static void fillSheet(Sheet sheet, List<String> headers, List<Object[]> datas,
            Map<String, CellStyle> cellStyleMap) {
        Workbook workbook = sheet.getWorkbook();
        int rowNum = 0;
        if (headers != null) {
            CellStyle headerStyle = cellStyleMap.get(HEADER_STYLE);
            if (headerStyle == null) {
                headerStyle = workbook.createCellStyle();
                Font font = workbook.createFont();
                font.setBoldweight(ExcelCellStyle.BOLD);
                headerStyle.setFont(font);
                cellStyleMap.put(HEADER_STYLE, headerStyle);
            }
            Row row = sheet.createRow(rowNum++);
            for (int i = 0; i < headers.size(); i++) {
                Cell cell = row.createCell(i);
                cell.setCellValue(headers.get(i));
                cell.setCellStyle(headerStyle);
            }
        }
        if (datas == null) {
            return;
        }
        for (Object[] data : datas) {
            Row row = sheet.createRow(rowNum++);
            if (data == null) {
                continue;
            }
            for (int i = 0; i < data.length; i++) {
                Object value = data[i];
                if (value == null) {
                    continue;
                }
                Cell cell = row.createCell(i);
                if (value instanceof Date) {
                    CellStyle dateStyle = cellStyleMap.get(DATE_STYLE);
                    if (dateStyle == null) {
                        dateStyle = workbook.createCellStyle();
                        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat()
                                .getFormat(ExcelHandler.DEFAULT_DATE_FORMAT));
                        cellStyleMap.put(DATE_STYLE, dateStyle);
                    }
                    cell.setCellValue((Date) value);
                    cell.setCellStyle(dateStyle);
                } else if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else {
                    cell.setCellValue(value.toString());
                }
            }
        }
    }

    /**
     * The value of a cell: a Date for a date-formatted number, otherwise text ("" for a missing, blank or
     * error cell; a whole number without a decimal point, e.g. a mobile number 13712345678). A formula gives
     * the value of its cached result.
     */
    public static Object getValueFromCell(Cell cell) {
        if (cell == null) {
            return "";
        }
        int type = cell.getCellType();
        if (type == Cell.CELL_TYPE_FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case Cell.CELL_TYPE_STRING:
                return cell.getStringCellValue();
            case Cell.CELL_TYPE_NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                return numberText(cell.getNumericCellValue());
            case Cell.CELL_TYPE_BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }

    private static String numberText(double d) {
        BigDecimal value = BigDecimal.valueOf(d).stripTrailingZeros();
        return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
    }

    /**
     * All rows of the workbook's sheet at sheetIndex that hold a value, each as the values of its cells from
     * column 0 (see {@link #getValueFromCell}). The stream is read to its end, not closed.
     */
    public static List<Object[]> read(InputStream in, int sheetIndex) throws IOException {
        List<Object[]> datas = new ArrayList<Object[]>();
        Workbook workbook;
        try {
            workbook = WorkbookFactory.create(in);
        } catch (InvalidFormatException e) {
            throw new IOException("not an excel file", e);
        }
        try {
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                if (row == null || row.getLastCellNum() <= 0) {
                    continue;
                }
                Object[] data = new Object[row.getLastCellNum()];
                boolean hasValue = false;
                for (int c = 0; c < data.length; c++) {
                    data[c] = getValueFromCell(row.getCell(c));
                    hasValue |= StringUtils.isNotBlank(data[c].toString());
                }
                if (hasValue) {
                    datas.add(data);
                }
            }
        } finally {
            workbook.close();
        }
        return datas;
    }
}
