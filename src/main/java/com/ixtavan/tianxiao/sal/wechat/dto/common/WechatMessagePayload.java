/*
 * Builds and parses a small JSON record of a user's last chat: the org id, the time, and whether
 * it came from WeChat or IM. The instance methods fill payloadFormat with the current time.
 * createWechatMessagePayload parses such a string back into a bean through json-lib, after
 * preCheck turns a bare number into an IM payload. getKey and getImMarkKey build Redis key strings
 * under the CRM prefix.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.common;

import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ValidationUtils;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Data;

@Data
public class WechatMessagePayload {
    private static final Logger log = LoggerFactory.getLogger(WechatMessagePayload.class);
    public static final Integer FROM_WECHAT = 0;
    public static final Integer FROM_IM = 1;

    private Integer lastChatOrgId; // 上次机构id
    /**
     * Defaults to the construction time, and is overwritten when a parsed payload carries
     * lastChatTime.
     */
    private Long lastChatTime = System.currentTimeMillis();// 上次微信或IM聊天时间
    private Integer fromType; // 聊天信息来源
    /**
     * String.format renders a null org id or type as the text null.
     */
    public static final String payloadFormat = "{'lastChatOrgId':%s,'fromType':%s,'lastChatTime':%s}";

    public static String instanceJsonPayloadFromIM(Integer lastChatOrgId) {
        return String.format(payloadFormat, lastChatOrgId, FROM_IM, System.currentTimeMillis());
    }

    public static String instanceJsonPayloadFromWeChat(Integer lastChatOrgId) {
        return String.format(payloadFormat, lastChatOrgId, FROM_WECHAT, System.currentTimeMillis());
    }
    
    public static String instanceJsonPayload(Integer lastChatOrgId,Integer fromType) {
        return String.format(payloadFormat, lastChatOrgId, fromType, System.currentTimeMillis());
    }

    /**
     * 构建payload
     *
     * @param jsonInfo {'lastChatOrgId':65800,'fromType':1,'lastChatTime':
     *                 12315435}
     * @return
     */
    public static WechatMessagePayload createWechatMessagePayload(String jsonInfo) {
        // Any parse or conversion failure is printed and null is returned, so callers must check
        // for null.
        try {
            jsonInfo = preCheck(jsonInfo);
            log.info("json is :{} ", jsonInfo);
            return (WechatMessagePayload) JSONObject.toBean(JSONObject.fromObject(jsonInfo), WechatMessagePayload.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存储格式1，验证是否为数字，如果是，返回正确的key：value格式
     *
     * @param jsonInfo
     * @return
     */
    private static String preCheck(String jsonInfo) {
        log.info("jsonInfo is :{} ", jsonInfo);
        // A bare number such as "62789" is taken as an org id and rebuilt as an IM payload stamped
        // with the current time; any other string passes through unchanged.
        if (ValidationUtils.isNumber(jsonInfo))
            return instanceJsonPayloadFromIM(GenericsUtils.getNumValueFromStr(Integer.class, jsonInfo));
        return jsonInfo;
    }

    public static void main(String[] args) {
        System.out.println(preCheck("62789"));
        String jsonStr = instanceJsonPayload(1234,2);
        System.out.print(jsonStr);
        WechatMessagePayload createWechatMessagePayload = createWechatMessagePayload(jsonStr);
        System.out.println(createWechatMessagePayload);
    }

    /**
     * 返回im标志的key
     *
     * @param fromUserName
     * @return
     */
    public static String getImMarkKey(String fromUserName) {
        // For user u1 the key is the CRM prefix followed by u1_IM_LAST_CHAT, which keeps it
        // distinct from the key built by getKey.
        return RedisKeyEnums.CRM.CRM_PREFIX.getRedisKey() + fromUserName + "_IM_LAST_CHAT";
    }

    /**
     * 返回上次聊天记录的key
     *
     * @param fromUserName
     * @return
     */
    public static String getKey(String fromUserName) {
        return RedisKeyEnums.CRM.CRM_PREFIX.getRedisKey() + fromUserName + "_LAST_CHAT";
    }
}
