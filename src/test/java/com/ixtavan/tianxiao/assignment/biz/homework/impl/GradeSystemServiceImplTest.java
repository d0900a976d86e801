/*
 * Runs grade entry and lookup end to end as the teacher. A grade is saved first. Scores then
 * arrive either from an xlsx sheet, which is validated and then imported by the key the validation
 * returns, or from a batch save. They are read back through the teacher's list and through the
 * name or mobile query that students use. The mobile test writes the SMS code into Redis itself,
 * then checks that an opened grade is reported and sent, ending up in the ERP message list.
 */
package com.ixtavan.tianxiao.assignment.biz.homework.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.assignment.AssignmentTestBase;
import com.ixtavan.tianxiao.assignment.biz.homework.GradeSystemService;
import com.ixtavan.tianxiao.assignment.biz.homework.HomeworkService;
import com.ixtavan.tianxiao.assignment.common.enums.GradeSelectType;
import com.ixtavan.tianxiao.assignment.common.enums.GradeStudentStatus;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.assignment.dal.grade.dto.GradeStudentDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentBatchSaveDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.GradeStudentListDto;
import com.ixtavan.tianxiao.assignment.sal.grade.dto.ImportDto;
import com.ixtavan.tianxiao.assignment.sal.grade.service.GradeService;
import com.ixtavan.tianxiao.assignment.sal.grade.service.GradeStudentService;
import com.ixtavan.tianxiao.assignment.sal.thirdpart.dto.StudentInfo;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.GradeQueryResultDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade.StudentGradeDetailDto;
import com.ixtavan.tianxiao.assignment.sal.webchat.service.QueryGradeService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockMultipartFile;

class GradeSystemServiceImplTest extends AssignmentTestBase {

    @Autowired
    private GradeSystemService gradeSystemService;
    @Autowired
    private GradeService gradeService;
    @Autowired
    private GradeStudentService gradeStudentService;
    @Autowired
    private QueryGradeService queryGradeService;
    @Autowired
    private HomeworkService homeworkService;
    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Saves a grade that opened a minute ago, closes in a day and has notice on. The id is then
     * found by listing grades by the unique name, since the save returns nothing used here.
     */
    private long grade(GradeSelectType type) {
        GradeSaveDto dto = new GradeSaveDto();
        dto.setName("期中考试 " + System.nanoTime());
        dto.setStartTime(new Date(System.currentTimeMillis() - 60_000));
        dto.setEndTime(new Date(System.currentTimeMillis() + 86_400_000));
        dto.setNeedNotice(1);
        dto.setType(type.getStatus());
        gradeSystemService.saveGrade(dto);
        return gradeService.list(dto.getName(), null, new PageDto()).get(0).getId();
    }

