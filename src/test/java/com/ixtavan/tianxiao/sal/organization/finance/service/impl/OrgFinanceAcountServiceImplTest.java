/*
 * Integration tests for the org finance service, which reads from the pay service. Each test first
 * seeds accounts and account records by posting them to the pay service's _data endpoints. It then
 * checks what the finance service computes and formats from them: totals, the unsettled list, the
 * balance at a given time, several orgs' accounts and the records after an id. Random org ids keep
 * the seeded data of separate runs apart.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.dal.org.po.OrgFinanceAccountRecord;
import com.ixtavan.tianxiao.sal.organization.finance.dto.OrgFinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFreezeAccountListDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgFinanceAccountService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.pay.PayHttpRestUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The org's account at the pay service (stand-in, put in through its _data paths): account, unsettled records,
 * the account record at a time, the accounts of several orgs and the records after an id.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgFinanceAcountServiceImplTest {

    @Autowired
    private OrgFinanceAccountService financeService;

    private static String put(String kind, String... pairs) {
        Map<String, String> params = new HashMap<>();
        // The pairs are alternating keys and values. For example, put("account", "org_id", "5",
        // "balance", "10") posts {org_id=5, balance=10} to /_data/account; an odd count throws
        // ArrayIndexOutOfBoundsException. The raw response body is returned, and for a record it
        // holds data.id.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return HttpClientUtils.doPost(PayHttpRestUtil.PAY_SERVICE + "/_data/" + kind, params);
    }

    @Test
    void theAccountScreenSumsTheUnsettledRecordsOfThePayService() throws Exception {
        String orgId = String.valueOf(ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000));
        put("account", "org_id", orgId, "balance", "1200.5", "freeze_money", "300", "expected_earning", "50");
        // The first record is left unsettled with op_money 30. The second is marked is_settlement
        // 1, so it is kept out of the unsettled list.
        put("record", "org_id", orgId, "create_time", "2026-01-05 10:00:00", "op_type", "1", "op_info", "报名", "op_money", "30",
                "curr_balance", "900");
        put("record", "org_id", orgId, "create_time", "2026-01-06 10:00:00", "op_money", "20", "curr_balance", "1200.5",
                "is_settlement", "1");

        FinanceAccountDto info = financeService.getInfo(Long.valueOf(orgId));
        // Money comes back as strings with grouping and two decimals, so the balance 1200.5
        // becomes "1,200.50".
        assertEquals("1,200.50", info.getBalance());
        // The expected 350.00 equals the seeded freeze_money 300 plus expected_earning 50.
        assertEquals("350.00", info.getFreezeMoney());
        // Settle money is expected to be the op_money of the single unsettled record, 30.
        assertEquals("30.00", info.getSettleMoney());
        List<TxFreezeAccountListDto> unsettled = financeService.settleList(Long.valueOf(orgId), null);
        assertEquals(1, unsettled.size());
        assertEquals("报名", unsettled.get(0).getOpInfo());
        // A time two hours after the first record and before the second must return the first
        // record's balance of 900.
        assertEquals(900d, financeService.getAccountRecordInfo(Long.valueOf(orgId),
                DateUtil.getDateByStr("2026-01-05 12:00:00")).getCurrBalance());
    }

    @Test
    void theAccountsOfSeveralOrgsAndTheRecordsAfterAnIdComeFromThePayService() {
        long orgA = ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000);
        // The range of orgA keeps orgB = orgA + 1 within int, which the int-keyed result map below
        // needs.
        long orgB = orgA + 1;
        put("account", "org_id", String.valueOf(orgA), "balance", "10");
        put("account", "org_id", String.valueOf(orgB), "balance", "20");
        String first = put("record", "org_id", String.valueOf(orgA), "create_time", "2026-02-01 10:00:00", "curr_balance", "1");
        put("record", "org_id", String.valueOf(orgB), "create_time", "2026-02-01 11:00:00", "curr_balance", "2");
        put("record", "org_id", String.valueOf(orgA), "create_time", "2026-02-01 12:00:00", "curr_balance", "3");

        Map<Integer, OrgFinanceAccountDto> accounts = financeService.getAccountInfos(Arrays.asList(orgA, orgB));
        // The result map is keyed by Integer org id, hence the casts. These balances come back as
        // seeded, without getInfo's formatting.
        assertEquals(Arrays.asList("10", "20"), Arrays.asList(accounts.get((int) orgA).getBalance(),
                accounts.get((int) orgB).getBalance()));
        long firstId = JSONObject.fromObject(first).getJSONObject("data").getLong("id");
        // The two records after the first one's id come in insert order: orgB's, then orgA's
        // second.
        assertEquals(Arrays.asList(orgB, orgA), financeService.getAccountRecordInfos(firstId, 2).stream()
                .map(OrgFinanceAccountRecord::getOrgId).collect(Collectors.toList()));
    }
}
