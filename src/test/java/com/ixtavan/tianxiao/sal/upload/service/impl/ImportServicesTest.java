/*
 * Drives the two import paths for student and course files. UploadService parses and saves in one
 * asynchronous task, identified by an int, and ends by reporting an exception or an error-file
 * URL. CrmUploadService first validates into a task identified by a string and kept in Redis, and
 * saves nothing until doImport is called. The helpers create an org with its account and info
 * rows, build xlsx files in the template layout with POI, and poll task status through Await until
 * a task ends. The tests then check counts, saved students and courses, upload records and the
 * rows of the result workbooks.
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.dto.UploadRecordDto;
import com.ixtavan.tianxiao.sal.upload.service.CrmUploadService;
import com.ixtavan.tianxiao.sal.upload.service.UploadService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ImportServicesTest {

    /**
     * The template's fifteen columns in order; student fills index 0 (name), 1 (mobile), 2
     * (gender), 9 (birthday) and 12 (address).
     */
    private static final List<String> HEADERS = Arrays.asList("姓名", "手机号", "性别", "来源", "课程顾问", "标签", "亲属关系", "家长姓名",
            "家长手机号", "生日", "公立学校", "年级", "详细地址", "QQ", "邮箱");
    /**
     * Data type code that selects the student import in both services.
     */
    private static final int STUDENT = DataProcType.ORG_STUDENT.getType();

    @Autowired
    private UploadService uploadService;
    @Autowired
    private CrmUploadService crmUploadService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The account gets the same id and number, so queries by org_number below can use the org id;
     * the short name comes back as the upload record's org name.
     */
    private long newOrg() {
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", orgId, orgId);
        jdbc.update("insert into yunying.org_info (org_id, shortname) values (?, ?)", orgId, "短名" + orgId);
        return orgId;
    }

    private static String mobile() {
        // 10,000,000 plus a value below 89,999,999 always has eight digits, so the mobile has
        // eleven, for example 13712345678.
        return "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /** A student row: name, mobile, gender, then the rest empty but birthday and address. */
    private static Object[] student(String name, Object mobile, Object birthday, String address) {
        // Every other cell starts as "", which xlsx leaves blank instead of writing an empty
        // string.
        Object[] row = new Object[HEADERS.size()];
        Arrays.fill(row, "");
        row[0] = name;
        row[1] = mobile;
        row[2] = "男";
        row[9] = birthday;
        row[12] = address;
        return row;
    }

    /** The import template's layout: data on the second sheet, a title row, the header row, then the rows. */
    private static MockMultipartFile xlsx(String firstColumn, List<String> headers, Object[]... rows) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            wb.createSheet("说明");
            Sheet sheet = wb.createSheet("学员");
            CellStyle date = wb.createCellStyle();
            date.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy/m/d"));
            sheet.createRow(0).createCell(0).setCellValue("学员导入");
            // With a leading column such as 序号, the data shifts right by one and every row gets
            // its 1-based number in column 0.
            int first = firstColumn == null ? 0 : 1;
            Row header = sheet.createRow(1);
            if (firstColumn != null) {
                header.createCell(0).setCellValue(firstColumn);
            }
            for (int i = 0; i < headers.size(); i++) {
                header.createCell(first + i).setCellValue(headers.get(i));
            }
            for (int r = 0; r < rows.length; r++) {
                // Data starts at row 2, after the title row 0 and the header row 1.
                Row row = sheet.createRow(2 + r);
                if (firstColumn != null) {
                    row.createCell(0).setCellValue(r + 1);
                }
                for (int i = 0; i < rows[r].length; i++) {
                    Object v = rows[r][i];
                    // A Date becomes a date cell in yyyy/m/d format, a Number becomes a numeric
                    // cell (a Long mobile such as 13712345678 is exact as a double), other values
                    // become text, and "" gets no cell; an empty array yields a row with no cells.
                    if (v instanceof Date) {
                        row.createCell(first + i).setCellValue((Date) v);
                        row.getCell(first + i).setCellStyle(date);
                    } else if (v instanceof Number) {
                        row.createCell(first + i).setCellValue(((Number) v).doubleValue());
                    } else if (!"".equals(v)) {
                        row.createCell(first + i).setCellValue(v.toString());
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            // The file name's extension is the only hint of the format; the content type is left
            // null.
            return new MockMultipartFile("file", "students.xlsx", null, out.toByteArray());
        }
    }

    /**
     * Polls until the task has either an error-file URL or an exception, and returns that status;
     * both the finished case and the failed case end the wait.
     */
    private TaskStatus awaitUpload(long orgId, int taskId) throws Exception {
        return Await.until(() -> {
            TaskStatus s = uploadService.getUploadStatus(orgId, taskId);
            return s.getErrorFileUrl() != null || s.getException() != null ? s : null;
        }, Objects::nonNull, 20);
    }

    @Test
    void importsAnExcelOfStudentsAndExportsTheBadRowsToStorage() throws Exception {
        long orgId = newOrg();
        String good = mobile();
        // The good row's mobile is written as a number, while the bad row's seven-digit "1390000"
        // is text and fails.
        int taskId = uploadService.uploadFile(orgId, STUDENT, false,
                xlsx(null, HEADERS, student("张无忌", Long.parseLong(good), "", "光明顶"), student("周芷若", "1390000", "", "")));

        TaskStatus status = awaitUpload(orgId, taskId);
        assertNull(status.getException());
        assertEquals(1, status.getSuccessCount());
        assertEquals(1, status.getFailCount());
        // Once the task is done, the completion rate reads 100.
        assertEquals(100, status.getCompleteRate());
        assertTrue(redis.hasKey("TX#ERP#UPLOAD_TASK_CACHE::" + taskId), "progress is kept in Redis");
        assertEquals("光明顶", orgStudentDao.getStudentByMobileAndName(orgId, good, "张无忌").getAddress());

        // the bad row is exported to an Excel kept by the file storage
        String url = uploadService.getErrorFileUrl(orgId, taskId);
        assertEquals(url, status.getErrorFileUrl());
        assertTrue(url.startsWith("http://"), url);
        // another org does not see the task's progress
        assertThrows(BussinessException.class, () -> uploadService.getUploadStatus(newOrg(), taskId));
        // The error workbook holds the header row and exactly one bad row, with its mobile in
        // column 1 and no third row.
        try (InputStream in = new URL(url).openStream(); Workbook wb = WorkbookFactory.create(in)) {
            Sheet sheet = wb.getSheet("错误信息表");
            assertEquals("姓名", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("1390000", sheet.getRow(1).getCell(1).getStringCellValue());
            assertNull(sheet.getRow(2));
        }

        List<UploadRecordDto> records = uploadService.listUploadTask(orgId, null, null, DataProcType.ORG_STUDENT, 1);
        assertEquals(1, records.size());
        assertEquals("短名" + orgId, records.get(0).getOrgName());
        assertEquals(Integer.valueOf(1), records.get(0).getSuccessCount());
        assertEquals(Integer.valueOf(1), records.get(0).getFailCount());
    }

    @Test
    void importsACsvOfStudentsWithQuotedCells() throws Exception {
        long orgId = newOrg();
        String good = mobile();
        // The CSV starts with a byte-order mark and uses CRLF line ends; the quoted address keeps
        // its comma, and each doubled quote becomes one, giving 北京市,海淀区 "一号". The second row has
        // no name and fails.
        String csv = "\uFEFF" + String.join(",", HEADERS) + "\r\n"
                + "杨逍," + good + ",男,,,,,,,2010-5-6,,,\"北京市,海淀区 \"\"一号\"\"\",,\r\n"
                + "," + mobile() + ",女,,,,,,,,,,,,\r\n";
        // The upper-case .CSV extension is still read as CSV.
        int taskId = uploadService.uploadFile(orgId, STUDENT, false,
                new MockMultipartFile("file", "students.CSV", null, csv.getBytes(StandardCharsets.UTF_8)));

        TaskStatus status = awaitUpload(orgId, taskId);
        assertEquals(1, status.getSuccessCount());
        assertEquals(1, status.getFailCount());
        OrgStudent student = orgStudentDao.getStudentByMobileAndName(orgId, good, "杨逍");
        assertEquals("北京市,海淀区 \"一号\"", student.getAddress());
        // The unpadded 2010-5-6 is stored as 2010-05-06.
        assertEquals("2010-05-06", new SimpleDateFormat("yyyy-MM-dd").format(student.getBirthday()));
    }

    @Test
    void refusesFilesItCannotRead() throws Exception {
        long orgId = newOrg();
        MockMultipartFile text = new MockMultipartFile("file", "students.txt", null, "姓名".getBytes(StandardCharsets.UTF_8));
        // A .txt file is refused at once by both services, before any task starts.
        assertThrows(BussinessException.class, () -> uploadService.uploadFile(orgId, STUDENT, false, text));
        assertThrows(BussinessException.class, () -> crmUploadService.validateFile(orgId, STUDENT, false, text));
        assertTrue(uploadService.listUploadTask(orgId, null, null, null, null).isEmpty(), "the refused upload leaves no record");

        // headers out of the template's order
        List<String> swapped = Arrays.asList("手机号", "姓名");
        int taskId = uploadService.uploadFile(orgId, STUDENT, false, xlsx(null, swapped, new Object[] {mobile(), "殷离"}));
        assertEquals("上传文件的表头信息不正确!", awaitUpload(orgId, taskId).getException().getMessage());
        String crmTask = crmUploadService.validateFile(orgId, STUDENT, false, xlsx("序号", swapped, new Object[] {mobile(), "殷离"}));
        // Reads the status twice in each round and returns the second read once an exception
        // shows.
        TaskStatus crm = Await.until(() -> crmUploadService.getTaskStatus(orgId, crmTask).getException() != null
                ? crmUploadService.getTaskStatus(orgId, crmTask) : null, Objects::nonNull, 20);
        assertEquals(CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL, ((BussinessException) crm.getException()).getErrorCode());
    }

    @Test
    void anUploadsRecordEndsFinishedWithAllItsRowsCounted() throws Exception {
        long orgId = newOrg();
        int counted = uploadService.uploadFile(orgId, STUDENT, false,
                xlsx(null, HEADERS, student("赵敏", Long.parseLong(mobile()), "", ""), student("小昭", "1390000", "", "")));
        awaitUpload(orgId, counted);
        // total_count counts both rows, the good one and the bad one.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select total_count from yunying.tx_upload_records where id = ?",
                Integer.class, counted));
        // a long run of empty rows before the last students
        Object[][] rows = new Object[30002][];
        // Every row shares one empty array, which is harmless because xlsx only reads it; 30,000
        // rows without cells come before the two students.
        Arrays.fill(rows, new Object[0]);
        rows[30000] = student("张三丰", Long.parseLong(mobile()), "", "");
        rows[30001] = student("宋远桥", "1390000", "", "");
        TaskStatus afterEmptyRows = awaitUpload(orgId, uploadService.uploadFile(orgId, STUDENT, false, xlsx(null, HEADERS, rows)));
        // A success count of 1 shows that the rows after the empty run are still read.
        assertEquals(1, afterEmptyRows.getSuccessCount());
        int refused = uploadService.uploadFile(orgId, STUDENT, false, xlsx(null, Arrays.asList("手机号", "姓名"), new Object[] {mobile(), "殷离"}));
        awaitUpload(orgId, refused);
        // The upload refused for its headers still ends its record with status 1.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select status from yunying.tx_upload_records where id = ?",
                Integer.class, refused));
    }

    @Test
    void anExpiredTaskIsRefusedForImport() {
        // A task id that Redis never held is refused with PARAM_ERROR.
        assertEquals(CommonErrorCode.PARAM_ERROR, assertThrows(BussinessException.class,
                () -> crmUploadService.doImport(newOrg(), "no-such-task")).getErrorCode());
    }

    @Test
    void validatesThenImportsStudentsInTwoPhases() throws Exception {
        long orgId = newOrg();
        String good = mobile();
        // The birthday goes in as a Date, so it is written as a styled date cell.
        Date birthday = new SimpleDateFormat("yyyy-MM-dd").parse("2012-09-01");
        // Three rows: a good one, one with a bad mobile, and a repeat of the first one's name and
        // mobile, which gives 1 success and 2 failures.
        String taskId = crmUploadService.validateFile(orgId, STUDENT, false, xlsx("序号", HEADERS,
                student("小昭", good, birthday, ""), student("蛛儿", "1390000", "", ""), student("小昭", good, "", "")));

        // Validation is finished once completeCount reaches a totalCount above 0.
        TaskStatus validated = Await.until(() -> {
            TaskStatus s = crmUploadService.getTaskStatus(orgId, taskId);
            return s.getTotalCount() > 0 && s.getCompleteCount() == s.getTotalCount() ? s : null;
        }, Objects::nonNull, 20);
        assertEquals(3, validated.getTotalCount());
        assertEquals(1, validated.getSuccessCount());
        assertEquals(2, validated.getFailCount(), "the bad mobile and the repeated name and mobile");
        // getExpire returns seconds, so 30 minutes is at most 1800.
        long ttl = redis.getExpire("TX#CRM#task_" + taskId);
        assertTrue(ttl > 0 && ttl <= 1800, "progress is kept in Redis for 30 minutes: " + ttl);
        assertNull(orgStudentDao.getStudentByMobileAndName(orgId, good, "小昭"), "validation saves nothing");

        // doImport reuses the validated task id, and the import is finished once the error-file
        // URL is set.
        crmUploadService.doImport(orgId, taskId);
        TaskStatus imported = Await.until(() -> {
            TaskStatus s = crmUploadService.getTaskStatus(orgId, taskId);
            return s.getErrorFileUrl() != null ? s : null;
        }, Objects::nonNull, 20);
        assertEquals(1, imported.getSuccessCount());
        assertEquals(2, imported.getFailCount());
        OrgStudent student = orgStudentDao.getStudentByMobileAndName(orgId, good, "小昭");
        // Wrapping the value in java.util.Date makes the comparison rest on the milliseconds,
        // whatever Date subclass the DAO returns.
        assertEquals(birthday, new Date(student.getBirthday().getTime()));
        assertEquals("1,1,2", jdbc.queryForObject("select concat(status, ',', success_count, ',', fail_count)"
                + " from yunying.tx_upload_records where org_id = ?", String.class, orgId), "status, successes, failures");

        // an unknown (or expired) task
        assertEquals(0, crmUploadService.getTaskStatus(orgId, "no-such-task").getTotalCount());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crmUploadService.downloadVaildateResult(out, orgId, "no-such-task");
        // The validation-result download writes this message in place of a workbook.
        assertEquals("文件已失效，下载失败。", new String(out.toByteArray()));
    }
    @Test
    void validatesThenImportsCoursesWrittenIntoTheirTemplate() throws Exception {
        long orgId = newOrg();
        int course = DataProcType.COURSE.getType();
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        // The downloaded course template already holds its header row on the second sheet; the
        // test fills its rows in.
        crmUploadService.downloadConsultImportTemplate(course, template);
        MockMultipartFile file;
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(template.toByteArray()))) {
            Sheet sheet = wb.getSheetAt(1);
            assertEquals("序号,课程名称,上课次数,班级人数,价格", rowText(sheet.getRow(1)));
            // Numeric cells and text cells are mixed on purpose; only "x" as the lesson count
            // fails, while the text "12" and "30" pass.
            Object[][] rows = {{"钢琴" + orgId, 10, 20, "99.5"}, {"古筝" + orgId, "x", 20, "100"}, {"书法" + orgId, "12", "30", 200}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(2 + r);
                row.createCell(0).setCellValue(r + 1);
                for (int i = 0; i < 4; i++) {
                    if (rows[r][i] instanceof Number) {
                        row.createCell(1 + i).setCellValue(((Number) rows[r][i]).doubleValue());
                    } else {
                        row.createCell(1 + i).setCellValue(rows[r][i].toString());
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            file = new MockMultipartFile("file", "courses.xlsx", null, out.toByteArray());
        }
        String taskId = crmUploadService.validateFile(orgId, course, false, file);
        // Either an exception or a finished count ends the wait, so the exception is checked
        // instead of timing out.
        TaskStatus validated = Await.until(() -> crmUploadService.getTaskStatus(orgId, taskId),
                s -> s.getException() != null || s.getTotalCount() > 0 && s.getCompleteCount() == s.getTotalCount(), 20);
        assertNull(validated.getException());
        assertEquals(2, validated.getSuccessCount());
        assertEquals(1, validated.getFailCount());
        // Matching org_number with orgId works because newOrg gives the account a number equal to
        // its id.
        String courses = "select group_concat(concat(name, ':', freq) order by name) from cdb.org_course where org_number = ?";
        assertNull(jdbc.queryForObject(courses, String.class, orgId), "validation saves nothing");
        // The result's first column holds the error, empty for good rows; every cell must be text,
        // because rowText reads cells with getStringCellValue.
        assertEquals(Arrays.asList(",钢琴" + orgId + ",10,20,99.5", "【上课次数】需为大于0的整数,古筝" + orgId + ",x,20,100",
                ",书法" + orgId + ",12,30,200"), resultRows(out -> crmUploadService.downloadVaildateResult(out, orgId, taskId)));

        crmUploadService.doImport(orgId, taskId);
        TaskStatus imported = Await.until(() -> crmUploadService.getTaskStatus(orgId, taskId), s -> s.getErrorFileUrl() != null, 20);
        assertEquals(2, imported.getSuccessCount());
        assertEquals(1, imported.getFailCount());
        // order by name puts 书法 before 钢琴, and the failed 古筝 row is absent.
        assertEquals("书法" + orgId + ":12,钢琴" + orgId + ":10", jdbc.queryForObject(courses, String.class, orgId));
        // The import result lists only the imported rows, each marked 导入成功.
        assertEquals(Arrays.asList("导入成功,钢琴" + orgId + ",10,20,99.5", "导入成功,书法" + orgId + ",12,30,200"),
                resultRows(out -> crmUploadService.downloadImportResult(out, orgId, taskId)));
    }

    /**
     * Joins the string values of the cells the row actually defines; the row iterator skips
     * undefined cells, so gaps do not show as empty entries.
     */
    private static String rowText(Row row) {
        List<String> cells = new ArrayList<>();
        row.forEach(cell -> cells.add(cell.getStringCellValue()));
        return String.join(",", cells);
    }

    /** The rows under the header of a result file's second sheet. */
    private static List<String> resultRows(Consumer<OutputStream> download) throws Exception {
        // Runs the download into memory and reads the second sheet from row 2, after the title and
        // header rows, up to its last row.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download.accept(out);
        List<String> rows = new ArrayList<>();
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray()))) {
            Sheet sheet = wb.getSheetAt(1);
            for (int r = 2; r <= sheet.getLastRowNum(); r++) {
                rows.add(rowText(sheet.getRow(r)));
            }
        }
        return rows;
    }
}
