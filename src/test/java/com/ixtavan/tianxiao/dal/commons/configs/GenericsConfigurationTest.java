/*
 * Checks that the forced js-api-ticket flag reads the common dictionary row under its key and
 * turns on only for the exact value "YES". Because the assertions follow each save and update
 * directly, the flag must be read from the table on every call rather than cached.
 */
package com.ixtavan.tianxiao.dal.commons.configs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.dal.commons.dao.CommonDictDao;
import com.ixtavan.tianxiao.dal.commons.po.CommonDict;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class GenericsConfigurationTest {

    @Autowired
    private CommonDictDao commonDictDao;

    @Test
    void jsApiTicketIsForcedOnlyByYes() {
        // Any row left under the key is deleted first so the absent case is known to give false.
        commonDictDao.delByCondition(Collections.singletonMap("dictKey", KeyHolder.FORCED_RE_GET_JS_API));
        assertFalse(GenericsConfiguration.needForceReGetJsApiTicket());

        CommonDict dict = new CommonDict();
        dict.setDictKey(KeyHolder.FORCED_RE_GET_JS_API);
        dict.setDictValue("YES");
        commonDictDao.save(dict);
        // The finally block deletes the row even when an assertion fails, so the shared dictionary
        // table does not switch the flag on for other tests.
        try {
            assertTrue(GenericsConfiguration.needForceReGetJsApiTicket());
            dict.setDictValue("yes");
            commonDictDao.update(dict);
            // Lower-case "yes" gives false, so the value is compared case-sensitively.
            assertFalse(GenericsConfiguration.needForceReGetJsApiTicket());
        } finally {
            commonDictDao.delById(dict.getId());
        }
    }
}
