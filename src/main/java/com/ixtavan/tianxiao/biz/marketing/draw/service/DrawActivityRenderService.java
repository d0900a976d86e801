/*
 * Declares reads for a draw activity page: its render data from a request, and a winning prize's
 * details by draw ID.
 */
package com.ixtavan.tianxiao.biz.marketing.draw.service;

import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.draw.dto.DrawActivityRequest;

import java.util.Map;

public interface DrawActivityRenderService {

    /**
     * 获取抽奖活动信息
     */
    public DrawActivityRenderDto renderDrawActivity(DrawActivityRequest request);

    /**
     * 获取中奖人信息
     * */
    public Map<String,Object> getPrize(Long drawId);

}
