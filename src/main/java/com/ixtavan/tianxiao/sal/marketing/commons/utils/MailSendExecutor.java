package com.ixtavan.tianxiao.sal.marketing.commons.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background thread that sends the activity export mails, so callers answer without waiting
 * for the mail server.
 */
public final class MailSendExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "activity-mail-sender");
        thread.setDaemon(true);
        return thread;
    });

    private MailSendExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
