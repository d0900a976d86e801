/*
 * Builds the data for sharing an activity: it loads the activity scoped to the given organization,
 * then fills a ShareDto with its title, the organization's logo as the image, a fixed invitation
 * text built around the title, and a link to the activity page.
 */
package com.ixtavan.tianxiao.biz.marketing.activity.service.impl;

import com.ixtavan.tianxiao.biz.marketing.activity.service.ShareActivityService;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.Activity;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareActivityServiceImpl implements ShareActivityService {
    private static final Logger log = LoggerFactory.getLogger(ShareActivityServiceImpl.class);

    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private ActivityDao activityDao;


    @Override
    public ShareDto getShareInfo(long activityId, long orgId) {
        ShareDto dto = new ShareDto();
        Activity activity = activityDao.getActivityByIdAndOrgId(activityId, orgId);
        dto.setTitle(activity.getTitle());

        // A failure in the logo lookup is only printed, so the image URL stays unset while the
        // title, content and link are still filled.
        try {
            // The logo comes from the organization stored on the activity, not from the orgId
            // argument.
            dto.setImageUrl(orgInfoService.getOrgInfo(activity.getOrgId().longValue()).getLogo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dto.setContent(getContent(activity.getTitle()));
        dto.setShareUrl(getUrl(activityId));
        return dto;
    }

    private String getContent(String name) {
        String str = "我刚参加了这个很棒的活动，邀您也来参加“" + name + "”，机会不是天天有，该出手时就出手哦...";
        return str;
    }

    private String getUrl(long activityId) {
        StringBuilder sb = new StringBuilder();
        sb.append(Config.DOMAIN);
        // For activityId 42 the link is Config.DOMAIN followed by "/activity.html?activityId=42".
        sb.append("/activity.html?activityId=").append(activityId);
        return sb.toString();
    }

}
