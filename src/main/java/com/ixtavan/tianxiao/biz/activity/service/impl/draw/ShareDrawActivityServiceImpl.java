/*
 * Builds the share card for a draw activity. The title comes from the draw record, the image from
 * its template's thumbnail, the text from a fixed slogan, and the link from the custom activity
 * service's web auth URL. A missing draw record returns an empty card, while a failed template
 * lookup only leaves the image unset; orgId is used only in the log line.
 */
package com.ixtavan.tianxiao.biz.activity.service.impl.draw;

import com.ixtavan.tianxiao.biz.activity.service.draw.ShareDrawActivityService;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.Template;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.sal.activity.dto.ShareDto;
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
     * Fixed share text, used as the card content for every activity.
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
        // The record is looked up by activity id alone, with null as the second argument.
        DrawInfo info = activityDao.getDrawInfoDetail(activityId,null);
        if(info == null){
            return dto;
        }

        dto.setTitle(info.getName());

        // Catching here keeps a missing template or failed lookup from stopping the card; the
        // title, content and link are still set, only without an image.
        try{
            Template template = templateDao.selectTemplateById(info.getTemplateId());
            dto.setImageUrl(template.getThumbNail());
        }catch(Exception e){
            e.printStackTrace();
        }

        dto.setContent(SLOGAN);
        dto.setShareUrl(getUrl(activityId));

        return dto;
    }

    private String getUrl(long activityId){
        // The long activity id is cast to int for this call and 99 is passed as the second
        // argument; the returned web auth URL becomes the share link.
        CustomActivityDto dto = customActivityService.getCustomActivity(
         (int) activityId, 99);
        log.info("ShareUrl="+dto.getWebAuthUrl());
        return dto.getWebAuthUrl();
    }

}
