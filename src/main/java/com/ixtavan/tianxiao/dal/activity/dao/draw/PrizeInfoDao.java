package com.ixtavan.tianxiao.dal.activity.dao.draw;

import com.ixtavan.tianxiao.dal.activity.po.draw.PrizeInfo;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.List;

public interface PrizeInfoDao extends CommonDao<PrizeInfo> {

    /**
     * The prizes of a draw, by grade.
     */
    List<PrizeInfo> getPrizeInfosByActivityId(Long activityId);

    /**
     * The prize of the given grade in a draw, or null.
     */
    PrizeInfo getPrizeByCondition(Long activityId, Integer grade);

    /**
     * Counts one more win of the prize unless all of it is given out; returns the rows changed (0 or 1).
     */
    int updateWinNum(Long id);
}
