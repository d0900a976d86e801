/*
 * Drives the single-row student import and the Excel template and error-report downloads. Rows are
 * Object arrays aligned by position with a header list made of the fifteen BUILT_IN titles plus
 * the org's custom field labels. saveSingleData checks and stores a row, validate only checks it,
 * and downloadValidateResult writes checked rows into a report. BizDateThreadLocalUtil is cleared
 * at the start of each test and after it, so nothing carries over between tests run on the same
 * thread.
 */
package com.ixtavan.tianxiao.sal.student.pc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService.SingleSaveErrorResult;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldService;
import com.ixtavan.tianxiao.sal.student.dto.customFields.CustomFieldResponse;
import com.ixtavan.tianxiao.sal.student.dto.customFields.FieldRequest;
import com.ixtavan.tianxiao.sal.student.enums.CustomFieldType;
import com.ixtavan.tianxiao.util.bean.BizDateThreadLocalUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ImportStudentServiceImplTest {

    /**
     * Cells are matched to titles by position, so row() must follow this exact order.
     */
    private static final List<String> BUILT_IN = Arrays.asList("姓名", "手机号", "性别", "来源", "课程顾问", "标签", "亲属关系", "家长姓名", "家长手机号",
            "生日", "公立学校", "年级", "详细地址", "QQ", "邮箱");

    @Autowired
    private ImportStudentServiceImpl importStudentService;
    @Autowired
    private CustomFieldService customFieldService;
    @Autowired
    private OrgStudentDao orgStudentDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private JdbcTemplate jdbc;

    @AfterEach
    void clearRowCaches() {
        BizDateThreadLocalUtil.clear();
    }

    /**
     * The suffix lies in 10,000,000 to 99,999,998, so each result is an 11-digit number starting
     * with 137.
     */
    private static String mobile() {
        return "137" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /** An org with one active text field, 爱好. */
    private CustomFieldResponse addHobby(long orgId) {
        // This also creates the org's account row, so each test calls it only once per org.
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", orgId, orgId);
        FieldRequest field = new FieldRequest();
        field.setLabel("爱好");
        field.setType(CustomFieldType.TEXT.getType());
        field.setIsRequired(0);
        field.setSectionId(3);
        // Options are null because a text field has none.
        return customFieldService.addFieldResuest(field, null, orgId);
    }

    /**
     * Builds 16 cells: the BUILT_IN order, then the hobby. The tags mix a full-width and a
     * half-width comma and repeat 钢琴, which must end up as 钢琴 and 舞蹈.
     */
    private static Object[] row(String name, String mobile, String birthday, String hobby) {
        return new Object[] {name, mobile, "女", "", "", "钢琴，舞蹈,钢琴", "妈妈", "", "", birthday, "实验小学", "三年级", "", "12345", "", hobby};
    }

    @Test
    void importsStudentsWithTheirCustomColumns() {
        BizDateThreadLocalUtil.clear();
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        CustomFieldResponse hobby = addHobby(orgId);
        List<String> headers = new ArrayList<>(BUILT_IN);
        headers.add("爱好");
        String mobile = mobile();

        // With the last flag false, a repeat of name and mobile is refused, as checked below.
        SingleSaveErrorResult result = importStudentService.saveSingleData(orgId, 0L, headers, row("赵敏", mobile, "2015/3/1", "画画"), false);
        assertTrue(result.isSuccess(), result.getErrorMsg());
        OrgStudent student = orgStudentDao.getStudentByMobileAndName(orgId, mobile, "赵敏");
        // 女 is expected to be stored as gender 1, and 妈妈 as relationship 2.
        assertEquals(1, student.getGender().intValue());
        assertEquals(2, student.getRelationship().intValue());
        assertEquals("实验小学", student.getSchool());
        // The custom text is also kept as the student's search value.
        assertEquals("画画", student.getCustomSearchValue());
        List<CustomFieldValue> values = customFieldValueDao.searchValuesByConfig(orgId, true, student.getId(),
                Collections.singletonList(hobby.getId()));
        // The hobby is stored as JSON under a content key.
        assertEquals("{\"content\":\"画画\"}", values.get(0).getValue());
        assertEquals(Arrays.asList("钢琴", "舞蹈"), jdbc.queryForList(
                "select content from yunying.tx_student_tag where org_id = ? and user_id = ? order by id", String.class, orgId, student.getUserId()));

        // the same name and mobile again: refused, unless the import updates repeats
        SingleSaveErrorResult again = importStudentService.saveSingleData(orgId, 0L, headers, row("赵敏", mobile, "2015/3/1", "唱歌"), false);
        assertFalse(again.isSuccess());
        assertEquals("【冲突】已存在名称、手机号相同的学员", again.getErrorMsg());
        // With the last flag true, the repeat updates the student, and the new hobby replaces the
        // search value.
        assertTrue(importStudentService.saveSingleData(orgId, 0L, headers, row("赵敏", mobile, "2015/3/1", "唱歌"), true).isSuccess());
        assertEquals("唱歌", orgStudentDao.getStudentByMobileAndName(orgId, mobile, "赵敏").getCustomSearchValue());

        // a row that breaks a rule is refused with the column's message
        assertEquals("【手机号】需为11位数字", importStudentService.saveSingleData(orgId, 0L, headers, row("周芷若", "1390000", "", ""), false)
                .getErrorMsg());
        // A dotted date is refused; only slash or dash forms are accepted.
        assertEquals("【生日】格式有误，需为2001/1/1或者2001-1-1样式",
                importStudentService.saveSingleData(orgId, 0L, headers, row("周芷若", mobile(), "2001.1.1", ""), false).getErrorMsg());
    }

    @Test
    void anEmptyOptionalCustomCellIsImported() {
        BizDateThreadLocalUtil.clear();
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        addHobby(orgId);
        List<String> headers = new ArrayList<>(BUILT_IN);
        headers.add("爱好");

        // A null cell in the optional hobby column must not fail the row.
        SingleSaveErrorResult result = importStudentService.saveSingleData(orgId, 0L, headers, row("张无忌", mobile(), "", null), false);
        assertTrue(result.isSuccess(), result.getErrorMsg());
    }

    @Test
    void aCustomDateWrittenWithDashesAsTheTemplateSaysIsImported() {
        BizDateThreadLocalUtil.clear();
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        addHobby(orgId);
        FieldRequest field = new FieldRequest();
        field.setLabel("入学日期");
        field.setType(CustomFieldType.DAY_DATE.getType());
        field.setIsRequired(0);
        field.setSectionId(3);
        customFieldService.addFieldResuest(field, null, orgId);
        List<String> headers = new ArrayList<>(BUILT_IN);
        headers.addAll(Arrays.asList("爱好", "入学日期"));
        // copyOf pads the 16-cell row to 17 with null, and index 16 takes the value for 入学日期.
        Object[] line = Arrays.copyOf(row("小昭", mobile(), "", "画画"), 17);
        line[16] = "2020-9-1";

        SingleSaveErrorResult result = importStudentService.saveSingleData(orgId, 0L, headers, line, false);
        assertTrue(result.isSuccess(), result.getErrorMsg());
    }

    /**
     * The tests read the second sheet (index 1), whose row 1 holds the titles.
     */
    private static XSSFSheet secondSheet(ByteArrayOutputStream out) throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(1);
    }

    /**
     * Collects each cell's string in row order; a non-string cell makes getStringCellValue throw.
     */
    private static List<String> titles(XSSFRow row) {
        List<String> titles = new ArrayList<>();
        row.forEach(cell -> titles.add(cell.getStringCellValue()));
        return titles;
    }

    @Test
    void downloadsTheTemplateAndTheErrorReportWithTheOrgsCustomColumns() throws Exception {
        BizDateThreadLocalUtil.clear();
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        addHobby(orgId);
        List<String> headers = new ArrayList<>(BUILT_IN);
        headers.add("爱好");

        // the template: an ignored first column, the built-in titles, then the org's active fields
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        // The org is passed through TianxiaoPCContext for this call only and reset in finally, so
        // it cannot carry over to other tests.
        TianxiaoPCContext.setOrgId((int) orgId);
        try {
            importStudentService.downloadImportTemplate(template);
        } finally {
            TianxiaoPCContext.setOrgId(null);
        }
        List<String> expected = new ArrayList<>(headers);
        expected.add(0, "序号");
        assertEquals(expected, titles(secondSheet(template).getRow(1)));

        // a row refused by validation lands in the report with its reason and its birthday as a date
        SingleSaveErrorResult bad = importStudentService.validate(orgId, 0L, headers,
                new SingleSaveErrorResult(row("周芷若", "1390000", "2015/3/1", "画画")), null, false);
        // The report gets the one row refused by validate.
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        importStudentService.downloadValidateResult(report, orgId, "t", Collections.singletonList(bad));
        XSSFSheet sheet = secondSheet(report);
        // The report uses the same titles, with 错误原因 in the first column instead of 序号.
        expected.set(0, "错误原因");
        assertEquals(expected, titles(sheet.getRow(1)));
        XSSFRow row = sheet.getRow(2);
        // The reason sits in column 0, so every cell shifts one place right: mobile 1 goes to 2,
        // birthday 9 to 10 and hobby 15 to 16.
        assertEquals("【手机号】需为11位数字", row.getCell(0).getStringCellValue());
        assertEquals("1390000", row.getCell(2).getStringCellValue());
        // The birthday is written as a date-formatted cell, not as text.
        assertTrue(DateUtil.isCellDateFormatted(row.getCell(10)));
        assertEquals("画画", row.getCell(16).getStringCellValue());
    }
}
