package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.sal.organization.finance.dto.response.FinanceAccountDto;
import com.ixtavan.tianxiao.sal.organization.finance.dto.response.TxFreezeAccountListDto;
import com.ixtavan.tianxiao.sal.organization.finance.service.OrgFinanceAccountService;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.pay.PayHttpRestUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The org's account at the pay service (stand-in, put in through its _data paths): account, unsettled records and
 * the account record at a time.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OrgFinanceAcountServiceImplTest {

    @Autowired
    private OrgFinanceAccountService financeService;

    private static void put(String kind, String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        HttpClientUtils.doPost(PayHttpRestUtil.PAY_SERVICE + "/_data/" + kind, params);
    }

    @Test
    void theAccountScreenSumsTheUnsettledRecordsOfThePayService() throws Exception {
        String orgId = String.valueOf(ThreadLocalRandom.current().nextLong(100_000_000, 2_000_000_000));
        put("account", "org_id", orgId, "balance", "1200.5", "freeze_money", "300", "expected_earning", "50");
        put("record", "org_id", orgId, "create_time", "2026-01-05 10:00:00", "op_type", "1", "op_info", "报名", "op_money", "30",
                "curr_balance", "900");
        put("record", "org_id", orgId, "create_time", "2026-01-06 10:00:00", "op_money", "20", "curr_balance", "1200.5",
                "is_settlement", "1");

        FinanceAccountDto info = financeService.getInfo(Long.valueOf(orgId));
        assertEquals("1,200.50", info.getBalance());
        assertEquals("350.00", info.getFreezeMoney());
        assertEquals("30.00", info.getSettleMoney());
        List<TxFreezeAccountListDto> unsettled = financeService.settleList(Long.valueOf(orgId), null);
        assertEquals(1, unsettled.size());
        assertEquals("报名", unsettled.get(0).getOpInfo());
        assertEquals(900d, financeService.getAccountRecordInfo(Long.valueOf(orgId),
                DateUtil.getDateByStr("2026-01-05 12:00:00")).getCurrBalance());
    }
}
