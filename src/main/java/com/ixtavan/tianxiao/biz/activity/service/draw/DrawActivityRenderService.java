/*
 * Contract for building a draw activity's page data from a request, and for looking up the prize
 * won in one draw record.
 */
package com.ixtavan.tianxiao.biz.activity.service.draw;

import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityRenderDto;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityRequest;

import java.util.Map;

public interface DrawActivityRenderService {
    DrawActivityRenderDto renderDrawActivity(DrawActivityRequest request);
    Map<String, Object> getPrize(Long drawId);
}
