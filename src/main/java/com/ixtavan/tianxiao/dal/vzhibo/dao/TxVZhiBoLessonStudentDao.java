/*
 * Data access contract for the students of a lesson. It declares lookups by lesson, by open id, in
 * pages and latest first, plus a count of open ids. It also maps open ids to status codes and
 * gives per-organization student totals over a time range.
 */
package com.ixtavan.tianxiao.dal.vzhibo.dao;

import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoLessonStudent;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxVZhiBoLessonStudentDao extends CommonDao<TxVZhiBoLessonStudent> {

    List<TxVZhiBoLessonStudent> getAllByLessonId(Integer lessonId);

    TxVZhiBoLessonStudent getByOpenId(String openId, Integer lessonId);

    /**
     * Unlike getAllByLessonId, this takes a lastId and a count for paging through a lesson's
     * students.
     */
    List<TxVZhiBoLessonStudent> getByLessonId(Integer lessonId, Integer lastId, Integer n);

    List<TxVZhiBoLessonStudent> listLatestByLessonId(Integer lessonId, Integer count);

    Integer queryStudentOpenIdCountByLessonId(Integer lessonId);

    /**
     * lessonId is a Long here, while lesson ids elsewhere in this DAO are Integer.
     */
    Map<String, Integer> mapOpenIdStatus(Long lessonId, Collection<String> openIds);

    /**
     * Has the same parameter list and Long-to-Integer result map as
     * TxVZhiBoLessonDao.getLessonTotal.
     */
    Map<Long, Integer> getLessonStudentTotal(Date startTime, Date endTime, List<Long> orgIds);
}
