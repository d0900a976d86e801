/*
 * Assembles draw activity data for display. renderDrawActivity copies the activity detail from
 * DrawService into a render object, adds the organization's short name and logo, and works out how
 * many draws the user has left today from that user's record for the current date. getPrize goes
 * from a winner record to its prize, then to the activity and its organization. It returns a map
 * that stays empty when the winner or prize is not found, or when the organization lookup fails.
 */
package com.ixtavan.tianxiao.biz.activity.service.impl.draw;

import com.ixtavan.tianxiao.biz.activity.service.draw.DrawActivityRenderService;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.Winner;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.activity.service.draw.DrawService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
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

        Long orgId = request.getOrgId();
        DrawActivityRenderDto render = new DrawActivityRenderDto();
        // 先构建渲染dto
        DrawActivityDetail detail = drawService.activityDetail(request);
        try {
            // Commons BeanUtils takes the destination first, so same-named properties of detail
            // are copied onto render, including the countLimit read below.
            BeanUtils.copyProperties(render, detail);
            OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(orgId);
            render.setOrgName(orgInfo.getShortName());
            render.setOrgLogo(orgInfo.getLogo());
        } catch (Exception e) {
            // A failed copy or organization lookup is logged and ends the render, so no half-filled
            // page data is returned.
            logger.error("render draw activity error, orgId:{}", orgId, e);
            throw new IllegalStateException("render draw activity failed", e);
        }

        // The user's record is keyed by WeChat open id, today's date as yyyy-MM-dd, and activity
        // id, so its done count covers the current day only.
        ActivityUser user = activityUserDao.selectActivityUser(request.getWechatOpenId(),DateUtil.getStrByDateFormate(new Date(),"yyyy-MM-dd"),request.getActivityId());
        // With no record for today, the full limit remains. Otherwise the used draws are
        // subtracted: for example, a limit of 3 with 1 done leaves 2.
        Integer remainCount = render.getCountLimit();
        if(user != null){
            remainCount = remainCount - user.getDoneCount();
        }
        // 剩余次数
        render.setRemainCount(remainCount);

        return render;
    }

    @Override
    public Map<String,Object> getPrize(Long drawId){
    	
    	Map<String,Object> retMap = new HashMap<>();
    	// drawId identifies a winner record, whose activity id and grade then select the matching
    	// prize.
    	Winner winner = winnerDao.selectWinnerById(drawId);
    	if(winner == null){
    		return retMap;
    	}
        PrizeInfo prizeInfo = prizeInfoDao.getPrizeByCondition(winner.getActivityId(), winner.getGrade());
        if(prizeInfo == null){
        	return retMap;
        }
    	Long activityId = prizeInfo.getActivityId();
    	// A request carrying only the activity id is enough to load the detail, from which the
    	// organization id is read.
    	DrawActivityRequest request = new DrawActivityRequest();
    	request.setActivityId(activityId);
    	
        DrawActivityDetail detail = drawService.activityDetail(request);
        Long orgId = detail.getOrgId();
        // A failure in the organization lookup or while filling the map is only logged, so callers
        // may receive a map missing some or all entries.
        try {
        	OrgInfoSimpleDto orgInfo = orgInfoService.getOrgInfo(orgId);
            String orgName = orgInfo.getShortName();
            String logo = orgInfo.getLogo();
            retMap.put("orgLogo", logo);
            retMap.put("orgName", orgName);
            retMap.put("name", prizeInfo.getName());
            retMap.put("url", prizeInfo.getUrl());
            retMap.put("grade", prizeInfo.getGrade());
        }catch(Exception e){
        	logger.error("error ",e);
        }
        return retMap;
    }

}
