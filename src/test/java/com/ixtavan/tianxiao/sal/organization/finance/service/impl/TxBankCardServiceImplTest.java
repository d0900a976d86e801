/*
 * Integration test for withdrawals guarded by a pay password. It sets an org's password and checks
 * that the value stored in yunying.org_pay_password does not contain it in plain form. It then
 * expects a withdrawal with a wrong password to throw BussinessException. A withdrawal with the
 * right password must return the id of a yunying.cw_drawcash_purchase row belonging to the org.
 */
package com.ixtavan.tianxiao.sal.organization.finance.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.finance.dto.request.DrawCashRequest;
import com.ixtavan.tianxiao.sal.organization.finance.service.TxBankCardService;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxBankCardServiceImplTest {

    @Autowired
    private TxBankCardService txBankCardService;
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aWithdrawalNeedsThePayPasswordWhichIsNotStoredAsItIs() throws Exception {
        // nextInt keeps the id within int range; it is widened to long for the service and the
        // queries.
        long orgId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        txBankCardService.setPassword(orgId, "246810");
        assertFalse(jdbc.queryForObject("select password from yunying.org_pay_password where org_id = ?", String.class, orgId)
                .contains("246810"));

        DrawCashRequest request = new DrawCashRequest();
        request.setOrgId(orgId);
        request.setMoney(100.0);
        request.setPassword("135790");
        // The wrong password must be refused. The same request object is then reused with the
        // correct password.
        assertThrows(BussinessException.class, () -> txBankCardService.drawCash(request));
        request.setPassword("246810");
        String id = txBankCardService.drawCash(request);
        assertEquals(orgId, jdbc.queryForObject("select org_id from yunying.cw_drawcash_purchase where id = ?", Long.class, id));
    }
}
