/*
 * Data access contract for lessons that adds lookups by org and id, by room, and filtered listing.
 * It also declares a bulk status update keyed by a time and per-organization lesson totals over a
 * time range. All of these sit beside the inherited CommonDao operations.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLesson;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxVZhiBoLessonDao extends CommonDao<TxVZhiBoLesson> {

    TxVZhiBoLesson getByOrgIdAndId(Integer orgId, int lessonId);


    int syncLessonStatus(Date time, int status);

    List<TxVZhiBoLesson> list(Integer roomId, Integer ownerId, Integer ownerType, Integer status, Integer hidden, String name, Long lastId, Integer limit);

    /**
     * Takes exactly the same parameters as list, so one set of filter and paging arguments serves
     * both calls.
     */
    List<TxVZhiBoLesson> listOthers(Integer roomId, Integer ownerId, Integer ownerType, Integer status, Integer hidden, String name, Long lastId, Integer limit);

    /**
     * 根据roomId获取直播课
     *
     * @return java.util.List<TxVZhiBoLesson>
     */
    List<TxVZhiBoLesson> getByRoomId(Integer roomId);

    Map<Long, Integer> getLessonTotal(Date startTime, Date endTime, List<Long> orgIds);


}
