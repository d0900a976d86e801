/*
 * Checks the account and role permission DAOs against a live Spring Boot context. Each test saves
 * rows under a random account id or VIP level, then asserts how many rows each finder returns. The
 * random keys keep rows left by earlier runs out of the counts, so every expected number depends
 * only on the rows the test itself saves.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxRolePermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxRolePermission;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Permission settings of accounts and default settings of roles.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TxAccountPermissionDaoImplTest {

    @Autowired
    private TxAccountPermissionDao accountDao;
    @Autowired
    private TxRolePermissionDao roleDao;

    /**
     * The range stays inside int, and the wide spread makes a clash with an existing account or
     * VIP level unlikely.
     */
    private static int randomId() {
        return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
    }

    /**
     * Saves one account row with the user type fixed at 1, so the finders below tell rows apart
     * only by the pId, pCode, pType and device set per call.
     */
    private void account(int uId, int pId, long pCode, int pType, int device) {
        TxAccountPermission permission = new TxAccountPermission();
        permission.setUId(uId);
        permission.setUType(1);
        permission.setPId(pId);
        permission.setPCode(pCode);
        permission.setPType(pType);
        permission.setDeviceType(device);
        accountDao.save(permission);
    }

    @Test
    void accountSettingsAreFoundByAccountPermissionAndDevice() {
        // The rows for uId have devices 1, 2, 1 and pTypes 1, 2, 2; the fourth row belongs to
        // another account and only counts when that account is queried.
        int uId = randomId();
        int other = randomId();
        account(uId, 5, 105L, 1, 1);
        account(uId, 5, 105L, 2, 2);
        account(uId, 6, 106L, 2, 1);
        account(other, 5, 105L, 2, 1);

        assertEquals(3, accountDao.listAllConfigs(null, null, uId, 1).size());
        // Two rows have device 1 but only one has pType 1, so the expected 2 matches the device-1
        // rows, not the pType-1 row.
        assertEquals(2, accountDao.listAllConfigs(null, 1, uId, 1).size());
        assertEquals(Integer.valueOf(2), accountDao.getTxAccountPermission(5, 2, uId).getPType());
        // pId 6 exists only with device 1, so this lookup, whose middle argument is 2, yields null
        // even though that row's pType is 2.
        assertNull(accountDao.getTxAccountPermission(6, 2, uId));
        // Both accounts hold pCode 105: two rows for uId and one for other, giving 3.
        assertEquals(3, accountDao.selectPermission(Arrays.asList(uId, other), 105L).size());
        assertEquals(3, accountDao.geTxAccountPermission(Arrays.asList(5, 6), uId).size());
    }

    @Test
    void roleSettingsAreFoundByVipLevelRoleAndDevice() {
        // Two role rows share the VIP level, role type 1 and pId 9; device 1 gets pCode 901 and
        // device 2 gets 902.
        int vipLevel = randomId();
        for (int device = 1; device <= 2; device++) {
            TxRolePermission permission = new TxRolePermission();
            permission.setVipLevel(vipLevel);
            permission.setRoleType(1);
            permission.setPId(9);
            permission.setPCode(900L + device);
            permission.setDeviceType(device);
            roleDao.save(permission);
        }
        assertEquals(2, roleDao.getTxRolePermissionsByVipLevelAndRole(vipLevel, 1).size());
        assertEquals(1, roleDao.getTxRolePermissionsByVipLevelAndRole(vipLevel, 1, 2).size());
        assertEquals(0, roleDao.getTxRolePermissionsByVipLevelAndRole(vipLevel, 2).size());
        // Only the device-1 row carries code 901.
        assertEquals(Long.valueOf(901), roleDao.getTxRolePermissionsByCodes(vipLevel, 1, Arrays.asList(901L)).get(0).getPCode());
    }
}
