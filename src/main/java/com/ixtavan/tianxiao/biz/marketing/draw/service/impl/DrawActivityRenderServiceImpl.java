/*
 * Assembles what a draw activity page and its prize display show, combining the draw service's
 * activity detail, the organization's name and logo, and per-user records from the draw DAOs.
 * renderDrawActivity fills a render object and works out how many draws remain for the caller
 * today; getPrize follows a winner record to its prize, activity and organization and returns a
 * flat map. Both log organization lookup failures rather than propagating them.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service.impl;

import com.ixtavan.tianxiao.biz.marketing.draw.service.DrawActivityRenderService;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DrawActivityRenderServiceImpl implements DrawActivityRenderService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private DrawService drawService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    private ActivityUserDao activityUserDao;
    @Autowired
    private PrizeInfoDao prizeInfoDao;
    @Autowired
    private WinnerDao winnerDao;

    @Override
    public DrawActivityRenderDto renderDrawActivity(DrawActivityRequest request) {
        DrawActivityRenderDto render = new DrawActivityRenderDto();
        DrawActivityDetail detail = drawService.getActivityDetail(request);
        try {
            // BeanUtils copies each matching property from the activity detail into the render
            // object, which is how countLimit and the other activity fields get set.
            BeanUtils.copyProperties(render, detail);
            logger.info("[Draw] orgId="+detail.getOrgId());
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(detail.getOrgId());
            logger.info(ToStringBuilder.reflectionToString(orgInfo));
            render.setOrgName(orgInfo.getShortName());
            render.setOrgLogo(orgInfo.getLogo());
        } catch (Exception e) {
            logger.error("[Draw] Query orgInfo error.", e);
            e.printStackTrace();
        }

        // Looks up the participant by WeChat open ID, today's date formatted as yyyy-MM-dd,
        // activity ID and the draw template category.
        ActivityUser user = activityUserDao.selectActivityUser(request.getWechatOpenId(),
                DateUtil.getStrByDateFormate(new Date(), "yyyy-MM-dd"), request.getActivityId(),
                TemplateTypeCategory.DRAW_TYPE.getType());
        // Remaining draws start at the activity limit: with limit 3 and a record showing 1 done
        // today, the page gets 2, and with no record it gets the full 3.
        Integer remainCount = render.getCountLimit();
        if(user!=null) {
            remainCount = remainCount - user.getDoneCount();
        }
        render.setRemainCount(remainCount);
        return render;
    }

    @Override
    public Map<String, Object> getPrize(Long drawId) {
        Map<String, Object> retMap = new HashMap<String, Object>();

        Winner winner = winnerDao.selectWinnerById(drawId);

        // A missing winner or prize yields an empty map rather than null.
        if(winner == null) {
            return retMap;
        }

        // The prize is found by the winner's activity and grade, not by a direct prize ID.
        PrizeInfo prizeInfo = prizeInfoDao.getPrizeByCondition(winner.getActivityId(), winner.getGrade());

        if(prizeInfo == null) {
            return retMap;
        }

        Long activityId = prizeInfo.getActivityId();
        DrawActivityRequest request = new DrawActivityRequest();
        request.setActivityId(activityId);
        DrawActivityDetail detail = drawService.getActivityDetail(request);
        Long orgId = detail.getOrgId();

        // Prize fields are put only after the organization lookup succeeds, so any failure there
        // leaves the map empty.
        try {
            OrgInfoSimpleDto info = orgInfoService.getOrgInfo(orgId);
            String orgName = info.getShortName();
            String logo = info.getLogo();
            retMap.put("orgLogo", logo);
            retMap.put("orgName", orgName);
            retMap.put("name", prizeInfo.getName());
            retMap.put("url", prizeInfo.getUrl());
            retMap.put("grade", prizeInfo.getGrade());
        } catch (Exception e) {
            logger.error("error ", e);
        }

        return retMap;
    }
}
