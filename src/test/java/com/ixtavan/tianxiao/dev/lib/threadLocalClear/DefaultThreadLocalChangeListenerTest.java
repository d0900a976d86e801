/*
 * Checks that the EMPTY change listener writes each thread-local change to LoggerService's output
 * file with its mode and value. The file is read up to 50 times, 100 ms apart, because the line is
 * not expected to appear immediately.
 */
package com.ixtavan.tianxiao.dev.lib.threadLocalClear;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.tianxiao.util.bean.LoggerService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DefaultThreadLocalChangeListenerTest {

    @Test
    void emptyListenerLogsEachChangeThroughLoggerService() throws Exception {
        File log = File.createTempFile("logService", ".log");
        // The output file is set through a static setter, so it applies beyond this test.
        LoggerService.setOutputFile(log.getAbsolutePath());
        ThreadLocalChangeListener.EMPTY.changed(ThreadLocalChangeListener.Mode.ADDED, Thread.currentThread(),
            new ThreadLocal<String>(), "v42");
        String text = "";
        // Stops as soon as the value shows up, or after about 5 s; the assertion message then
        // shows what was read.
        for (int i = 0; i < 50 && !text.contains("v42"); i++) {
            Thread.sleep(100);
            text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(text.contains("Mode : ADDED") && text.contains("value:v42"), text);
    }
}
