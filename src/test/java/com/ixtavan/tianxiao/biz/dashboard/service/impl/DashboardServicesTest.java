/*
 * Integration tests that seed the database through JdbcTemplate and one DAO, post fee records and
 * app events to the HTTP service at STUBS, then call the kexiao dashboard, operations index,
 * operations system and consult-statistics services and compare their figures with what was
 * seeded. Each row gets random ids from id(), so tests can run against a shared, uncleaned
 * database and still pick out only their own rows. Money is seeded as whole numbers, and the
 * kexiao DTOs report it divided by 100. The mail test reads back the sent message and its
 * attachment, and the consult test repeats the sync until its rows appear.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexRequestParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg.AllOrgStatisticsDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail.OrgDetailKexiaoListDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.AllOrgListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.param.OrgDetailKexiaoListParamDto;
import com.ixtavan.tianxiao.biz.dashboard.service.DashboardKeXiaoService;
import com.ixtavan.tianxiao.biz.dashboard.service.YunyingIndexService;
import com.ixtavan.tianxiao.biz.dashboard.service.YunyingSystemService;
import com.ixtavan.tianxiao.biz.dashboard.sync.SyncDataService;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The kexiao dashboard, the operations index over the fee service, the operations mail (SMTP stand-in), the
 * app-open counts from Galaxy (stand-in stubs/FeeGalaxyStandIn) and the monthly consult statistics.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DashboardServicesTest {

    /**
     * Base of the HTTP service that keeps fee records, Galaxy app events and sent mails; fee() and
     * event() write to it, and the mail test reads its message list back.
     */
    private static final String STUBS = "http://localhost:18080";

    @Autowired
    private DashboardKeXiaoService keXiaoService;
    @Autowired
    private YunyingIndexService indexService;
    @Autowired
    private YunyingSystemService systemService;
    @Autowired
    private SyncDataService syncConsultStatService;
    @Autowired
    private TxConsultUserDao consultUserDao;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Random id in [100_000_000, 2_000_000_000), so rows from different tests and runs are
     * unlikely to collide; it fits in an int and widens to long where needed.
     */
    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Adds one consumption record with fresh user, class and course ids; the asserts expect amount
     * / 100 in the DTOs, and lesson_duration in minutes.
     */
    private void kexiao(long orgId, int chargeUnit, long amount, int minutes, Date start) {
        jdbc.update("insert into yunying.tx_org_student_kexiao (org_id, user_id, class_id, course_id, charge_unit, amount,"
                + " lesson_duration, del_status, start_time, create_time) values (?,?,?,?,?,?,?,0,?,now())",
                orgId, id(), id(), id(), chargeUnit, amount, minutes, start);
    }

    /** An org whose account number is its id. */
    private void org(long orgId, String name, Long areaId) {
        jdbc.update("insert into yunying.org_info (org_id, shortname, name, area_id) values (?,?,?,?)", orgId, name, name, areaId);
        // The account row reuses orgId as both id and number, and builds a mobile by putting "139"
        // before the id.
        jdbc.update("insert into yunying.org_account (id, number, mobile, is_del) values (?,?,?,0)", orgId, orgId, "139" + orgId);
    }

    /**
     * Links orgId under pid with the given account type; the tests use pid 0 for a main account of
     * type 1, and types 2 and 3 for campuses under a main.
     */
    private void subAccount(long orgId, long pid, int type) {
        jdbc.update("insert into yunying.org_sub_account (org_id, pid, account_type, status, isdel) values (?,?,?,0,0)", orgId, pid, type);
    }

    /**
     * Builds a date-range query parameter in epoch milliseconds; tests pass either a main org
     * (list of all campuses) or a single org and leave the other null.
     */
    private static AllOrgListParamDto window(Long mainOrgId, Long orgId, Date from, Date to) {
        AllOrgListParamDto p = new AllOrgListParamDto();
        p.setMainOrgId(mainOrgId);
        p.setOrgId(orgId);
        p.setStartDate(from.getTime());
        p.setEndDate(to.getTime());
        return p;
    }

    @Test
    void campusTotalAddsTimesDurationAndRefundMoneyOfTheWindow() {
        long org = id();
        Date now = new Date();
        kexiao(org, 1, 30000, 45, now);
        kexiao(org, 2, 20000, 90, now);
        kexiao(org, 1, 99900, 45, DateUtil.getDayDiff(-10));
        jdbc.update("insert into yunying.org_signup_refund (org_id, user_id, refund_fee, create_time) values (?,?,?,?)", org, id(), 5000, now);

        AllOrgListDto dto = keXiaoService.getAllOrgListTotal(window(null, org, DateUtil.getDayDiff(-1), DateUtil.getDayDiff(1)));

        assertEquals(1, dto.getKexiaoTimes());
        assertEquals(300.0, dto.getKexiaoTimesMoney());
        assertEquals(1.5, dto.getKexiaoHour());
        assertEquals(200.0, dto.getKexiaoHourMoney());
        assertEquals(50.0, dto.getQuitClassMoney());
        assertEquals(550.0, dto.getTotalKexiaoMoney());
    }

    @Test
    void jointCampusesCountInTheListsButNotInTodaysFigures() {
        // Traced: today's total counts only the type-2 campus (10000/100 = 100.0), while the week
        // figure adds the type-3 campus too (100 + 200 = 300.0); the list counts main, campus and
        // joint as 3 rows, but a page size of 2 returns only 2 of them.
        long main = id(), campus = id(), joint = id();
        org(main, "总校", null);
        org(campus, "分校", null);
        org(joint, "联营校", null);
        subAccount(campus, main, 2);
        subAccount(joint, main, 3);
        kexiao(campus, 1, 10000, 0, new Date());
        kexiao(joint, 1, 20000, 0, new Date());

        assertEquals(100.0, keXiaoService.getAllOrgStatisticsDto(main).getTodayKexiaoTotalMoney());
        assertEquals(300.0, keXiaoService.getMainStatisticsDto(main).getWeekKexiaoMoney());
        PageDto page = new PageDto();
        page.setPageSize(2);
        List<AllOrgListDto> rows = keXiaoService.listAllOrgListDto(window(main, null, DateUtil.getDayDiff(-1), DateUtil.getDayDiff(1)), page);
        assertEquals(3, page.getCount().intValue());
        assertEquals(2, rows.size());
    }

    @Test
    void todaysDurationFiguresAddEveryDurationChargeUnit() {
        // Charge units 2 and 3 both count as duration: (90 + 30) / 60 = 2.0 hours and (20000 +
        // 10000) / 100 = 300.0, which is also the whole of today's total because no unit-1 rows
        // exist.
        long org = id();
        org(org, "按时校", null);
        kexiao(org, 2, 20000, 90, new Date());
        kexiao(org, 3, 10000, 30, new Date());

        AllOrgStatisticsDto all = keXiaoService.getAllOrgStatisticsDto(org);
        assertEquals(2.0, all.getTodayKexiaoHour());
        assertEquals(300.0, all.getTodayKexiaoHourMoney());
        assertEquals(300.0, all.getTodayKexiaoTotalMoney());
        assertEquals(org, keXiaoService.getOrgDetailStatisticsDto(org).getOrgId().longValue());
    }

    @Test
    void laterPagesOfTheKexiaoListGoOnWithTheNextRefunds() {
        long org = id(), user = id(), classId = id();
        jdbc.update("insert into yunying.org_students (org_id, user_id, student_name) values (?,?,'退费生')", org, user);
        jdbc.update("insert into cdb.org_course (id, org_number, name) values (?,?,'退费班')", classId, org);
        Date now = new Date();
        for (long fee = 100; fee <= 300; fee += 100) {
            jdbc.update("insert into yunying.org_signup_refund (org_id, user_id, class_id, refund_fee, create_time) values (?,?,?,?,?)",
                    org, user, classId, fee, new Date(now.getTime() - fee * 1000));
        }
        OrgDetailKexiaoListParamDto param = new OrgDetailKexiaoListParamDto();
        param.setOrgId(org);
        param.setStartDate(DateUtil.getDayDiff(-1).getTime());
        param.setEndDate(DateUtil.getDayDiff(1).getTime());

        List<Long> fees = new ArrayList<>();
        for (int pageNum = 1; pageNum <= 2; pageNum++) {
            PageDto page = new PageDto();
            page.setPageNum(pageNum);
            page.setPageSize(2);
            fees.addAll(keXiaoService.listOrgDetailKexiaoListDto(param, page).stream()
                    .map(OrgDetailKexiaoListDto::getQuitClassMoneyLong).collect(Collectors.toList()));
        }
        assertEquals(Arrays.asList(100L, 200L, 300L), fees);
    }

    @Test
    void operationsIndexRanksEachSchoolAndCourseTypeByItsOwnIncome() {
        long small = id(), big = id();
        long smallGroup = id(), bigGroup = smallGroup + 1;
        long day = DateUtil.getDayDiff(-2).getTime();
        org(small, "小校", null);
        org(big, "大校", null);
        // Each row is {org, course group, kexiao}: a course group with one related course, and one
        // course-kexiao row on that course two days ago.
        for (long[] row : new long[][] {{small, smallGroup, 10000}, {big, bigGroup, 3_000_000_000L}}) {
            long course = id();
            jdbc.update("insert into yunying.org_course_group (id, org_id, name, is_deleted) values (?,?,?,0)", row[1], row[0], "班型" + row[1]);
            jdbc.update("insert into yunying.org_course_group_relate (course_group_id, course_id, is_deleted) values (?,?,0)", row[1], course);
            jdbc.update("insert into yunying.tx_org_course_kexiao (org_id, course_id, type, kexiao, start_time) values (?,?,0,?,?)",
                    row[0], course, row[2], new Date(day));
        }

        YunyingIndexRequestParamDto param = new YunyingIndexRequestParamDto();
        param.setIsMaster(true);
        param.setOrgId(big);
        param.setOrgIds(Arrays.asList(big, small));
        param.setCourseTypeIds(Arrays.asList(smallGroup, bigGroup));
        param.setStartTime(day - 3600_000);
        param.setEndTime(day + 3600_000);
        List<YunyingIndexDto> schools = indexService.getIndexDashBoard(param);
        // With isMaster true and no rank or order type set, schools come back with the smaller
        // income first.
        assertEquals(Arrays.asList(small, big), schools.stream().map(YunyingIndexDto::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(10000L, 3_000_000_000L), schools.stream().map(YunyingIndexDto::getIncome).collect(Collectors.toList()));

        param = new YunyingIndexRequestParamDto();
        param.setIsMaster(false);
        param.setOrgId(big);
        param.setOrgIds(new ArrayList<>(Arrays.asList(small)));
        param.setCourseTypeIds(Arrays.asList(smallGroup, bigGroup));
        // Rank type 1 ranks course types rather than schools, and with order type 1 the bigger
        // income comes first, the reverse of the school ranking above.
        param.setRankType(1);
        param.setOrderType(1);
        param.setStartTime(day - 3600_000);
        param.setEndTime(day + 3600_000);
        List<YunyingIndexDto> types = indexService.getIndexDashBoard(param);
        assertEquals(Arrays.asList(bigGroup, smallGroup), types.stream().map(YunyingIndexDto::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(3_000_000_000L, 10000L), types.stream().map(YunyingIndexDto::getIncome).collect(Collectors.toList()));
    }

    @Test
    void operationsIndexTakesCostsFromTheFeeService() {
        long org = id(), group = id(), course = id();
        long day = DateUtil.getDayDiff(-2).getTime();
        org(org, "运营校", null);
        jdbc.update("insert into yunying.org_course_group_relate (course_group_id, course_id, is_deleted) values (?,?,0)", group, course);
        jdbc.update("insert into yunying.tx_org_course_kexiao (org_id, course_id, type, kexiao, start_time) values (?,?,0,?,?)",
                org, course, 10000, new Date(day));
        fee(org, group, 1, 3000, day);
        fee(org, group, 9, 500, day);
        fee(org, group, 1, 7000, day - 30L * 24 * 3600 * 1000);

        YunyingIndexRequestParamDto param = new YunyingIndexRequestParamDto();
        param.setIsMaster(false);
        param.setOrgId(org);
        param.setCourseTypeIds(Arrays.asList(group));
        param.setStartTime(day - 3600_000);
        param.setEndTime(day + 3600_000);
        List<YunyingIndexDto> rows = indexService.getIndexDashBoard(param);

        assertEquals(1, rows.size());
        assertEquals("运营校", rows.get(0).getName());
        assertEquals(10000, rows.get(0).getIncome());
        assertEquals(3500, rows.get(0).getCost());
        assertEquals(6500, rows.get(0).getProfit());
        // EBITDA deducts only the costs of the subjects in subjectfilter.properties (1 and 2)
        assertEquals(7000, rows.get(0).getEbitda());
    }

    /**
     * Records one fee for a school and course type on the HTTP service; the key "incurreTime" is
     * sent as spelled, in epoch milliseconds.
     */
    private static void fee(long schoolId, long courseTypeId, long subjectId, long amount, long time) {
        HttpClientUtils.doPost(STUBS + "/fee/record", ImmutableMap.of("schoolId", schoolId, "courseTypeId", courseTypeId,
                "subjectId", subjectId, "amount", amount, "incurreTime", time));
    }

    @Test
    void appOpenCountsStoreTheActiveCampusesOfEachMaster() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // A random yyyyMMdd day from 2001 to 2019, with day of month 1–28 so every month is valid,
        // keeps this run's events apart from the events of earlier runs.
        String pt = String.format("20%02d%02d%02d", r.nextInt(1, 20), r.nextInt(1, 13), r.nextInt(1, 29));
        long main = id(), campus = id(), idle = id();
        org(main, "活跃总校", null);
        org(campus, "活跃分校", null);
        org(idle, "点击校", null);
        subAccount(main, 0, 1);
        subAccount(campus, main, 2);
        subAccount(idle, 0, 1);
        event(pt, main, "open");
        event(pt, main, "open");
        event(pt, campus, "open");
        event(pt, idle, "click_menu");

        // Traced: the main account's row for the day holds 2, its own two "open" events, and the
        // campus open is not added to it; the idle account has only a "click_menu" event and gets
        // no row at all.
        systemService.syncOpenAppCount(pt);

        Date day = DateUtil.getStrToDate("yyyyMMdd", pt);
        assertEquals(Arrays.asList(2), jdbc.queryForList("select count from yunying.tx_app_pv where org_id=? and create_time=?",
                Integer.class, main, day));
        assertEquals(0, jdbc.queryForObject("select count(*) from yunying.tx_app_pv where org_id=?", Integer.class, idle).intValue());
    }

    /**
     * Posts one Galaxy event for the day with the given account number and event attribute.
     */
    private static void event(String pt, long number, String attr) {
        HttpClientUtils.doPost(STUBS + "/galaxy/event", ImmutableMap.of("pt", pt, "app_type", "tianxiao", "user_number", number, "event_attr", attr));
    }

    @Test
    void operationsMailCarriesTheSheetOfTheValidAccounts() throws Exception {
        long org = id();
        long city = id();
        String name = "邮件校" + org;
        jdbc.update("insert into yunying.area (id, pid, name, level) values (?,0,?,2)", city, "杭州");
        org(org, name, city);
        jdbc.update("insert into yunying.tx_account (org_id, vip_level, status, account_type, isdel, student_count, start_time, end_time)"
                + " values (?,1,1,1,0,7,now(),now())", org);
        try {
            systemService.excelEmail();
        } finally {
            // Marks the seeded account deleted even if sending fails, so later mail runs do not
            // list it.
            jdbc.update("update yunying.tx_account set isdel=1 where org_id=?", org);
        }

        // this run's mail is the receiver's last one
        String subject = "天校用户运营数据" + DateUtil.getStrByDate(new Date());
        // Reads every mail sent to the receiver named in erp.properties and keeps the last one,
        // which is taken to be this run's.
        List<Map> mails = JacksonUtil.str2List(HttpClientUtils.doGet(STUBS + "/mail/messages?to="
                + PropertiesReader.getValue("erp.properties", "yyemail.reciever"), null), Map.class);
        Map last = mails.get(mails.size() - 1);
        assertEquals(subject, last.get("subject"));
        assertEquals(subject + ".xls", ((Map) ((List) last.get("attachments")).get(0)).get("name"));
        // The service leaves the sheet in the working directory under the subject's name; it is
        // read with POI and deleted afterwards.
        File sheet = new File(subject + ".xls");
        try (InputStream in = new FileInputStream(sheet)) {
            boolean found = false;
            for (Row row : new HSSFWorkbook(in).getSheetAt(0)) {
                if (name.equals(row.getCell(0).getStringCellValue())) {
                    found = true;
                    // Column 0 holds the school name, column 2 the student count as text and
                    // column 3 the city, which the sheet shows with "市" added to the area name
                    // "杭州".
                    assertEquals("7", row.getCell(2).getStringCellValue());
                    assertEquals("杭州市", row.getCell(3).getStringCellValue());
                }
            }
            assertTrue(found);
        } finally {
            sheet.delete();
        }
    }

    /**
     * Saves a clue with the given consulter flag and intention level and returns the id that the
     * DAO save sets on the object.
     */
    private long clue(long orgId, int consulter, int intention) {
        TxConsultUser user = new TxConsultUser();
        user.setOrgId(orgId);
        user.setUserId((long) id());
        user.setName("线索" + orgId);
        user.setIsConsulter(consulter);
        user.setIntensionLevel(intention);
        user.setCreateTime(new Date());
        consultUserDao.save(user);
        return user.getId();
    }

    /** Runs the sync until the clue has this month's row (each pass takes 100 clues past the cursor). */
    private int monthStatus(long orgId, long clueId) {
        // Up to 50 passes, so a backlog of about 5000 clues ahead of the cursor can still be
        // reached; -1 means no row ever appeared.
        for (int pass = 0; pass < 50; pass++) {
            syncConsultStatService.sync();
            List<Integer> status = jdbc.queryForList("select status from yunying.tx_consult_user_stat_month where org_id=?"
                    + " and consult_user_id=?", Integer.class, orgId, clueId);
            if (!status.isEmpty()) {
                return status.get(0);
            }
        }
        return -1;
    }

    @Test
    void newCluesGetThisMonthsStatusFromTheirIntention() throws Exception {
        // One sync and a pause of just over a second come before the clues are saved, so the clues
        // are created in a later second than that pass.
        syncConsultStatService.sync();
        Thread.sleep(1100);
        long org = id();
        long keen = clue(org, 1, 2);
        long plain = clue(org, 1, 1);
        long notConsulter = clue(org, 0, 3);

        // Traced: consulter 1 with intention 2 gets YIXIANG; consulter 1 with intention 1 and a
        // non-consulter with intention 3 both get WULEIXING.
        assertEquals(EncrollmentTypeEnum.YIXIANG.getValue(), monthStatus(org, keen));
        assertEquals(EncrollmentTypeEnum.WULEIXING.getValue(), monthStatus(org, plain));
        assertEquals(EncrollmentTypeEnum.WULEIXING.getValue(), monthStatus(org, notConsulter));
    }
}
