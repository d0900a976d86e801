/*
 * Declares the draw activity lifecycle, mostly driven by one request type. It covers creating an
 * activity, reading and modifying its detail, listing activities and changing status. It also
 * covers exporting participant and winner lists, and running a single draw for a user identified
 * by open id.
 */
package com.ixtavan.tianxiao.sal.activity.service.draw;

import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityBase;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityDetail;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawActivityRequest;
import com.ixtavan.tianxiao.sal.activity.dto.draw.DrawResult;
import com.ixtavan.tianxiao.sal.activity.utils.TwoTuple;

import java.util.List;

public interface DrawService {
    DrawActivityBase addDrawActivity(DrawActivityRequest activityRequest);
    
    DrawActivityDetail activityDetail(DrawActivityRequest activityRequest);
    
    DrawActivityDetail modifyActivity(DrawActivityRequest activityRequest);
    
    List<DrawActivityBase> activityList(DrawActivityRequest activityRequest);
    
    boolean modifyStatus(DrawActivityRequest activityRequest);
    
    /**
     * Both exports take the same request type and return a two-part result holding an Integer and
     * a String.
     */
    TwoTuple<Integer,String> exportUserList(DrawActivityRequest activityRequest);
    
    TwoTuple<Integer,String> exportWinnerList(DrawActivityRequest activityRequest);
    
    /**
     * Performs one draw for the user with this openId in the activity activityId.
     */
    DrawResult draw(long activityId,String openId);
}
