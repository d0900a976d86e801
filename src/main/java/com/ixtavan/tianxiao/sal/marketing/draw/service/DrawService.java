/*
 * Contract for draw activities, mostly driven by a DrawActivityRequest: a single call creates or
 * edits an activity, and others list a user's activities, switch status between open and closed,
 * and fetch one activity's detail. A separate call builds a cache DTO from the database by
 * activity id.
 */
package com.ixtavan.tianxiao.sal.marketing.draw.service;

import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityBase;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawCacheDto;

import java.util.List;

public interface DrawService {

    /**
     * 创建活动 或者修改活动
     *
     */
    DrawActivityDetail modifyActivity(DrawActivityRequest request);

    /**
     * 获取用户所有抽奖活动列表
     */
    List<DrawActivityBase> getActivityList(DrawActivityRequest request);


    /**
     * 改变活动状态 有活动关闭--》开启 ，开启——》关闭
     */
    boolean modifyStatus(DrawActivityRequest request);


    /**
     * 获取某个活动的详情
     */
    DrawActivityDetail getActivityDetail(DrawActivityRequest request);

    /***
     * 根据ActivityId获取Cache
     */
    DrawCacheDto getDrawCacheDtoFromDbById(long activityId);
}
