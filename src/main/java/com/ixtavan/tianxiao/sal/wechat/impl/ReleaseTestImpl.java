/*
 * Answers the messages of WeChat's release test. handleTestMsg swaps sender and receiver for its
 * reply. Events and the fixed test text get a passive text reply. A query-auth-code text gets an
 * empty string at once, while a new thread exchanges the code for a token and sends the answer
 * through the customer-service API. Any other message also gets an empty string.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.sal.wechat.api.ReleaseTest;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.WechatAbstractMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.event.WechatEventMessage;
import com.ixtavan.tianxiao.sal.wechat.dto.wechatmsg.ordinary.WechatTextMessage;
import com.ixtavan.tianxiao.sal.wechat.helper.autoreply.PassiveReplyMsgBuilder;
import com.ixtavan.tianxiao.sal.wechat.helper.common.ComponentApiHelper;
import com.ixtavan.tianxiao.sal.wechat.helper.sendmsg.customer.CustomerServiceApiCaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * WeChat's release test of a third-party platform (its test account): an event is answered "<event>from_callback",
 * the text TESTCOMPONENT_MSG_TYPE_TEXT "TESTCOMPONENT_MSG_TYPE_TEXT_callback", and "QUERY_AUTH_CODE:<code>" with
 * an empty reply and then "<code>_from_api" sent through the customer-service API with the token of that code.
 */
@Service
public class ReleaseTestImpl implements ReleaseTest {

    private static final Logger log = LoggerFactory.getLogger(ReleaseTestImpl.class);

    private static final String TEXT = "TESTCOMPONENT_MSG_TYPE_TEXT";
    private static final String QUERY_AUTH_CODE = "QUERY_AUTH_CODE:";

    @Override
    public String handleTestMsg(WechatAbstractMessage message) {
        // The reply goes from the account, which received the message, back to the fan who sent
        // it.
        String from = message.getToUserName();
        String to = message.getFromUserName();
        if (message instanceof WechatEventMessage) {
            return PassiveReplyMsgBuilder.textMsg(from, to, ((WechatEventMessage) message).getEvent().getValue() + "from_callback");
        }
        if (message instanceof WechatTextMessage) {
            String content = ((WechatTextMessage) message).getContent();
            if (TEXT.equals(content)) {
                return PassiveReplyMsgBuilder.textMsg(from, to, TEXT + "_callback");
            }
            if (content != null && content.startsWith(QUERY_AUTH_CODE)) {
                // The code is everything after the prefix; e.g. "QUERY_AUTH_CODE:abc" gives "abc".
                String code = content.substring(QUERY_AUTH_CODE.length());
                // The token exchange and the send run off the request thread, so the empty reply
                // returns without waiting on two WeChat calls; one thread is started per such
                // message.
                new Thread(() -> {
                    try {
                        String accessToken = ComponentApiHelper.queryAuth(code).getJSONObject("authorization_info")
                                .getString("authorizer_access_token");
                        CustomerServiceApiCaller.sendTextMsg(accessToken, to, code + "_from_api");
                    } catch (Exception e) {
                        // Failures are only logged, because the passive reply has already been
                        // returned.
                        log.warn("wechat - release test - query auth code fail", e);
                    }
                }, "WECHAT_RELEASE_TEST").start();
                return "";
            }
        }
        return "";
    }
}
