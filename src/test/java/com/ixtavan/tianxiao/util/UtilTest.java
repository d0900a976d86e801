/*
 * Checks small utilities without a Spring context: gzip compression round trips, phone masking and
 * conversion of cent amounts to currency units, and that the PC context keeps a separate org id
 * for each thread.
 */
package com.ixtavan.tianxiao.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.ixtavan.tianxiao.util.money.MoneyUtil;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void gzipRoundTrip() {
        String text = "报名 signup 12345 ".repeat(20);
        assertEquals(text, BaseUtils.gzipUncompress(BaseUtils.gzipCompress(text)));
        // Compressing an empty string gives null, not an empty result.
        assertNull(BaseUtils.gzipCompress(""));
    }

    @Test
    void maskAndMoney() {
        assertEquals("138****5678", MaskUtil.maskMobile("13812345678"));
        // 12345 cents becomes 123.45, and a null amount stays null.
        assertEquals(123.45, MoneyUtil.dividedBy100With2Decimals(12345L));
        assertNull(MoneyUtil.dividedBy100With2Decimals(null));
    }

    @Test
    void pcContextIsPerThread() throws Exception {
        TianxiaoPCContext.setOrgId(42);
        assertEquals(42L, TianxiaoPCContext.getOrgIdLong());
        // supplyAsync runs on a common-pool thread, which does not see the org id set on this
        // thread.
        assertNull(CompletableFuture.supplyAsync(TianxiaoPCContext::getOrgIdLong).get());
        // Resetting to null keeps the value from leaking into later tests on this thread.
        TianxiaoPCContext.setOrgId(null);
        assertNull(TianxiaoPCContext.getOrgIdLong());
    }
}
