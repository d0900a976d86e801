package com.ixtavan.tianxiao.sal.draw.service;

import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawResult;

import java.util.List;

/**
 * Draw activity operations. Every method except draw takes a DrawActivityRequest.
 */
public interface DrawService {
	
	/**
	 * 添加抽奖活动，包括基本信息，奖品，活动规则
	 * @param request
	 * @return
	 */
	DrawActivityBase addDrawActivity(DrawActivityRequest request);
	
	/**
	 * 获得活动详细信息
	 * @param request
	 * @return
	 */
	DrawActivityDetail activityDetail(DrawActivityRequest request);
	
	/**
	 * 修改活动信息,包括基本信息，奖品
	 * @param request
	 * @return
	 */
	DrawActivityDetail modifyActivity(DrawActivityRequest request);
	
	/**
	 * 抽奖活动列表
	 * @param request
	 * @return
	 */
	List<DrawActivityBase> activityList(DrawActivityRequest request);
	
	/**
	 * 修改抽奖活动状态
	 * @param request
	 * @return
	 */
	boolean modifyStatus(DrawActivityRequest request);
	
	/**
	 * 获取参与列表
	 * @param request
	 * @return
	 */
	TwoTuple<Integer, String> exportUserList(DrawActivityRequest request);
	
	/**
	 * 获取获奖名单
	 * @param request
	 * @return
	 */
	TwoTuple<Integer, String> exportWinnerList(DrawActivityRequest request);
	
	/**
	 * Runs one draw for the user identified by openId. activityId is a primitive long, so it
	 * cannot be null, unlike the Long ids elsewhere.
	 */
	DrawResult draw(long activityId, String openId);
}
