/*
 * Checks how RequestSourceDesc decides access to getBacklogList from the request values held in
 * TianxiaoMContext, with a Spring Boot app running on a random port. The test saves a staff
 * cascade account under a random org id and first sets only the org id. It then adds the staff's
 * cascade id. BACK_LOG_LIST access is expected to stop once a cascade id is present, while
 * STUDENT_LIST still grants the same method.
 */
package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.org.constant.CampusAccountType;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.organization.todo.service.impl.TxBacklogServiceImpl;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RequestSourceDescTest {

    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;

    /**
     * Clears both context values after each test so that an org or cascade id set by one test is
     * not seen by the next test that runs in this context.
     */
    @AfterEach
    void clearRequest() {
        TianxiaoMContext.setOrgId(null);
        TianxiaoMContext.setTXCascadeId(null);
    }

    @Test
    void onlyThePrincipalSeesAllToDosOfTheOrg() {
        // A random org id from a wide range keeps this test from matching rows that earlier runs
        // left in the same database.
        int orgId = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
        TXCascadeAccount staff = new TXCascadeAccount();
        staff.setOrgId(orgId);
        staff.setAccountType(CampusAccountType.STAFF.getCode());
        staff.setStatus(0);
        staff.setIsdel(0);
        cascadeAccountDao.save(staff);

        TianxiaoMContext.setOrgId(orgId);
        assertTrue(canSeeAllToDos());
        // From here the request counts as the staff account's. The role type read through
        // BACK_LOG_LIST is expected to carry exactly this cascade id.
        TianxiaoMContext.setTXCascadeId(staff.getId());
        assertEquals(staff.getId(), RequestSourceDesc.BACK_LOG_LIST.getAccountRoleType().getCascadeId());
        assertFalse(canSeeAllToDos());
        assertTrue(RequestSourceDesc.STUDENT_LIST.canAccess("getBacklogList", TxBacklogServiceImpl.class, Long.class,
                int.class, PageDto.class));
    }

    private static boolean canSeeAllToDos() {
        // the parameter types TxBacklogServiceImpl.getBacklogList itself passes
        return RequestSourceDesc.BACK_LOG_LIST.canAccess("getBacklogList", TxBacklogServiceImpl.class, Long.class,
                int.class, PageDto.class);
    }
}
