/*
 * Integration tests that run against a full Spring Boot context and a real database. Each test
 * makes its own org through JDBC, drives the consult-user, clue, call-record, upload and
 * clue-import services, and then checks the outcome by reading tables back with JdbcTemplate. Work
 * that completes outside the calling thread is polled with Await.until, with a limit of 60, before
 * any assertion. This includes listings, upload tasks and messages fed through the queue. Random
 * org ids and mobiles make clashes with rows left by other tests or runs unlikely. Tests that set
 * thread-local context clear it in finally.
 */
package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.Await;
import com.ixtavan.tianxiao.biz.consult.dto.request.MergeConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.dto.response.ConsultCallRecordDto;
import com.ixtavan.tianxiao.biz.consult.enums.CallUserType;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CallStudentInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.pc.ConsultListResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.pc.service.ClueService;
import com.ixtavan.tianxiao.biz.consult.user.pc.service.impl.ImportClueServiceImpl;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserCallRecordService;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.common.service.ImportDataProcessService.SingleSaveErrorResult;
import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.callservice.po.ConsultCallRecord;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.dto.query.CommonSearchRequestDto;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.exception.PermissionException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.service.CrmUploadService;
import com.ixtavan.tianxiao.sal.upload.service.UploadService;
import com.ixtavan.tianxiao.sal.wechat.dto.msgtoapp.MessageDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.MqsUtils;
import com.ixtavan.tianxiao.util.bean.BizDateThreadLocalUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The clue jobs of part 022: add, edit, list, merge, follow-up to-do, call records, import, the message poller (calls
 * and WeChat messages).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConsultUserServiceImplTest {

    /**
     * Used as the consult source of every clue built by clue(), as the type prefix of the raw call
     * message, and as the consult_type filter on tx_message_record.
     */
    private static final int TELEPHONE = 1;
    /**
     * Seventeen import column titles; the validation lines below hold one value per title in this
     * order, so index 11 is the birthday. The generated template and report put one extra column
     * first, which moves the birthday to cell 12.
     */
    private static final List<String> HEADERS = Arrays.asList("姓名", "手机号", "性别", "跟进状态", "来源", "意向级别", "课程顾问",
            "标签", "亲属关系", "家长姓名", "家长手机号", "生日", "公立学校", "年级", "详细地址", "QQ", "邮箱");

    @Autowired
    private ConsultUserService consultUserService;
    @Autowired
    private ConsultUserCallRecordService callRecordService;
    @Autowired
    private UploadService uploadService;
    @Autowired
    private CrmUploadService crmUploadService;
    @Autowired
    private ClueService clueService;
    @Autowired
    private ImportClueServiceImpl importClueService;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The upper bound of 2,000,000,000 stays below Integer.MAX_VALUE, which matters because
     * TianxiaoPCContext.setOrgId and MessageDto take the id cast to int. The account number equals
     * the id. The extension is null unless a test needs the org to carry one, such as the call
     * poller test.
     */
    private long newOrg(String extension) {
        long orgId = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", orgId, orgId);
        jdbc.update("insert into yunying.org_info (org_id, shortname, extension) values (?, ?, ?)", orgId, "校" + orgId,
                extension);
        return orgId;
    }

    /**
     * The suffix is 10,000,000 plus a value in [0, 89,999,999), so it always has eight digits and
     * the mobile has eleven; nextInt returning 5 gives 13610000005.
     */
    private static String mobile() {
        return "136" + (10_000_000 + ThreadLocalRandom.current().nextInt(89_999_999));
    }

    /**
     * No consulter id and no cascade id are set, so saving this request creates a new clue rather
     * than editing one, and the clue has no owner.
     */
    private static ConsulterRequestDto clue(String name, String mobile) {
        ConsulterRequestDto req = new ConsulterRequestDto();
        req.setName(name);
        req.setStudentName(name);
        req.setMobile(mobile);
        req.setConsultSource(TELEPHONE);
        return req;
    }

    /**
     * Reads the whole clue row fresh each time, so assertions see what the service wrote, not a
     * cached object; queryForMap throws if the id has no row.
     */
    private Map<String, Object> row(long id) {
        return jdbc.queryForMap("select * from yunying.tx_consult_user where id = ?", id);
    }

    @Test
    void addsAClueToThePublicPoolAndEditsIt() {
        long orgId = newOrg(null);
        String mobile = mobile();
        // The mobile is sent split after its first three digits, e.g. 136-12345678, so that the
        // stored value can be compared with the plain eleven-digit form.
        long id = consultUserService.saveConsultUser(orgId,
                clue("张三", mobile.substring(0, 3) + "-" + mobile.substring(3)), null);
        Map<String, Object> added = row(id);
        assertEquals(mobile, added.get("mobile"), "hyphens are dropped");
        assertEquals(-1L, ((Number) added.get("cascade_id")).longValue(), "a new clue without owner is public");
        assertEquals(1, ((Number) added.get("is_consulter")).intValue());

        // the same mobile again, a blank mobile
        assertThrows(BussinessException.class, () -> consultUserService.saveConsultUser(orgId, clue("李四", mobile), null));
        // A mobile of one space is expected to fail as a parameter error, which is a different
        // exception from the duplicate check just above.
        assertThrows(ParameterException.class, () -> consultUserService.saveConsultUser(orgId, clue("李四", " "), null));

        // Setting the consulter id turns the save into an update of the same row. The cascade id
        // of -1 matches the owner the clue already has, so the edit is allowed and returns the
        // same id.
        ConsulterRequestDto edit = clue("张三丰", mobile);
        edit.setConsulterId(id);
        edit.setCascadeId(-1L);
        edit.setSchool("武当");
        assertEquals(id, consultUserService.saveConsultUser(orgId, edit, null));
        assertEquals("张三丰", row(id).get("name"));
        assertEquals("武当", row(id).get("school"));

        // a clue's owner is not changed by an edit
        edit.setCascadeId(0L);
        assertThrows(PermissionException.class, () -> consultUserService.saveConsultUser(orgId, edit, null));
    }

    @Test
    void aClueIsCalledThroughTheCallCentreAndTheCallRecorded() throws Exception {
        long orgId = newOrg(null);
        // Two clues in one org are each called, so the check also covers a second call made by the
        // same org.
        for (String name : Arrays.asList("周一", "郑二")) {
            String mobile = mobile();
            long id = consultUserService.saveConsultUser(orgId, clue(name, mobile), null);
            // The second argument is null and the caller number is fixed. The returned call id is
            // the key of the callservice_info row read next.
            BidirectionalCallResponse call = consultUserService.callStudent(id, null, "13800001111", CallUserType.Student, orgId);
            assertTrue(call.isCallres());
            // status -1 and the platform's call id: the call centre took the call
            Map<String, Object> info = jdbc.queryForMap("select * from yunying.callservice_info where id = ?", call.getCallId());
            assertEquals(-1, ((Number) info.get("status")).intValue());
            assertEquals(mobile, info.get("called_party_num"));
            assertTrue(info.get("unique_id") != null);
        }
    }

    @Test
    void aClueBecomesAStudentWithTheUserTheMainSiteMakes() {
        long orgId = newOrg(null);
        for (String name : Arrays.asList("冯三", "卫四")) {
            long id = consultUserService.saveConsultUser(orgId, clue(name, mobile()), null);
            // The account 0L also acts as the merger and owner in other tests. The returned
            // student id must be written back into the clue's student_id column.
            Long studentId = consultUserService.convertToStudent(orgId, 0L, id, 1);
            assertEquals(studentId, ((Number) row(id).get("student_id")).longValue());
            assertEquals(name, jdbc.queryForObject("select student_name from yunying.org_students where id = ?", String.class, studentId));
            // the student's user, which the main site made during the call
            assertEquals(1, jdbc.queryForObject("select count(1) from cdb.user u join yunying.org_students s on s.user_id = u.id"
                    + " where s.id = ?", Integer.class, studentId).intValue());
        }
    }

    @Test
    void theCallInfoOfAClueTurnedStudentShowsTheStudent() throws Exception {
        // Unlike most tests, this org is given a six-digit extension before the clue is converted
        // and looked up by mobile.
        long orgId = newOrg(String.valueOf(ThreadLocalRandom.current().nextInt(100_000, 999_999)));
        String mobile = mobile();
        long id = consultUserService.saveConsultUser(orgId, clue("褚五", mobile), null);
        Long studentId = consultUserService.convertToStudent(orgId, 0L, id, 1);
        CallStudentInfoResponseDto info = consultUserService.getCallStudentInfoByMobile(id, mobile, orgId, 0);
        assertEquals(studentId, info.getStudentId());
        assertEquals("褚五", info.getStudentName());
    }

    @Test
    void listsThePublicCluesOfTheOrg() throws Exception {
        long orgId = newOrg(null);
        long id = consultUserService.saveConsultUser(orgId, clue("王五", mobile()), null);
        ConsulterListQueryParam param = new ConsulterListQueryParam();
        // The single listed entry is expected to report this same consulter type, 2.
        param.setConsulterType(2);
        // The listing may not show a clue right after it is saved. The supplier therefore returns
        // null while the list is empty, and Await.until keeps polling until a non-null list
        // arrives or the limit of 60 runs out.
        List<ConsulterListDto> list = Await.until(() -> {
            List<ConsulterListDto> found = consultUserService.listConsulter(orgId, 0L, param, new PageDto());
            return found.isEmpty() ? null : found;
        }, Objects::nonNull, 60);
        assertEquals(1, list.size());
        assertEquals(Long.valueOf(id), list.get(0).getId());
        assertEquals("王五", list.get(0).getName());
        assertEquals(Integer.valueOf(2), list.get(0).getConsulterType());
    }

    /**
     * Builds a PC search with status 2, the value these tests use for public clues. A null query
     * leaves out keyword filtering.
     */
    private static CommonSearchRequestDto publicClues(String query) {
        CommonSearchRequestDto request = new CommonSearchRequestDto();
        request.setStatus(2);
        request.setQuery(query);
        return request;
    }

    @Test
    void thePcKeywordSearchFindsPublicClues() throws Exception {
        long orgId = newOrg(null);
        consultUserService.saveConsultUser(orgId, clue("周小明", mobile()), null);
        consultUserService.saveConsultUser(orgId, clue("吴小红", mobile()), null);
        // Only one of the two names contains the keyword. The poll waits for a non-empty result,
        // and the size check then expects the other clue to be left out.
        List<ConsultListResponseDto> found = Await.until(() -> clueService.getClueList(orgId, publicClues("小红"),
                new PageDto()), l -> !l.isEmpty(), 60);
        assertEquals(1, found.size());
        assertEquals("吴小红", found.get(0).getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    void thePcClueListCarriesTheColumnValues() {
        long orgId = newOrg(null);
        consultUserService.saveConsultUser(orgId, clue("冯一", mobile()), null);
        consultUserService.saveConsultUser(orgId, clue("陈二", mobile()), null);
        // Unlike getClueList, this call is not polled; its rows come back as maps under the
        // "result" key. The names are compared as a set, so row order does not matter.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) clueService.getPcClueList(orgId, publicClues(null),
                new PageDto()).get("result");
        assertEquals(Set.of("冯一", "陈二"), rows.stream().map(r -> r.get("name")).collect(Collectors.toSet()));
    }

    @Test
    void mergesOneClueIntoAnother() {
        long orgId = newOrg(null);
        long source = consultUserService.saveConsultUser(orgId, clue("赵六", mobile()), null);
        long dest = consultUserService.saveConsultUser(orgId, clue("赵六", mobile()), null);
        // The school is set only on the source, straight in the table, so the merge must copy it
        // into the destination, which has none.
        jdbc.update("update yunying.tx_consult_user set school = ? where id = ?", "一中", source);

        MergeConsulterRequestDto merge = new MergeConsulterRequestDto();
        merge.setSourceConsulter(source);
        merge.setDestConsulter(dest);
        // The merge is done by account 0L, and the assertions below expect that account to become
        // the destination's owner.
        consultUserService.mergeCosulter(merge, orgId, 0L);
        assertEquals(1, ((Number) row(source).get("del_status")).intValue(), "the source clue is deleted");
        assertEquals("一中", row(dest).get("school"), "the destination takes what it lacks");
        assertEquals(0L, ((Number) row(dest).get("cascade_id")).longValue(), "and the merger's account");

        merge.setSourceConsulter(dest);
        // No clue has id -5, so the merge must fail with a business exception even though the
        // source, now the former destination, still exists.
        merge.setDestConsulter(-5L);
        assertThrows(BussinessException.class, () -> consultUserService.mergeCosulter(merge, orgId, 0L));
    }

    @Test
    void addsOneFollowUpToDoForAClueWithARemindTime() {
        long orgId = newOrg(null);
        long id = consultUserService.saveConsultUser(orgId, clue("钱七", mobile()), null);
        // The clue has no next_remind_time yet, so this call must add no to-do row.
        consultUserService.addSysBacklog(orgId, id);
        String count = "select count(*) from yunying.tx_backlog_list where consult_user_id = ?";
        assertEquals(0, jdbc.queryForObject(count, Integer.class, id), "no remind time, nothing to follow up");

        // Sets the remind time one day ahead (24 × 3600 × 1000 = 86,400,000 ms); the long literal
        // keeps the product in long arithmetic.
        jdbc.update("update yunying.tx_consult_user set next_remind_time = ? where id = ?",
                new Date(System.currentTimeMillis() + 24 * 3600 * 1000L), id);
        // Called twice on purpose: the count of 1 below shows that a repeat call does not add a
        // second to-do for the same clue.
        consultUserService.addSysBacklog(orgId, id);
        consultUserService.addSysBacklog(orgId, id);
        assertEquals(1, jdbc.queryForObject(count, Integer.class, id));
        assertEquals("跟进客户: 钱七", jdbc.queryForObject(
                "select content from yunying.tx_backlog_list where consult_user_id = ?", String.class, id));
    }

    @Test
    void recordsTheCallsOfAClue() {
        long orgId = newOrg(null);
        long id = consultUserService.saveConsultUser(orgId, clue("孙八", mobile()), null);
        ConsultCallRecord call = new ConsultCallRecord();
        call.setOrgId(orgId);
        call.setConsultUserId(id);
        call.setIsCallByOrg(1);
        call.setCallStatus(0);
        // The same object is saved twice. Only one record is listed afterwards, so the second save
        // is expected to update the first rather than insert again.
        callRecordService.saveOrUpdate(call);
        call.setCallStatus(1);
        call.setDuringTime(42);
        callRecordService.saveOrUpdate(call);

        List<ConsultCallRecordDto> calls = callRecordService.listConsultCallRecord(orgId, id, null, null);
        assertEquals(1, calls.size());
        assertEquals(Integer.valueOf(42), calls.get(0).getSeconds());
        assertEquals(Integer.valueOf(1), calls.get(0).getCallStatus());
        // A bound one minute after now must filter out the record just saved, while null bounds
        // return it.
        long later = System.currentTimeMillis() + 60_000;
        assertTrue(callRecordService.listConsultCallRecord(orgId, id, later, null).isEmpty());
    }

    @Test
    void importsCluesThroughTheUploadPath() throws Exception {
        long orgId = newOrg(null);
        String good = mobile();
        List<String> headers = HEADERS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Layout the import reads: sheet 0 holds instructions, sheet 1 holds data. On sheet 1, row
        // 0 is a title, row 1 holds the headers and data starts at row 2, the same positions
        // titles() and the report checks read.
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            wb.createSheet("说明");
            Sheet sheet = wb.createSheet("线索");
            sheet.createRow(0).createCell(0).setCellValue("线索导入");
            Row header = sheet.createRow(1);
            for (int i = 0; i < headers.size(); i++) {
                header.createCell(i).setCellValue(headers.get(i));
            }
            // Three rows: a valid one, one with a seven-digit mobile, and one whose source value
            // is not recognised. The expected counts are one success and two failures.
            String[][] rows = {{"周九", good, "女", "来电咨询", "公海", "a，b"}, {"吴十", "1380000", "男", "来电咨询", "公海", ""},
                    {"郑一", mobile(), "男", "不知道", "公海", ""}};
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 2);
                // Each row's six values go to header columns name, mobile, sex, source, consultant
                // and tags; e.g. rows[0][3] lands in column 4, the source. The pool value goes to
                // the consultant column and a full-width comma separates the two tags.
                int[] columns = {0, 1, 2, 4, 6, 7};
                for (int c = 0; c < columns.length; c++) {
                    row.createCell(columns[c]).setCellValue(rows[r][c]);
                }
            }
            wb.write(out);
        }
        int type = DataProcType.CONSULT.getType();
        // Upload returns a task id at once, while the rows are processed later. The poll ends when
        // the status has an error file URL or an exception, and a run with failed rows is expected
        // to produce the error file.
        int taskId = uploadService.uploadFile(orgId, type, false,
                new MockMultipartFile("file", "clues.xlsx", null, out.toByteArray()));
        TaskStatus status = Await.until(() -> {
            TaskStatus s = uploadService.getUploadStatus(orgId, taskId);
            return s.getErrorFileUrl() != null || s.getException() != null ? s : null;
        }, Objects::nonNull, 60);
        assertEquals(1, status.getSuccessCount());
        assertEquals(2, status.getFailCount(), "a short mobile, an unknown source");
        Map<String, Object> clue = jdbc.queryForMap(
                "select * from yunying.tx_consult_user where org_id = ? and mobile = ?", orgId, good);
        assertEquals("周九", clue.get("name"));
        // The sex written for the valid row is expected to be stored as 1, and its pool consultant
        // value leaves the clue public at -1.
        assertEquals(1, ((Number) clue.get("sex")).intValue());
        assertEquals(-1L, ((Number) clue.get("cascade_id")).longValue());
    }

    /**
     * Reads the titles from sheet 1, row 1, the same place the import sheet keeps its headers. Row
     * iteration visits only the cells that exist, in column order.
     */
    private static List<String> titles(ByteArrayOutputStream out) throws Exception {
        List<String> titles = new ArrayList<>();
        new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(1).getRow(1)
                .forEach(c -> titles.add(c.getStringCellValue()));
        return titles;
    }

    @Test
    void downloadsTheClueTemplateAndAReportWithABadRowsReason() throws Exception {
        long orgId = newOrg(null);
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // The template and validation code read the org from this thread-local context, so it is
        // set first and reset to null in finally to keep later tests on the same thread clean.
        TianxiaoPCContext.setOrgId((int) orgId);
        // The business-date thread local is cleared both before and after, so no value left by an
        // earlier test leaks in and none from this test leaks out.
        BizDateThreadLocalUtil.clear();
        try {
            crmUploadService.downloadConsultImportTemplate(DataProcType.CONSULT.getType(), template);
            // One value per HEADERS column, with a seven-digit mobile at index 1 and a birthday
            // string at index 11, so validation fails on the mobile while the birthday is still
            // written to the report.
            Object[] line = {"吴十", "1380000", "男", "", "来电咨询", "", "公海", "", "", "", "", "2015/3/1", "", "", "", "", ""};
            SingleSaveErrorResult bad = importClueService.validate(orgId, 0L, HEADERS, new SingleSaveErrorResult(line), null, false);
            importClueService.downloadValidateResult(report, orgId, "t", Collections.singletonList(bad));
        } finally {
            TianxiaoPCContext.setOrgId(null);
            BizDateThreadLocalUtil.clear();
        }
        List<String> expected = new ArrayList<>(HEADERS);
        expected.add(0, "序号");
        assertEquals(expected, titles(template), "an ignored first column, then the built-in titles");
        // The report uses the same titles as the template, except that its first column holds the
        // error reason instead.
        expected.set(0, "错误原因");
        assertEquals(expected, titles(report));
        // Row 2 is the first data row. Cell 0 holds the reason, and cell 12 is the birthday
        // (HEADERS index 11 shifted one place by the reason column).
        Row row = new XSSFWorkbook(new ByteArrayInputStream(report.toByteArray())).getSheetAt(1).getRow(2);
        assertEquals("【手机号】需为11位数字", row.getCell(0).getStringCellValue());
        assertTrue(DateUtil.isCellDateFormatted(row.getCell(12)), "the birthday as a date");
    }

    @Test
    void importedTagsSplitAtPipesAndTheImportReportShowsAFailedRowsBirthdayAsADate() throws Exception {
        long orgId = newOrg(null);
        String good = mobile();
        Object[] line = {"吴十", "1380000", "男", "", "来电咨询", "", "公海", "", "", "", "", "2015/3/1", "", "", "", "", ""};
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        BizDateThreadLocalUtil.clear();
        try {
            // The tags column, index 7, holds two tags separated by a pipe. The query below
            // expects two tag rows in input order.
            Object[] tagged = {"周九", good, "女", "", "来电咨询", "", "公海", "钢琴|舞蹈", "", "", "", "", "", "", "", "", ""};
            assertTrue(importClueService.saveSingleData(orgId, 0L, HEADERS, tagged, false).isSuccess());
            SingleSaveErrorResult bad = importClueService.saveSingleData(orgId, 0L, HEADERS, line, false);
            // The report is built from the result's line data, which is set here explicitly to the
            // input line before writing.
            bad.setLineData(line);
            importClueService.downloadImportResult(report, orgId, "t", Collections.singletonList(bad));
        } finally {
            BizDateThreadLocalUtil.clear();
        }
        assertEquals(Arrays.asList("钢琴", "舞蹈"), jdbc.queryForList("select t.content from yunying.tx_student_tag t"
                + " join yunying.tx_consult_user u on u.id = t.consult_user_id where u.org_id = ? and u.mobile = ? order by t.id",
                String.class, orgId, good));
        Row row = new XSSFWorkbook(new ByteArrayInputStream(report.toByteArray())).getSheetAt(1).getRow(2);
        assertEquals("【手机号】需为11位数字", row.getCell(0).getStringCellValue());
        assertTrue(DateUtil.isCellDateFormatted(row.getCell(12)), "the birthday as a date");
    }

    @Test
    void thePollerTurnsACallMessageIntoAClue() throws Exception {
        // The six-digit extension is stored on the org and sent again in the message body, under
        // the "extention" key, next to the org id.
        String extension = String.valueOf(ThreadLocalRandom.current().nextInt(100_000, 999_999));
        long orgId = newOrg(extension);
        String caller = mobile();
        String body = "{\"id\":" + orgId + ",\"extention\":\"" + extension + "\",\"customerNumber\":\"" + caller
                + "\",\"connectedNumber\":\"01000000000\",\"status\":0,\"startTime\":" + System.currentTimeMillis() + "}";
        // The raw queue message is the consult type, a dollar sign, and the JSON body; the queue
        // name is read from the "mns" properties.
        new MqsUtils().sendMessage(PropertiesReader.getValue("mns", "consult.msg.queue"), TELEPHONE + "$" + body);

        // Polls until the poller has created a clue with the caller's mobile in this org.
        String name = Await.until(() -> {
            List<String> names = jdbc.queryForList("select name from yunying.tx_consult_user where org_id = ? and mobile = ?",
                    String.class, orgId, caller);
            return names.isEmpty() ? null : names.get(0);
        }, Objects::nonNull, 60);
        // The clue made from a call is expected to get this fixed visitor name; the next check
        // waits for a message record of type 3, the CARD type.
        assertEquals("访客", name);
        // and the org gets the call card (MsgType CARD) from the clue
        assertEquals(Integer.valueOf(3), Await.until(() -> jdbc.queryForList("select msg_type from yunying.tx_message_record"
                + " where org_id = ? and consult_type = ?", Integer.class, orgId, TELEPHONE).stream().findFirst().orElse(null),
                Objects::nonNull, 60));
    }

    /** A fan's message to the org's WeChat account, as 074 puts it on the consult queue. */
    private static MessageDto wechat(long orgId, String openId, MsgType type) {
        // Arguments: the message type value, the send time in whole seconds, the org id as int, an
        // account id built from "wx" and the org id, the fan's open id, a display name, and an
        // empty final string.
        return new MessageDto(type.getValue(), System.currentTimeMillis() / 1000, (int) orgId, "wx" + orgId, openId,
                "fan " + openId, "");
    }

    @Test
    void thePollerHandsTheFansWechatMessagesToTheOrgFromTheirConsultUsers() throws Exception {
        long orgId = newOrg(null);
        // Open ids reuse the random mobile for uniqueness, so each run's fans match no existing
        // consult user.
        String first = "open" + mobile();
        String second = "open" + mobile();
        MessageDto text = wechat(orgId, first, MsgType.TEXT);
        text.setTextContent("周末有课吗");
        MessageDto picture = wechat(orgId, second, MsgType.PICTURE);
        picture.setImageContent(7, "http://localhost:18080/img/7_a.jpg", 30, 40);
        // The text message is sent twice, so the first fan has two messages and the second fan has
        // one, three records in all.
        for (MessageDto dto : Arrays.asList(text, picture, text)) {
            new MqsUtils().sendMessage(PropertiesReader.getValue("mns", "consult.msg.queue"),
                    MessageSource.WECHAT.buildConsultTypeMsg(dto.toJsonStr()));
        }

        String records = "select msg_type from yunying.tx_message_record where org_id = ? and consult_type = ?";
        // Waits until all three records for this org exist before the per-fan queries run.
        assertEquals(3, Await.until(() -> jdbc.queryForList(records, Integer.class, orgId, MessageSource.WECHAT.getValue()),
                l -> l.size() == 3, 60).size());
        // one consult user per fan, also after the second message, sending the fan's messages
        String byFan = "select m.msg_type from yunying.tx_consult_user u join yunying.tx_message_record m on m.sender_id = u.id"
                + " where u.org_id = ? and u.weixin_open_id = ? and u.consult_source = ? and m.org_id = u.org_id";
        // The first fan's two messages both come back with text type 0 through a consult user with
        // that open id and the WeChat source. The second fan's picture comes back as type 1.
        assertEquals(Arrays.asList(0, 0), jdbc.queryForList(byFan, Integer.class, orgId, first, MessageSource.WECHAT.getValue()));
        assertEquals(Arrays.asList(1), jdbc.queryForList(byFan, Integer.class, orgId, second, MessageSource.WECHAT.getValue()));
    }
}
