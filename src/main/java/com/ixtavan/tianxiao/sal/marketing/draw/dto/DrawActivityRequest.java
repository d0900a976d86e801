package com.ixtavan.tianxiao.sal.marketing.draw.dto;

import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * What callers send about a draw: the activity itself (as DrawActivityDetail), list paging
 * (lastId, pageDto), the mailbox of an export, the fan (wechatOpenId) and the WeChat account that
 * stands in for the org's (replaceOrgId).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DrawActivityRequest extends DrawActivityDetail {
    private Long lastId;
    private PageDto pageDto;
    private String email;
    private String wechatOpenId;
    private Integer replaceOrgId;

    /** The activity's id, org and status, for a status change. */
    public DrawInfo buildPo() {
        DrawInfo di = new DrawInfo();
        di.setActivityId(getActivityId());
        di.setOrgId(getOrgId());
        di.setStatus(getStatus());
        return di;
    }
}
