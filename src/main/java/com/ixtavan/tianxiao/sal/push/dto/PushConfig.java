package com.ixtavan.tianxiao.sal.push.dto;

import com.ixtavan.tianxiao.dal.push.dto.content.NoticeMsgContent;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * One offline push: the title and text the device shows, the app action it opens and the custom
 * values the app reads (receiver = "orgNumber_cascadeId").
 */
@Data
public class PushConfig {

    private String title;

    private String description;

    private String action;

    private Map<String, Object> customContent = new LinkedHashMap<>();

    /** A push of a new chat message from the sender to the receiver. */
    public static PushConfig getMsgConfig(String title, String tip, long senderId, Integer senderRole, String receiver) {
        PushConfig config = new PushConfig();
        config.setTitle(StringUtils.isBlank(title) ? "新消息" : title);
        config.setDescription(tip);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("senderId", senderId);
        param.put("senderRole", senderRole);
        config.setAction(ActionUtil.getAction(ActionUtil.MSG_ACTION, param));
        config.getCustomContent().putAll(param);
        config.getCustomContent().put("receiver", receiver);
        return config;
    }

    /** A push of a system notice to the receiver: the notice's push title / title, tip / text and action. */
    public static PushConfig getNoticeConfig(NoticeMsgContent content, String receiver) {
        PushConfig config = new PushConfig();
        config.setTitle(StringUtils.isNotBlank(content.getPushTitle()) ? content.getPushTitle() : content.getTitle());
        config.setDescription(StringUtils.isNotBlank(content.getTip()) ? content.getTip() : content.getText());
        config.setAction(content.getAction());
        config.getCustomContent().put("noticeType", content.getType());
        config.getCustomContent().put("receiver", receiver);
        return config;
    }
}
