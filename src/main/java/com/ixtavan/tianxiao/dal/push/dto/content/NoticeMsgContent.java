package com.ixtavan.tianxiao.dal.push.dto.content;

import com.ixtavan.tianxiao.dal.push.constant.NoticeType;

import lombok.Data;

/**
 * A system notice to org users: its type, title, text and app action, plus the push title and tip
 * shown on devices.
 */
@Data
public class NoticeMsgContent implements MsgContent {
    private int type;
    private String title;
    private String text;
    private String action;
    private String tip;
    private String pushTitle;

    /**
     * A notice of the type with the type's own text.
     */
    public static NoticeMsgContent createNoticeContent(NoticeType noticeType, String action) {
        return createNoticeContent(noticeType, action, noticeType.getContent());
    }

    public static NoticeMsgContent createNoticeContent(NoticeType noticeType, String action, String text) {
        NoticeMsgContent content = new NoticeMsgContent();
        content.setType(noticeType.getType());
        content.setTitle(noticeType.getTitle());
        content.setText(text);
        content.setAction(action);
        return content;
    }
}
