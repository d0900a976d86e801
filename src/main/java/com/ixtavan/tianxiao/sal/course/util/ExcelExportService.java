/*
 * Writes the teacher class-hour export and streams it to the browser. createSheet builds one sheet
 * per call: merged title rows, then a header taken from the export fields, then data rows built
 * from each teacher's courses. It writes one row per course or one row per lesson, depending on
 * the detail flag. writeRow fills the cells by value type, and style() caches cell styles in the
 * caller's map by format string; those styles are created on the workbook passed in, so the map
 * goes with that workbook. exportExcel is called last, once the sheets are built, and writes the
 * whole workbook to the HTTP response.
 */
package com.ixtavan.tianxiao.sal.course.util;

import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgTeacherLessonInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherClassHourDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherCourseDto;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes the teacher class-hour sheets. The summary sheet has one row per teacher and class
 * (name, class, lessons, minutes, students, signed, leave, absent, then pay per lesson / per hour /
 * per student left blank to fill in, each with a formula for its total, and the sum of the three);
 * the detail sheet has one row per lesson.
 */
public class ExcelExportService {

    /**
     * Map key for the title and header style. style() gives this key no data format, so no export
     * field format may use the same string.
     */
    private static final String TITLE_STYLE = "__title";

    /**
     * @param titles rows above the header, each a map of row, titleName, startCell, endCell
     *               (merged); the header row follows the last title row
     * @param detail false for the summary sheet, true for the per-lesson sheet
     */
    public static void createSheet(Workbook workbook, String sheetName, List<Map<String, Object>> titles,
            Map<String, CellStyle> cellStyleMap, List<ExportField> fields, List<TeacherClassHourDto> dtoList,
            boolean detail) {
        Sheet sheet = workbook.createSheet(sheetName);
        int rowIndex = 0;
        if (titles != null) {
            for (Map<String, Object> title : titles) {
                int r = (Integer) title.get("row");
                // Reuses a row that an earlier title with the same row number already created, so
                // two titles can sit side by side on one row.
                Row row = sheet.getRow(r) != null ? sheet.getRow(r) : sheet.createRow(r);
                int start = (Integer) title.get("startCell");
                int end = (Integer) title.get("endCell");
                Cell cell = row.createCell(start);
                cell.setCellValue(String.valueOf(title.get("titleName")));
                cell.setCellStyle(style(workbook, cellStyleMap, TITLE_STYLE));
                // Only a span of two or more cells is merged; when startCell equals endCell the
                // title stays a plain cell.
                if (end > start) {
                    sheet.addMergedRegion(new CellRangeAddress(r, r, start, end));
                }
                // The header goes below the highest title row, whatever order the titles come in.
                // For example, titles on rows 0 and 1 give rowIndex 2, so the header is on row 2
                // and data starts on row 3.
                rowIndex = Math.max(rowIndex, r + 1);
            }
        }
        Row header = sheet.createRow(rowIndex++);
        for (int i = 0; i < fields.size(); i++) {
            sheet.setColumnWidth(i, fields.get(i).getWidth());
            Cell cell = header.createCell(i);
            cell.setCellValue(fields.get(i).getName());
            cell.setCellStyle(style(workbook, cellStyleMap, TITLE_STYLE));
        }
        // A null list leaves a sheet that holds only the titles and the header.
        if (dtoList == null) {
            return;
        }
        for (TeacherClassHourDto teacher : dtoList) {
            if (teacher.getCourses() == null) {
                continue;
            }
            for (TeacherCourseDto course : teacher.getCourses()) {
                // In a detail sheet, a course whose lessons are null writes no row.
                if (detail) {
                    if (course.getLessons() == null) {
                        continue;
                    }
                    for (OrgTeacherLessonInfoDto lesson : course.getLessons()) {
                        writeRow(workbook, cellStyleMap, sheet.createRow(rowIndex++), fields, detailValues(teacher, course, lesson));
                    }
                } else {
                    Row row = sheet.createRow(rowIndex++);
                    writeRow(workbook, cellStyleMap, row, fields, summaryValues(teacher, course));
                    // writeRow fills only columns 0 to 7, one per summary value. The formulas then
                    // take columns 9, 11, 13 and 14, which leaves 8, 10 and 12 empty for the user
                    // to type in.
                    writeSummaryFormulas(row, fields.size());
                }
            }
        }
    }

