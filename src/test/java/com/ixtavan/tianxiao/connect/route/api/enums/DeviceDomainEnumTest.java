/*
 * Checks DeviceDomainEnum lookups: getByName and getByCode return the matching constant itself,
 * and an unknown code or an empty name yields null.
 */
package com.ixtavan.tianxiao.connect.route.api.enums;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class DeviceDomainEnumTest {

    @Test
    void looksUpByNameAndCode() {
        assertSame(DeviceDomainEnum.MOBILE, DeviceDomainEnum.getByName("MOBILE"));
        assertSame(DeviceDomainEnum.WEB_PAD, DeviceDomainEnum.getByCode("2"));
        assertNull(DeviceDomainEnum.getByCode("9"));
        assertNull(DeviceDomainEnum.getByName(""));
    }
}
