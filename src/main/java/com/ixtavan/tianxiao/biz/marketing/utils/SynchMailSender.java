/*
 * Formats a map of channel name to article count as an HTML table and mails it to the address held
 * in the constant property ARTICLE_SYNC_NOTIFY_MAIL. Rows follow the map's iteration order. With
 * no address configured, the method only logs the counts. Any error while building or sending the
 * mail is logged and not rethrown.
 */
package com.ixtavan.tianxiao.biz.marketing.utils;

import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.ActivityMailSender;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the operators (constant.properties ARTICLE_SYNC_NOTIFY_MAIL) how many articles an article
 * sync copied per channel.
 */
public final class SynchMailSender {

    private static final Logger log = LoggerFactory.getLogger(SynchMailSender.class);

    public static final String NOTIFY_MAIL_KEY = "ARTICLE_SYNC_NOTIFY_MAIL";

    private SynchMailSender() {
    }

    /** Sends the counts by channel name in the background; nothing is sent without a receiver. */
    public static void sendNotifyMail(Map<String, Integer> typeCounts) {
        String to = ConstantEnums.findProperties(NOTIFY_MAIL_KEY);
        if (GenericsUtils.isNullOrEmpty(to)) {
            log.info("no receiver for the article sync mail, counts: {}", typeCounts);
            return;
        }
        StringBuilder content = new StringBuilder("<table border=\"1\"><tr><th>频道</th><th>文章数</th></tr>");
        // Adds one table row per map entry. An empty map yields only the header row.
        for (Map.Entry<String, Integer> entry : typeCounts.entrySet()) {
            content.append("<tr><td>").append(entry.getKey()).append("</td><td>").append(entry.getValue())
                    .append("</td></tr>");
        }
        content.append("</table>");
        // The catch covers both creating and sending the mail, so a mail failure never reaches the
        // caller.
        try {
            ActivityMailSender.sendMail(to, ActivityMailSender.createMail(to, null, "文章同步结果", content.toString()),
                    false);
        } catch (Exception e) {
            log.error("can not send the article sync mail to {}", to, e);
        }
    }
}
