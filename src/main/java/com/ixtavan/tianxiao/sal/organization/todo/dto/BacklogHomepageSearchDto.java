/*
 * Holds homepage backlog filters: a deadline range and a finish flag. resetBySearch turns request
 * parameters into those filters, overriding any range set earlier. chooseListByFinish then picks
 * one of three caller-supplied results according to the stored finish flag.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

import lombok.Data;

@Data
public class BacklogHomepageSearchDto extends BaseDto {

    private static final long serialVersionUID = -4248690471834213862L;

    /**
     * 时间
     */
    private Date minEndTime;
    private Date maxEndTime;

    /**
     * 是否完成
     */
    private Integer finish;


    /**
     * Sets both bounds at once. A later resetBySearch call with status 0 or 1 replaces both of
     * them.
     */
    public void setEndTimeRange(Date minEndTime, Date maxEndTime) {
        this.minEndTime = minEndTime;
        this.maxEndTime = maxEndTime;
    }

    //进行筛选
    public void resetBySearch(Integer searchStatus, Integer searchFinish) {
        // Status 0 keeps only a lower bound of now, and status 1 keeps only an upper bound of now.
        // Null or any other value leaves the earlier range untouched.
        if (searchStatus != null) {
            if (searchStatus == 0) {
                this.minEndTime = DateUtil.getCurrentDate();
                this.maxEndTime = null;
            } else if (searchStatus == 1) {
                this.minEndTime = null;
                this.maxEndTime = DateUtil.getCurrentDate();
            }
        }

        // A null finish keeps the previously set flag instead of clearing it.
        if (searchFinish != null) {
            this.finish = searchFinish;
        }
    }


    /**
     * Flag.TRUE picks finish and Flag.FALSE picks unfinish. A null flag or any other number falls
     * through to all.
     */
    public <T> T chooseListByFinish(T all, T finish, T unfinish) {
        if (this.finish != null) {
            if (this.finish == Flag.TRUE.getInt()) {
                return finish;
            } else if (this.finish == Flag.FALSE.getInt()) {
                return unfinish;
            }
        }
        return all;
    }
}
