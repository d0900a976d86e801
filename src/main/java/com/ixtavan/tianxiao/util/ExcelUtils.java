package com.ixtavan.tianxiao.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Writing cells and styles of .xlsx sheets (templates filled with data).
 */
public final class ExcelUtils {

    private ExcelUtils() {
    }

    /** The style and data format of a template cell. */
    public static class CellInfo {

        private final CellStyle cellStyle;
        private final short dataFormat;

        public CellInfo(CellStyle cellStyle, short dataFormat) {
            this.cellStyle = cellStyle;
            this.dataFormat = dataFormat;
        }

        public CellStyle getCellStyle() {
            return cellStyle;
        }

        public short getDataFormat() {
            return dataFormat;
        }
    }

    /** The cells firstCell..lastCell of the row (those that exist), by column. */
    public static Map<Integer, CellInfo> getCellInfoMap(XSSFSheet sheet, int rowNo, int firstCell, int lastCell) {
        Map<Integer, CellInfo> map = new HashMap<>();
        XSSFRow row = sheet.getRow(rowNo);
        if (row != null) {
            for (int i = firstCell; i <= lastCell; i++) {
                XSSFCell cell = row.getCell(i);
                if (cell != null) {
                    map.put(i, new CellInfo(cell.getCellStyle(), cell.getCellStyle().getDataFormat()));
                }
            }
        }
        return map;
    }

    /** A copy of the style with the data format of the template cell of the column (the style itself when there is none). */
    public static CellStyle decorateStyleWithDataFormatMap(int cellNo, XSSFCellStyle style, Map<Integer, CellInfo> formatMap) {
        CellInfo info = formatMap == null ? null : formatMap.get(cellNo);
        if (info == null) {
            return style;
        }
        XSSFCellStyle copy = (XSSFCellStyle) style.clone();
        copy.setDataFormat(info.getDataFormat());
        return copy;
    }

    public static void fillCellStyleWithBGColor(XSSFCellStyle style, XSSFColor color, short fillPattern) {
        style.setFillForegroundColor(color);
        style.setFillPattern(fillPattern);
    }

    /** The same border and border colour on all four sides. */
    public static void fillCellStyleWithFullBorder(XSSFCellStyle style, short border, short color) {
        style.setBorderTop(border);
        style.setBorderBottom(border);
        style.setBorderLeft(border);
        style.setBorderRight(border);
        style.setTopBorderColor(color);
        style.setBottomBorderColor(color);
        style.setLeftBorderColor(color);
        style.setRightBorderColor(color);
    }

    public static void fillTheXSSFCellWithStringValue(XSSFSheet sheet, int rowNo, int cellNo, CellStyle style, String value) {
        XSSFCell cell = cell(sheet, rowNo, cellNo, style);
        cell.setCellValue(value);
    }

    /** A null value leaves the cell empty. */
    public static void fillTheXSSFCellWithIntValue(XSSFSheet sheet, int rowNo, int cellNo, CellStyle style, Number value) {
        XSSFCell cell = cell(sheet, rowNo, cellNo, style);
        if (value != null) {
            cell.setCellValue(value.longValue());
        }
    }

    /** A null value leaves the cell empty. */
    public static void fillTheXSSFCellWithDoubleValue(XSSFSheet sheet, int rowNo, int cellNo, CellStyle style, Number value) {
        XSSFCell cell = cell(sheet, rowNo, cellNo, style);
        if (value != null) {
            cell.setCellValue(value.doubleValue());
        }
    }

    /** A null value leaves the cell empty. */
    public static void fillTheXSSFCellWithDateValue(XSSFSheet sheet, int rowNo, int cellNo, CellStyle style, Date value) {
        XSSFCell cell = cell(sheet, rowNo, cellNo, style);
        if (value != null) {
            cell.setCellValue(value);
        }
    }

    /** Shows title and content as the input prompt of the cells firstRow..lastRow, firstCol..lastCol; any value is accepted. */
    public static void setHSSFStringPrompt(XSSFSheet sheet, String title, String content, int firstRow, int lastRow, int firstCol, int lastCol) {
        DataValidationHelper helper = sheet.getDataValidationHelper();
        DataValidationConstraint constraint = helper.createTextLengthConstraint(DataValidationConstraint.OperatorType.GREATER_OR_EQUAL, "0", null);
        DataValidation validation = helper.createValidation(constraint, new CellRangeAddressList(firstRow, lastRow, firstCol, lastCol));
        validation.createPromptBox(title, content);
        validation.setShowPromptBox(true);
        validation.setShowErrorBox(false);
        sheet.addValidationData(validation);
    }

    private static XSSFCell cell(XSSFSheet sheet, int rowNo, int cellNo, CellStyle style) {
        XSSFRow row = sheet.getRow(rowNo);
        if (row == null) {
            row = sheet.createRow(rowNo);
        }
        XSSFCell cell = row.getCell(cellNo);
        if (cell == null) {
            cell = row.createCell(cellNo);
        }
        if (style != null) {
            cell.setCellStyle(style);
        }
        return cell;
    }
}
