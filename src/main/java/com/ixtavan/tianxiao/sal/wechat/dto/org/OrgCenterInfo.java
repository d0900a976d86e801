package com.ixtavan.tianxiao.sal.wechat.dto.org;

import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatOpenIdEntityType;
import com.ixtavan.tianxiao.sal.wechat.constant.webauth.WebAuthScope;
import com.ixtavan.tianxiao.sal.wechat.helper.webauthlink.WechatWebAuthLinkBuilder;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * An org's student or teacher center on the free version's account: its short name and web-auth link.
 */
@Data
public class OrgCenterInfo {
    private Integer orgId;
    private String orgShortName;
    private String url;

    /** The centers (of the entity type: student or teacher) of the orgs. */
    public static List<OrgCenterInfo> convertBy(String appId, List<OrgInfo> orgInfos, WechatOpenIdEntityType entityType) {
        List<OrgCenterInfo> list = new ArrayList<>();
        if (orgInfos == null) {
            return list;
        }
        String page = entityType == WechatOpenIdEntityType.TEACHER ? "teacherCenter" : "studentCenter";
        for (OrgInfo orgInfo : orgInfos) {
            OrgCenterInfo info = new OrgCenterInfo();
            info.orgId = orgInfo.getOrgId();
            info.orgShortName = orgInfo.getShortName();
            info.url = WechatWebAuthLinkBuilder.build(WebAuthScope.BASE, appId, page + "?orgId=" + orgInfo.getOrgId(), page);
            list.add(info);
        }
        return list;
    }

    /** The page where the fan chooses the org's student or teacher center (and tells who he is). */
    public static String getCenterSelectUrl(Long orgId, String appId) {
        return WechatWebAuthLinkBuilder.build(WebAuthScope.USERINFO, appId, "centerSelect?orgId=" + orgId, "centerSelect");
    }
}