    /** A grade sheet as the template has it: the rows on the second sheet, from its third row. */
    private static MockMultipartFile sheet(String[]... rows) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            wb.createSheet("说明");
            Sheet sheet = wb.createSheet("成绩");
            String[] header = {"序号", "姓名", "手机号", "成绩", "排名", "评语"};
            // The header is written twice, so data starts at row index 2.
            for (int r = 0; r < 2; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < header.length; c++) {
                    row.createCell(c).setCellValue(header[c]);
                }
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 2);
                // Column 0 is a running number 1, 2, ...; the given values fill columns 1 to 5:
                // name, mobile, score, rank, comment.
                row.createCell(0).setCellValue(String.valueOf(r + 1));
                for (int c = 0; c < rows[r].length; c++) {
                    row.createCell(c + 1).setCellValue(rows[r][c]);
                }
            }
            wb.write(out);
            return new MockMultipartFile("file", "grades.xlsx", null, out.toByteArray());
        }
    }

    @Test
    void gradesAreImportedFromASheetAndLookedUpByName() throws Exception {
        erpOrg("测试学校");
        long gradeId = grade(GradeSelectType.NAME);
        // Both rows are valid; the second leaves the rank empty, which must pass.
        ImportDto checked = gradeSystemService.validate(sheet(new String[] {"张三", "13900000001", "90", "1", "很好"},
                new String[] {"李四", "13900000002", "80", "", "加油"}));
        assertTrue(checked.getErrors().isEmpty());
        // The import reports 2 rows, and queryImport with the same key reports the same count as
        // successes.
        assertEquals(2, gradeSystemService.importStudentGrade(gradeId, checked.getKey()));
        assertEquals(2, gradeSystemService.queryImport(checked.getKey()).getSuccessedCount().intValue());

        GradeStudentListDto list = gradeStudentService.list((int) gradeId, null, null, null, new PageDto());
        assertEquals(2, list.getStudents().size());
        // The list score is the mean of the imported scores: (90 + 80) / 2 = 85.
        assertEquals(85f, list.getScore(), 0.001);

        List<GradeQueryResultDto> found = queryGradeService.query(gradeId, null, null, "张三");
        assertEquals(1, found.size());
        // The mobile comes back masked, keeping the first three and last four digits.
        assertEquals("139****0001", found.get(0).getMobile());
        StudentGradeDetailDto detail = queryGradeService.detail(found.get(0).getStudentGradeId());
        assertEquals("90", detail.getScore());
        // The org name comes from the ERP entry made by erpOrg at the start of the test.
        assertEquals("测试学校", detail.getOrgName());
        // Opening the detail above is what the test expects to turn this student's grade status to
        // READ.
        for (GradeStudentDto s : gradeStudentService.list((int) gradeId, "张三", null, null, new PageDto()).getStudents()) {
            assertEquals(GradeStudentStatus.READ.getStatus(), s.getStudentGradeStatus().intValue());
        }
    }

    @Test
    void numberCellsWithAFormatAreReadAsTheNumbers() throws Exception {
        erpOrg("测试学校");
        long gradeId = grade(GradeSelectType.NAME);
        // Mobile, score and rank are left as empty text here, so that numeric cells can replace
        // them below.
        MockMultipartFile file = sheet(new String[] {"赵六", "", "", "", "不错"});
        MockMultipartFile formatted;
        try (XSSFWorkbook wb = new XSSFWorkbook(file.getInputStream()); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            CellStyle whole = wb.createCellStyle();
            whole.setDataFormat(wb.createDataFormat().getFormat("0"));
            CellStyle twoDecimals = wb.createCellStyle();
            twoDecimals.setDataFormat(wb.createDataFormat().getFormat("0.00"));
            // Sheet index 1, row index 2 is the first data row.
            Row row = wb.getSheetAt(1).getRow(2);
            // The mobile is stored as a number with format "0", the score 92.5 with format "0.00"
            // and the rank 3 as a whole number. The asserts below expect the numeric values, not
            // the shown text: "92.5" rather than "92.50", and a full mobile that can be masked.
            row.getCell(2).setCellValue(13900000004d);
            row.getCell(2).setCellStyle(whole);
            row.getCell(3).setCellValue(92.5d);
            row.getCell(3).setCellStyle(twoDecimals);
            row.getCell(4).setCellValue(3d);
            row.getCell(4).setCellStyle(whole);
            wb.write(out);
            formatted = new MockMultipartFile("file", "grades.xlsx", null, out.toByteArray());
        }
        ImportDto checked = gradeSystemService.validate(formatted);
        assertTrue(checked.getErrors().isEmpty(), checked.getErrors().toString());
        assertEquals(1, gradeSystemService.importStudentGrade(gradeId, checked.getKey()));

        List<GradeQueryResultDto> found = queryGradeService.query(gradeId, null, null, "赵六");
        assertEquals("139****0004", found.get(0).getMobile());
        assertEquals("92.5", queryGradeService.detail(found.get(0).getStudentGradeId()).getScore());
    }

    @Test
    void aSheetWithBadRowsIsNotKept() throws Exception {
        // The first row has an empty name, a seven-digit mobile and a negative score; the second
        // row has a text score. The test expects 2 rows, an error count of 1 and 5 error entries.
        // Because errors were found no key is returned, so this sheet cannot be imported.
        ImportDto checked = gradeSystemService.validate(sheet(new String[] {"", "1380000", "-5", "0", ""},
                new String[] {"王五", "13900000003", "优秀", "2", "好"}));
        assertEquals(2, checked.getTotalCount().intValue());
        assertEquals(1, checked.getErrorCount().intValue());
        assertEquals(5, checked.getErrors().size());
        assertNull(checked.getKey());
    }

    @Test
    void aMobileLookUpNeedsTheSmsCodeOnceAndOpenedGradesAreSent() throws Exception {
        erpOrg("测试学校");
        long gradeId = grade(GradeSelectType.MOBILE);
        StudentInfo student = StudentInfo.praseDto(9001L, "王五", "13900000003", "不错", "88", null);
        GradeStudentBatchSaveDto batch = new GradeStudentBatchSaveDto();
        batch.setGradeId((int) gradeId);
        batch.setStudents(new java.util.ArrayList<StudentInfo>(Collections.singletonList(student)));
        gradeSystemService.batchSaveGrade(batch);

        // With no code stored yet, the query by mobile and code throws.
        assertThrows(BusinessException.class, () -> queryGradeService.query(gradeId, "13900000003", "1234", null));
        // The code is written straight into Redis under the key the lookup checks, so no SMS has
        // to be sent.
        redisTemplate.opsForValue().set("tx:hw:grade_13900000003", "1234");
        assertEquals(1, queryGradeService.query(gradeId, "13900000003", "1234", null).size());
        // The same code is refused the second time, so one code serves one lookup.
        assertThrows(BusinessException.class, () -> queryGradeService.query(gradeId, "13900000003", "1234", null));

        // Once the grade has been opened, updateGradeStatus reports its id. sendGradeToStudents
        // then leads to one ERP message, whose keyword2 is the score 88 saved above.
        assertTrue(homeworkService.updateGradeStatus().contains(gradeId));
        homeworkService.sendGradeToStudents(Collections.singletonList(gradeId), 1);
        List<Map<String, String>> messages = erpMessages();
        assertEquals(1, messages.size());
        assertEquals("16", messages.get(0).get("templateId"));
        assertEquals("88", messages.get(0).get("keyword2"));
    }
}
