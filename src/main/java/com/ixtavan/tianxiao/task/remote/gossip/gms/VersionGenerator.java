/*
 * Process-wide atomic counter that hands out increasing versions starting at 1, safe across
 * threads.
 */
package com.ixtavan.tianxiao.task.remote.gossip.gms;

import java.util.concurrent.atomic.AtomicInteger;

public class VersionGenerator {

    private static AtomicInteger version_ = new AtomicInteger(0);

    public static int getNextVersion() {
        return version_.incrementAndGet();
    }

}
