/*
 * Declares data access for card sign records. It covers a lookup by id, a filtered and paged
 * listing, and per-card totals of how many times each card was signed and when it was last signed.
 */
package com.ixtavan.tianxiao.dal.card.dao;

import com.ixtavan.tianxiao.dal.card.dto.TimesCardSignSearchDto;
import com.ixtavan.tianxiao.dal.card.po.TxCardSign;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface TxCardSignDao extends CommonDao<TxCardSign> {

    /**
     * 根据cardSignId查询未被删除的签课记录
     */
    TxCardSign getByCardSignId(Long cardSignId);

    /**
     * 根据机构 学生 班级  时间 分页条件查询
     */
    List<TxCardSign> list(Long orgId, Collection<Long> studentIds, Collection<Long> classIds, Date start, Date end,
            boolean noLesson, PageDto pageDto);

    List<TxCardSign> listByUserIdsAndLessonIds(Long orgId, Collection<Long> userIds, Collection<Long> lessonIds);

    /**
     * 获取卡的有效签课次数
     */
    int getSignTimes(Long cardId);

    /**
     * Maps card id to sign count for the cards that pass the count and last-sign-time filters in
     * the dto.
     */
    Map<Long,Integer> searchCardIdBySign(Long orgId, TimesCardSignSearchDto dto);

    Map<Long,Date> getLastSignRecord(long orgId, Collection<Long> cardIds);

    /**
     * Batch form of the count lookup; a card with no signs has no entry in the map.
     */
    Map<Long,Integer> getSignTimes(Collection<Long> cardIds);
}