    public static void exportExcel(HttpServletResponse response, Workbook workbook, String fileName) throws IOException {
        // Clears any headers and buffered output set earlier, so the headers below are the only
        // ones sent.
        response.reset();
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // The file name is URL-encoded as UTF-8 so that non-ASCII names can go in the header.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
        OutputStream out = response.getOutputStream();
        workbook.write(out);
        out.flush();
    }

    /**
     * The order of these values must match summary columns 0 to 7, because the formulas read
     * columns 2, 3 and 5.
     */
    private static List<Object> summaryValues(TeacherClassHourDto teacher, TeacherCourseDto course) {
        List<Object> values = new ArrayList<>();
        values.add(teacher.getTeacherName());
        values.add(course.getCourseName());
        values.add(course.getLessonCount());
        values.add(course.getMinutes());
        values.add(course.getStudentCount());
        values.add(course.getSignCount());
        values.add(course.getLeaveCount());
        values.add(course.getAbsentCount());
        return values;
    }

    /**
     * Fifteen values, in the same order as the detail sheet's field columns.
     */
    private static List<Object> detailValues(TeacherClassHourDto teacher, TeacherCourseDto course,
            OrgTeacherLessonInfoDto lesson) {
        List<Object> values = new ArrayList<>();
        values.add(teacher.getTeacherName());
        values.add(course.getCourseName());
        values.add(lesson.getLessonNumberInfo());
        values.add(lesson.getName());
        values.add(lesson.getRoomName());
        values.add(lesson.getStartTime());
        values.add(lesson.getLessonTime());
        values.add(lesson.getMinutes());
        values.add(lesson.getStudentCount());
        values.add(lesson.getFreeLessonCount());
        values.add(lesson.getSignCount());
        values.add(lesson.getLeaveCount());
        values.add(lesson.getAbsentCount());
        values.add(lesson.getUnsignCount());
        values.add(lesson.getSignRate());
        return values;
    }

    /** Totals of the summary row: pay per lesson * lessons, per hour * minutes / 60, per student * signed, and their sum. */
    private static void writeSummaryFormulas(Row row, int columns) {
        // With fewer than 15 columns there are no pay columns, so no formulas are written. The 15
        // columns are 8 data columns, 3 pay and total pairs, and 1 sum.
        if (columns < 15) {
            return;
        }
        // Excel A1 references count rows from 1, while POI row indexes start at 0. For example,
        // row index 3 gives J4 = I4*C4.
        int r = row.getRowNum() + 1;
        row.createCell(9).setCellFormula(ref(8, r) + "*" + ref(2, r));
        // Converts minutes to hours. For example, 90 minutes at 100 per hour gives 100*90/60 =
        // 150.
        row.createCell(11).setCellFormula(ref(10, r) + "*" + ref(3, r) + "/60");
        row.createCell(13).setCellFormula(ref(12, r) + "*" + ref(5, r));
        row.createCell(14).setCellFormula(ref(9, r) + "+" + ref(11, r) + "+" + ref(13, r));
    }

    private static String ref(int col, int row) {
        // For example, column 8 on row 4 gives "I4".
        return CellReference.convertNumToColString(col) + row;
    }

    private static void writeRow(Workbook workbook, Map<String, CellStyle> cellStyleMap, Row row,
            List<ExportField> fields, List<Object> values) {
        // Stops at whichever list is shorter, so extra fields get no cell at all.
        for (int i = 0; i < fields.size() && i < values.size(); i++) {
            Object value = values.get(i);
            Cell cell = row.createCell(i);
            // The style is set before the null check, so empty cells still carry the column's
            // format.
            cell.setCellStyle(style(workbook, cellStyleMap, fields.get(i).getFormat()));
            if (value == null) {
                continue;
            }
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                // A Date cell shows as a date only if the column's format is a date format;
                // otherwise Excel shows the serial number.
                cell.setCellValue((Date) value);
            } else {
                cell.setCellValue(value.toString());
            }
        }
    }

    private static CellStyle style(Workbook workbook, Map<String, CellStyle> cellStyleMap, String format) {
        // Keeping one style per format string keeps the workbook's style count small, since Excel
        // limits how many styles a file may hold.
        CellStyle style = cellStyleMap.get(format);
        if (style == null) {
            style = workbook.createCellStyle();
            if (!TITLE_STYLE.equals(format)) {
                style.setDataFormat(workbook.createDataFormat().getFormat(format));
            }
            cellStyleMap.put(format, style);
        }
        return style;
    }
}
