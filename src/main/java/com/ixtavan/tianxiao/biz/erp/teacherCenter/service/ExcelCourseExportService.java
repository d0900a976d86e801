/*
 * Builds sheets with POI in a workbook the caller owns and streams it out. Each create method adds
 * one named sheet and writes a header row from the ExportField list. Column i of the data always
 * takes field i's format. Cell styles are shared through the caller's cellStyleMap, keyed by
 * format string, so sheets built with the same map reuse one style per format.
 */
package com.ixtavan.tianxiao.biz.erp.teacherCenter.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.LessonTimeTableResponseDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.CourseStudent;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.DayScheduleDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.ExportCourseInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.exportCourse.LessonScheduleDto;
import com.ixtavan.tianxiao.excel.dto.ExportField;
import com.ixtavan.tianxiao.sal.course.util.ExcelExportService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Writes the ERP excel exports. The class export sheet: a header row, then one row per student of the class (name, mobile,
 * total, finished, left), the class cells (name, teachers, type, rooms, student count) merged down
 * over the student rows. A class without students gets one row with blank student cells.
 */
public class ExcelCourseExportService {

    /**
     * Only static methods; the class is never instantiated.
     */
    private ExcelCourseExportService() {
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void createCourseSheet(Workbook workbook, String sheetName, Map cellStyleMap,
            List<ExportField> fields, ExportCourseInfoDto data) {
        Sheet sheet = workbook.createSheet(sheetName);
        // The header takes row 0, so student rows start at row 1.
        writeHeader(sheet, 0, fields);
        List<List<Object>> studentRows = new ArrayList<>();
        if (data.getStudentList() != null) {
            for (CourseStudent student : data.getStudentList()) {
                // Each student's values are rendered in the class's charge unit.
                studentRows.add(student.getStudentValueList(data.getChargeUnit()));
            }
        }
        // The placeholder row keeps a class with no students on the sheet.
        if (studentRows.isEmpty()) {
            studentRows.add(CourseStudent.getDefaultValueList());
        }
        // Course values come first in every row and student values after them, so the fields must
        // list the course columns before the student columns.
        List<Object> courseValues = data.getCourseValueList();
        int rowIndex = 1;
        for (List<Object> studentValues : studentRows) {
            Row row = sheet.createRow(rowIndex);
            List<Object> values = new ArrayList<>(courseValues);
            values.addAll(studentValues);
            // Writing stops at the shorter of fields and values: extra values are dropped, and
            // extra fields get no cell.
            for (int i = 0; i < fields.size() && i < values.size(); i++) {
                Cell cell = row.createCell(i);
                cell.setCellStyle(style(workbook, cellStyleMap, fields.get(i).getFormat()));
                // Course cells hold a value only in the first data row. The rows below get a
                // styled but empty cell, because the merge below shows the top cell's value over
                // the whole range.
                Object value = rowIndex == 1 || i >= courseValues.size() ? values.get(i) : null;
                // Numbers are stored as numeric cells so the field's data format applies to them;
                // other non-null values become text, and null leaves the cell empty.
                if (value instanceof Number) {
                    cell.setCellValue(((Number) value).doubleValue());
                } else if (value != null) {
                    cell.setCellValue(value.toString());
                }
            }
            rowIndex++;
        }
        // With a single row there is nothing to merge.
        if (studentRows.size() > 1) {
            for (int i = 0; i < courseValues.size() && i < fields.size(); i++) {
                // The range spans rows 1 through the row count. For example, 3 students merge rows
                // 1–3 of each course column.
                sheet.addMergedRegion(new CellRangeAddress(1, studentRows.size(), i, i));
            }
        }
    }

    /**
     * The timetable of a date range: the title rows (each merged over all columns), the header row,
     * then the lessons, each in the column of its day (column 1 is startDate's day, column 0 holds
     * the row number); the n-th lesson of a day, in the list order, goes in the n-th lesson row.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void createSheet(Workbook workbook, String sheetName, List<String> titles, Map cellStyleMap,
            List<ExportField> fields, List<LessonTimeTableResponseDto> dtoList, Date startDate) {
        Sheet sheet = workbook.createSheet(sheetName);
        int rowIndex = 0;
        if (titles != null) {
            for (String title : titles) {
                sheet.createRow(rowIndex).createCell(0).setCellValue(title);
                // With only one column the title cell stands alone, so no merge is added.
                if (fields.size() > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, fields.size() - 1));
                }
                rowIndex++;
            }
        }
        // The header goes below the titles; the post-increment puts the first lesson row right
        // under it.
        writeHeader(sheet, rowIndex++, fields);
        List<List<String>> days = new ArrayList<>();
        // There is one day bucket per field after the first, because column 0 holds the row
        // number.
        for (int i = 1; i < fields.size(); i++) {
            days.add(new ArrayList<String>());
        }
        if (dtoList != null) {
            for (LessonTimeTableResponseDto dto : dtoList) {
                int day = DateUtil.getDateDiff(startDate, dto.getStartTime());
                // Lessons before startDate, or past the last day column, are dropped. For example,
                // 8 fields give 7 day columns, so offset 7 is skipped.
                if (day >= 0 && day < days.size()) {
                    days.get(day).add(lessonText(dto));
                }
            }
        }
        // The busiest day decides how many lesson rows are written.
        int rows = 0;
        for (List<String> day : days) {
            rows = Math.max(rows, day.size());
        }
        for (int r = 0; r < rows; r++) {
            Row row = sheet.createRow(rowIndex++);
            // The row number is 1-based and the cell gets no style.
            row.createCell(0).setCellValue(r + 1);
            for (int d = 0; d < days.size(); d++) {
                // Days with fewer lessons leave the cells of the lower rows uncreated.
                if (r < days.get(d).size()) {
                    Cell cell = row.createCell(d + 1);
                    // Bucket d sits in column d + 1, so its format is taken from field d + 1.
                    cell.setCellStyle(style(workbook, cellStyleMap, fields.get(d + 1).getFormat()));
                    cell.setCellValue(days.get(d).get(r));
                }
            }
        }
    }

    /**
     * The week timetable: one column per day (header from the fields), the day's lessons top down in
     * their order, each as its schedule content.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void createScheduleSheet(Workbook workbook, String sheetName, Map cellStyleMap,
            List<ExportField> fields, List<DayScheduleDto> data) {
        Sheet sheet = workbook.createSheet(sheetName);
        writeHeader(sheet, 0, fields);
        // A day with null lessons counts as zero; the busiest day sets the row count.
        int rows = 0;
        for (DayScheduleDto day : data) {
            rows = Math.max(rows, day.getLessons() == null ? 0 : day.getLessons().size());
        }
        for (int r = 0; r < rows; r++) {
            Row row = sheet.createRow(r + 1);
            // Day d goes in column d, and days beyond the field count are dropped.
            for (int d = 0; d < data.size() && d < fields.size(); d++) {
                List<LessonScheduleDto> lessons = data.get(d).getLessons();
                if (lessons != null && r < lessons.size()) {
                    Cell cell = row.createCell(d);
                    cell.setCellStyle(style(workbook, cellStyleMap, fields.get(d).getFormat()));
                    cell.setCellValue(lessons.get(r).getScheduleContent());
                }
            }
        }
    }

    public static void exportExcel(HttpServletResponse response, Workbook workbook, String fileName)
            throws IOException {
        // Delegates with a null request.
        exportExcel(null, response, workbook, fileName);
    }

    public static void exportExcel(HttpServletRequest request, HttpServletResponse response, Workbook workbook,
            String fileName) throws IOException {
        // Only the response, workbook and file name are passed on.
        ExcelExportService.exportExcel(response, workbook, fileName);
    }

    private static void writeHeader(Sheet sheet, int rowIndex, List<ExportField> fields) {
        Row header = sheet.createRow(rowIndex);
        for (int i = 0; i < fields.size(); i++) {
            // The field width goes straight to setColumnWidth, which POI reads in 1/256ths of a
            // character width.
            sheet.setColumnWidth(i, fields.get(i).getWidth());
            header.createCell(i).setCellValue(fields.get(i).getName());
        }
    }

    /** course name, lesson time, teacher and room, one per line */
    private static String lessonText(LessonTimeTableResponseDto dto) {
        // The result looks like "Math\n09:00-10:00\nName\nRoom", and the teacher and room lines
        // are left out when null.
        StringBuilder text = new StringBuilder();
        text.append(dto.getCourseName() == null ? "" : dto.getCourseName());
        text.append("\n").append(dto.getBeginTimeStr()).append("-").append(dto.getEndTimeStr());
        if (dto.getTeacherName() != null) {
            text.append("\n").append(dto.getTeacherName());
        }
        if (dto.getRoomName() != null) {
            text.append("\n").append(dto.getRoomName());
        }
        return text.toString();
    }

    private static CellStyle style(Workbook workbook, Map<String, CellStyle> cellStyleMap, String format) {
        // The cached style is reused because a workbook caps how many cell styles it can hold.
        CellStyle style = cellStyleMap.get(format);
        if (style == null) {
            style = workbook.createCellStyle();
            style.setDataFormat(workbook.createDataFormat().getFormat(format));
            // Caching by format string lets every later cell with the same format, on any sheet
            // built with this map, share the style.
            cellStyleMap.put(format, style);
        }
        return style;
    }
}
