/*
 * Checks that TuiGuangConfig.LAST_APP_VERSION equals the last.app.version entry of the constant
 * properties, parsed as a float.
 */
package com.ixtavan.tianxiao.sal.tuiguang.contants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TuiGuangConfigTest {

    @Test
    void lastAppVersionIsReadFromConstantProperties() {
        assertEquals(Float.parseFloat(PropertiesReader.getValue("constant", "last.app.version")),
                TuiGuangConfig.LAST_APP_VERSION);
    }
}
