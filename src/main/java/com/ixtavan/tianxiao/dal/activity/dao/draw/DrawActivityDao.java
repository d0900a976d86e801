package com.ixtavan.tianxiao.dal.activity.dao.draw;

import com.ixtavan.tianxiao.dal.activity.po.draw.DrawInfo;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Draw activities, on top of the shared CommonDao operations.
 */
public interface DrawActivityDao extends CommonDao<DrawInfo> {

	Long addDrawActivity(DrawInfo drawInfo);

	void updateDrawActivity(DrawInfo drawInfo);

	/**
	 * Looks up one draw activity by activity id and org id.
	 */
	DrawInfo getDrawInfoDetail(Long activityId, Long orgId);

    /**
     * Same lookup as above, also filtered by template type.
     */
    DrawInfo getDrawInfoDetail(Long activityId, Long orgId, Integer templateTypeId);

	List<DrawInfo> listDrawActivity(Integer status, Long lastId, Long orgId, PageDto pageDto);

	/**
	 * Keyed by org id, within the start and end window.
	 */
	Map<Long, List<Long>> getDrawActivitysByIds(List<Long> orgIds, Date start, Date end);

	/**
	 * Returns those of the given org ids that have records.
	 */
	List<Long> getExistOrgIds(List<Long> orgIds);

    List<DrawInfo> selectCurrentDraw(long orgId);
}
