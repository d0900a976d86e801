package com.ixtavan.tianxiao.util;

import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.model.Message;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

/**
 * Sends messages to Aliyun MNS queues, on the account of mns.properties (mns.accountendpoint,
 * mns.accesskeyid, mns.accesskeysecret). One account (and its HTTP client) serves every instance.
 */
public class MqsUtils {

    private static volatile CloudAccount account;

    private static CloudAccount account() {
        if (account == null) {
            synchronized (MqsUtils.class) {
                if (account == null) {
                    account = new CloudAccount(PropertiesReader.getValue("mns", "mns.accesskeyid"),
                            PropertiesReader.getValue("mns", "mns.accesskeysecret"),
                            PropertiesReader.getValue("mns", "mns.accountendpoint"));
                }
            }
        }
        return account;
    }

    /**
     * Puts one message with this body on the named queue.
     */
    public void sendMessage(String queueName, String messageBody) {
        account().getMNSClient().getQueueRef(queueName).putMessage(new Message(messageBody));
    }
}
