/*
 * Builds the share card for a draw activity: title from the stored draw info, image from its
 * template's thumbnail, a fixed slogan as content, and a link from the WeChat custom-activity
 * service. getShareInfo loads the draw info first and stops with an empty card if it is absent;
 * only then are the template and link fetched.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service.impl;

import com.ixtavan.tianxiao.biz.marketing.draw.service.ShareDrawActivityService;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.CustomActivityService;
import com.ixtavan.tianxiao.sal.wechat.dto.customactivity.CustomActivityDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShareDrawActivityServiceImpl implements ShareDrawActivityService {
    private static final Logger log = LoggerFactory.getLogger(ShareDrawActivityServiceImpl.class);

    /**
     * Share content text, the same for every draw activity.
     */
    private static final String SLOGAN = "好运不是天天有、该出手时就出手；我刚砸了几个金蛋，手气不错，好运带给您，来吧";

    @Autowired
    private OrgInfoService orgInfoService;

    @Autowired
    private DrawActivityDao activityDao;

    @Autowired
    private CustomActivityService customActivityService;

    @Autowired
    private TemplateDao templateDao;

    @Override
    public ShareDto getShareInfo(long activityId, long orgId) {
        log.info("[ShareDraw] Param: activityId="+activityId+";orgId="+orgId);
        ShareDto dto = new ShareDto();

        DrawInfo info = activityDao.getDrawInfoDetail(activityId, null);
        // Returns a card with no fields set when no draw info exists for the ID.
        if(info == null) {
            return dto;
        }

        dto.setTitle(info.getName());

        // A failed template lookup only leaves the image unset; the title, content and link are
        // still filled.
        try {
            Template template = templateDao.selectTemplateById(info.getTemplateId());
            dto.setImageUrl(template.getThumbNail());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dto.setContent(SLOGAN);
        dto.setShareUrl(getUrl(activityId));

        return dto;
    }

    /**
     * Resolves the share link as the custom activity's web auth URL, narrowing the activity ID to
     * int and passing 99 as the second argument.
     */
    private String getUrl(long activityId){
        CustomActivityDto dto = customActivityService.getCustomActivity((int) activityId, 99);
        log.info("ShareUrl="+dto.getWebAuthUrl());
        return dto.getWebAuthUrl();
    }
}
