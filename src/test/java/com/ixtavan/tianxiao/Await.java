package com.ixtavan.tianxiao;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test helper: waits for work the program does in the background, polling every 100 ms.
 */
public final class Await {

    private Await() {
    }

    /** The query's first answer that done accepts, or its last answer when the seconds are up. */
    public static <T> T until(Callable<T> query, Predicate<T> done, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        T answer = query.call();
        while (!done.test(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            answer = query.call();
        }
        return answer;
    }

    /** The query's answer once it equals the expected one, or its last answer when the seconds are up. */
    public static <T> T equal(Callable<T> query, T expected, int seconds) throws Exception {
        return until(query, expected::equals, seconds);
    }

    /** Fails unless the condition holds within the seconds. */
    public static void until(BooleanSupplier condition, int seconds) throws Exception {
        assertTrue(until(condition::getAsBoolean, Boolean::booleanValue, seconds), "not met in " + seconds + " s");
    }
}
