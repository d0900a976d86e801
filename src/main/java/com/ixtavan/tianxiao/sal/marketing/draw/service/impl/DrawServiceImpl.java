/*
 * Manages draw activities for the org side: editing an activity and its prizes, changing its
 * status, and reading its detail or a page of the org's list with visit, participant and winner
 * counts. Writes go to the draw table, to the shared activity-common record and to the
 * DrawCacheDto kept in Redis. getDrawCacheDtoFromDbById rebuilds that DTO from the draw and its
 * prizes. Both writes run in the yunyingTransactionManager transaction, and modifyStatus marks the
 * transaction rollback-only itself when a step throws.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service.impl;

import com.ixtavan.tianxiao.dal.activity.constants.TemplateConstant;
import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.dao.TemplateDao;
import com.ixtavan.tianxiao.dal.activity.dao.TxActivityCommonDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.DrawActivityDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.PrizeInfoDao;
import com.ixtavan.tianxiao.dal.activity.dao.draw.WinnerDao;
import com.ixtavan.tianxiao.dal.activity.po.TxActivityCommon;
import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.TemplateSuffix;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.ConstantEnums;
import com.ixtavan.tianxiao.sal.marketing.commons.enums.TemplateTypeCategory;
import com.ixtavan.tianxiao.sal.marketing.commons.service.RedisService;
import com.ixtavan.tianxiao.sal.marketing.commons.service.TxActivityCommonService;
import com.ixtavan.tianxiao.sal.marketing.commons.utils.TwoTuple;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityResponse;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawPrizesService;
import com.ixtavan.tianxiao.sal.marketing.draw.service.DrawService;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class DrawServiceImpl implements DrawService{
	private static final Logger log = LoggerFactory.getLogger(DrawServiceImpl.class);
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	private DrawActivityDao drawActivityDao;
	@Autowired
	private DrawPrizesService drawPrizesService;
	@Autowired
	private PrizeInfoDao prizeInfoDao;
	@Autowired
	private TemplateDao templateDao;
	@Autowired
	private ActivityAccessLogDao accessLogDao;
	@Autowired
	private WinnerDao winnerDao;
	@Autowired
	private ActivityUserDao activityUserDao;
	@Autowired
	private TxActivityCommonDao txActivityCommonDao;
	@Autowired
	private TxActivityCommonService txActivityCommonService;
	@Autowired
	private RedisService redisService;

	@Override
	@Transactional(value = "yunyingTransactionManager")
	public DrawActivityDetail modifyActivity(final DrawActivityRequest request) {
		// Looked up by activity and org: a draw this lookup does not find under that org is left
		// unchanged, and the caller gets null.
		DrawInfo drawInfo = drawActivityDao.getDrawInfoDetail(request.getActivityId(), request.getOrgId());
		if (drawInfo==null) {
			logger.warn("[Draw] Draw is not exist.activityId="+request.getActivityId());
			return null;
		}
		TwoTuple<DrawInfo, List<PrizeInfo>> buildDetailPo = DrawActivityDetail.buildDetailPo(request);
		DrawInfo di = buildDetailPo.first;
		// -------------------- 修改大抽奖信息
		Long current = new Date().getTime();
		Timestamp currentTimestamp = new Timestamp(current);
		di.setUpdateTime(currentTimestamp);
		drawActivityDao.updateDrawActivity(di);
		// The cache is rebuilt from the database right after the draw row is written, before the
		// prizes change.
		reSetDrawCache(di.getActivityId());
		// The common record is found by the stored draw's org, template type and id, not the
		// request's, and is saved with the new values from di.
		TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(drawInfo.getOrgId(),
				drawInfo.getTemplateTypeId(), drawInfo.getActivityId());
		txActivityCommonService.saveOrUpdateTxActivityCommon(conf, TemplateTypeCategory.DRAW_TYPE, di, null);

		// ------------------建立奖品与大抽奖的关联关系
		List<PrizeInfo> prizeInfos = buildDetailPo.second;
		// An empty or missing prize list skips this block, so the stored prizes are kept. A
		// non-empty list replaces the whole set through updatePrizes, which removes stored prizes
		// the list leaves out.
		if (GenericsUtils.notNullAndEmpty(prizeInfos)) {
			Long activityId = request.getActivityId();
			for (PrizeInfo pi : prizeInfos) {
				pi.setActivityId(activityId);
				// A prize with no image gets the default image configured for this draw's
				// template.
				if (GenericsUtils.isNullOrEmpty(pi.getUrl())) {
					String defaultImgUrl = ConstantEnums.findProperties(TemplateSuffix.getSuffixKey(TemplateTypeCategory.DRAW_TYPE,
							drawInfo.getTemplateId(), "DEFAULT_IMAGE"));
					pi.setUrl(defaultImgUrl);
				}
			}
			drawPrizesService.updatePrizes(activityId, prizeInfos);
		}
		// 模版使用量+1
		templateDao.updateTemplateUseCount(drawInfo.getTemplateId());
		// Refreshed again after the prizes are written, so the cached prizes and probabilities
		// match the new set. The earlier rebuild ran before the prize update.
		DrawCacheDto cacheDto = redisService.getDrawActivityBase(request.getActivityId());
		if (cacheDto!=null) {
			redisService.setDrawActivityBase(request.getActivityId(), getDrawCacheDtoFromDbById(request.getActivityId()));
		}
		// Returns the detail read back fresh from the database.
		return getActivityDetail(request);
	}

	@Override
	public DrawActivityDetail getActivityDetail(DrawActivityRequest request) {
		Long activityId = request.getActivityId();
		// ------------------大抽奖信息
		DrawInfo di = drawActivityDao.getDrawInfoDetail(activityId, null, null);
		if (di == null) {
			return null;
		}
		// ------------------奖品信息
		List<PrizeInfo> prizeInfos = drawPrizesService.getPrizeInfosByActivityId(activityId);

		DrawActivityDetail detail = DrawActivityDetail.buildDetailDto(di, prizeInfos);
		setStatistical(Arrays.asList(detail));
		DrawActivityResponse dar = new DrawActivityResponse();
		try {
			// Apache BeanUtils takes the destination first, so the detail's properties are copied
			// into the response. A failed copy is only logged, which leaves the response partly
			// filled.
			BeanUtils.copyProperties(dar, detail);
			dar.setPrizes(dar.getPrizeList());
		} catch (IllegalAccessException | InvocationTargetException e) {
			log.error("error : ", e);
		}
		String templateUrl = TemplateConstant.getTemplateUrl(di.getTemplateId());
		// Example: a template url "p?templateId=12&" loses "templateId=12" and becomes "p?&". For
		// activity 5 the result is Config.DOMAIN + "p?&activityId=5#!/".
		templateUrl = templateUrl.replaceAll("templateId=\\d+", "");
		String url = Config.DOMAIN+templateUrl+"activityId="+activityId+"#!/";
		dar.setUrl(url);
		return dar;
	}

	/**
	 * Fills the three counts with one query per count for the whole list, not one per activity. An
	 * activity missing from a map gets 0, so an activity with visits but no participants shows
	 * userCount 0.
	 */
	private void setStatistical(List<? extends DrawActivityBase> baseInfos) {
		if (baseInfos == null) {
			return;
		}

		List<Long> list = new ArrayList<>(baseInfos.size());
		for (DrawActivityBase base : baseInfos) {
			list.add(base.getActivityId());
		}
		Map<Long, Integer> accessMap = accessLogDao
				.selectTotalByActivityId(list, TemplateTypeCategory.DRAW_TYPE.getType());

		Map<Long, Integer> userMap = activityUserDao.selectTotalByActivityIdAndCategory(list,
				TemplateTypeCategory.DRAW_TYPE.getType());

		Map<Long, Integer> winnerMap = winnerDao.selectTotalByActivityId(list);

		for (DrawActivityBase baseInfo : baseInfos) {
			Integer browseCount = accessMap.get(baseInfo.getActivityId());
			Integer userCount = userMap.get(baseInfo.getActivityId());
			Integer winnerCount = winnerMap.get(baseInfo.getActivityId());
			baseInfo.setBrowseCount(browseCount == null ? 0 : browseCount);
			baseInfo.setUserCount(userCount == null ? 0 : userCount);
			baseInfo.setWinnerCount(winnerCount == null ? 0 : winnerCount);	
		}
	}

	@Override
	public List<DrawActivityBase> getActivityList(final DrawActivityRequest request) {
		// Filters and pages through the DAO with the request's status, lastId, org and page
		// settings.
		List<DrawInfo> listDrawActivity = drawActivityDao.listDrawActivity(request.getStatus(), request.getLastId(), request.getOrgId(),
				request.getPageDto());
		if (GenericsUtils.isNullOrEmpty(listDrawActivity)) {
			return Collections.emptyList();
		}
		List<DrawActivityBase> baseInfos = new ArrayList<>(listDrawActivity.size());
		for (DrawInfo di : listDrawActivity) {
			DrawActivityBase baseInfo = new DrawActivityBase().buildDto(di);
			baseInfos.add(baseInfo);
		}
		// 设置统计 浏览量，参与人数，获奖人数
		setStatistical(baseInfos);
		return baseInfos;
	}

	@Override
	@Transactional(value = "yunyingTransactionManager")
	public boolean modifyStatus(DrawActivityRequest request) {
		// Only the id, org and status go into the PO.
		DrawInfo di = request.buildPo();
		logger.info("[ModifyStatus]"+di.getStatus());
		try {
			di.setUpdateTime(new Timestamp(new Date().getTime()));
			drawActivityDao.updateDrawActivity(di);
			log.info("[Draw] drawInfo:{}", di);
			// ---common
			TxActivityCommon conf = txActivityCommonDao.getTxActivityCommon(di.getOrgId(),
					TemplateTypeCategory.DRAW_TYPE.getTypeId(), di.getActivityId());
			conf.setStatus(request.getStatus());
			conf.setUpdateTime(new Date());
			// Only the status and updateTime properties are named for saving.
			txActivityCommonService.saveOrUpdateTxActivityCommon(conf, null, null, null, "status", "updateTime");
			// A cached copy, if any, gets the new status in place instead of a full rebuild. When
			// no copy is cached, nothing is written.
			DrawCacheDto cacheDto = redisService.getDrawActivityBase(request.getActivityId());
			if (cacheDto!=null) {
				cacheDto.setStatus(request.getStatus());
				logger.info("[ModifyStatus] Cache="+request.getStatus());
				redisService.setDrawActivityBase(request.getActivityId(), cacheDto);
			}
		} catch (Exception ex) {
			logger.error("", ex);
			// Because the exception is caught, the transaction would otherwise commit. Marking it
			// rollback-only undoes the draw update, and the caller sees false.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return false;
		}
		return true;
	}
	
	@Override
	public DrawCacheDto getDrawCacheDtoFromDbById(long activityId){
		// The org is not checked here. A missing draw gives a null DTO through
		// DrawCacheDto.getInstance.
		DrawInfo drawInfo=drawActivityDao.getDrawInfoDetail(activityId, null);
		List<PrizeInfo> prizeInfos = prizeInfoDao.getPrizeInfosByActivityId(activityId);
		return DrawCacheDto.getInstance(drawInfo, prizeInfos);
	}
	
	/**
	 * Writes the rebuilt DTO to Redis whether or not a copy was cached before.
	 */
	public void reSetDrawCache(long activityId){
		DrawCacheDto drawCacheDto = getDrawCacheDtoFromDbById(activityId);
		redisService.setDrawActivityBase(activityId, drawCacheDto);
	}
}
