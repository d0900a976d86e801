/*
 * Integration tests for IndexConfigService: the month's figures for the home page and the app
 * entries it lists. Entries are served from a cache that refreshCache rebuilds, so table changes
 * show up only after a refresh. getAppConfigs returns entries grouped by group id. getMyAppConfigs
 * orders them by a comma-separated id list kept in tx_common_dict. Both drop entries whose version
 * is above the client's, entries whose permission the account's vip level is denied, and the
 * live-lesson entry unless the org number is in an external switch.
 */
package com.ixtavan.tianxiao.biz.index.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.biz.index.dto.AppConfigDto;
import com.ixtavan.tianxiao.biz.index.dto.AppConfigListDto;
import com.ixtavan.tianxiao.biz.index.dto.IndexStatistics;
import com.ixtavan.tianxiao.biz.index.service.IndexConfigService;
import com.ixtavan.tianxiao.dal.roster.constant.EncrollmentTypeEnum;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.statistics.TxConsultStatMonthService;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Part 026: the PC home page's figures of the month and its app entries (filtered by permission and client
 * version, served from the Redis cache).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class IndexConfigServiceImplTest {

    /**
     * The dict row under this key holds the comma-separated app ids in "my apps" order; the test
     * deletes and rewrites it.
     */
    private static final String MY_APP_KEY = "index_my_app_sort";

    @Autowired
    private IndexConfigService indexConfigService;
    @Autowired
    private TxConsultStatMonthService statMonthService;
    @Autowired
    private JdbcTemplate jdbc;

    private static int id() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    @Test
    void statisticsCountTheMonthsEnrolmentsAndIncomeUpToNow() {
        int org = id();
        int enrolled = EncrollmentTypeEnum.BAOMING.getValue();
        // Two stats with the BAOMING type and one with type 1; the expected count of "2" shows the
        // third is not counted.
        statMonthService.saveStat(org, 11L, id(), enrolled, null, null);
        statMonthService.saveStat(org, 12L, id(), enrolled, null, null);
        statMonthService.saveStat(org, 13L, id(), 1, null, null);
        // Income rows are dated curdate(), so they fall inside the current month.
        String income = "insert into yunying.tx_finance_record_day (org_id, mdate, op_price, op_to) values (?, curdate(), ?, ?)";
        // Rows with op_to 1 add up to 1234.5 + 100 = 1334.5, shown with grouping and two decimals
        // as "1,334.50"; the 777 with op_to 2 is left out.
        jdbc.update(income, org, 1234.5, 1);
        jdbc.update(income, org, 100, 1);
        jdbc.update(income, org, 777, 2);

        IndexStatistics statistics = indexConfigService.getIndexStatistics((long) org, 0);
        assertEquals("2", statistics.getEnrollCount());
        assertEquals("1,334.50", statistics.getIncomeAmount());
        assertEquals("0", statistics.getTodoCount());
    }

    private long app(int group, String version, long permissionCode) {
        // Names the entry after its permission code, and reads the id back by that code, which is
        // a fresh random value in every call.
        jdbc.update("insert into yunying.tx_app_config (name, group_id, group_name, permission_code, version)"
                + " values (?, ?, ?, ?, ?)", "app" + permissionCode, group, "组" + group, permissionCode, version);
        return jdbc.queryForObject("select max(id) from yunying.tx_app_config where permission_code = ?", Long.class,
                permissionCode);
    }

    @Test
    void appEntriesKeepTheVersionAndPermissionTheAccountHasAndComeFromTheCache() {
        int org = id();
        int vipLevel = id();
        long denied = id();
        // Sub-account, account and org_account rows make the org a valid account; org_account's
        // number is set equal to the org id.
        jdbc.update("insert into yunying.org_sub_account (org_id, pid, isdel) values (?, 0, 0)", org);
        jdbc.update("insert into yunying.tx_account (org_id, vip_level, status, isdel) values (?, ?, 1, 0)", org, vipLevel);
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", org, org);
        jdbc.update("insert into yunying.tx_permission (code, name) values (?, '停用的应用')", denied);
        Long permissionId = jdbc.queryForObject("select max(id) from yunying.tx_permission where code = ?", Long.class,
                denied);
        // A role-permission row for this account's vip level and the denied code; the assertions
        // below expect the entry with that code to be hidden.
        jdbc.update("insert into yunying.tx_role_permission (role_type, vip_level, p_id, p_code, p_type, device_type)"
                + " values (1, ?, ?, ?, 1, 0)", vipLevel, permissionId, denied);
        int group = id();
        // In the first group: shown (1.0), a 2.1 entry above client version 2.0, and the denied
        // entry. other sits in the next group at 2.0, equal to the client, and is kept.
        long shown = app(group, "1.0", id());
        app(group, "2.1", id());
        app(group, "1.0", denied);
        long other = app(group + 1, "2.0", id());
        jdbc.update("delete from yunying.tx_common_dict where dict_key = ?", MY_APP_KEY);
        // The list names other twice and includes denied; the expected result [other, shown] shows
        // duplicates and hidden ids are dropped while first positions are kept.
        jdbc.update("insert into yunying.tx_common_dict (dict_key, dict_value) values (?, ?)", MY_APP_KEY,
                other + "," + denied + "," + shown + "," + other);
        indexConfigService.refreshCache();

        assertEquals(Arrays.asList(Arrays.asList(shown), Arrays.asList(other)), mine(org, group));
        // The version argument "2.0" is the client version the entries are checked against.
        assertEquals(Arrays.asList(other, shown), indexConfigService.getMyAppConfigs((long) org, 0, "2.0").stream()
                .map(AppConfigDto::getId).collect(Collectors.toList()));

        jdbc.update("delete from yunying.tx_app_config where id = ?", shown);
        // The deleted entry is still returned, because the cache has not been rebuilt yet.
        assertEquals(Arrays.asList(Arrays.asList(shown), Arrays.asList(other)), mine(org, group));
        indexConfigService.refreshCache();
        assertEquals(Arrays.asList(Arrays.asList(other)), mine(org, group));
    }

    @Test
    void versionsAreComparedNumberByNumber() {
        int org = id();
        jdbc.update("insert into yunying.org_sub_account (org_id, pid, isdel) values (?, 0, 0)", org);
        jdbc.update("insert into yunying.tx_account (org_id, vip_level, status, isdel) values (?, ?, 1, 0)", org, id());
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", org, org);
        int group = id();
        // Client 1.10 against 1.9 and 1.11: compared number by number, 9 < 10 keeps 1.9 and 11 >
        // 10 drops 1.11; compared as text, "1.9" would sort after "1.10" and be dropped as well.
        long shown = app(group, "1.9", id());
        app(group, "1.11", id());
        indexConfigService.refreshCache();

        assertEquals(Arrays.asList(shown), indexConfigService.getAppConfigs((long) org, 0, "1.10").stream()
                .filter(g -> g.getGroupId() == group).flatMap(g -> g.getApps().stream()).map(AppConfigDto::getId)
                .collect(Collectors.toList()));
    }

    @Test
    void theLiveLessonEntryNeedsTheOrgNumberInTheHagSwitch() {
        int org = id();
        jdbc.update("insert into yunying.org_sub_account (org_id, pid, isdel, create_time) values (?, 0, 0, now())", org);
        jdbc.update("insert into yunying.tx_account (org_id, vip_level, status, isdel) values (?, ?, 1, 0)", org, id());
        jdbc.update("insert into yunying.org_account (id, number) values (?, ?)", org, org);
        int group = id();
        // The entry's permission code is the live-lesson one, which the switch check below applies
        // to.
        long live = app(group, "1.0", TXPermissionConst.VZHIBO.getPCode());
        indexConfigService.refreshCache();
        assertTrue(mine(org, group).isEmpty());

        Map<String, Object> params = new HashMap<>();
        params.put("resource", "live_tianxiao_orgNumber");
        params.put("name", String.valueOf(org));
        // Adds the org number (equal to the org id here) to the live_tianxiao_orgNumber resource
        // over HTTP, at the URL read from the hag properties.
        HttpClientUtils.doPost(PropertiesReader.getValue("hag", "hag.http.url.addEntity"), params);
        // No refreshCache runs between the switch change and this call, so the switch is checked
        // on each request rather than kept in the cache.
        assertEquals(Arrays.asList(Arrays.asList(live)), mine(org, group));
    }

    /** The ids of the entries of this test's two groups, group by group. */
    private List<List<Long>> mine(int org, int group) {
        // Uses client version "2.0" and keeps only this test's group and the one after it, so
        // entries added by other tests do not affect the result.
        List<AppConfigListDto> groups = indexConfigService.getAppConfigs((long) org, 0, "2.0");
        return groups.stream().filter(g -> g.getGroupId() == group || g.getGroupId() == group + 1)
                .map(g -> g.getApps().stream().map(AppConfigDto::getId).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }
}
