/*
 * Holds live-room query filters and can turn a room status code into bounds on start and end
 * times.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@Data
@EqualsAndHashCode
public class WxLiveRoomQueryDto {
    private Long orgId;
    private Long lessonId;
    private Long courseId;
    private Long roomId;
    private String title;
    private String searchName;
    private Date startDate;
    private Date endDate;
    private Integer playBack;
    private Integer roomStatus;
    private Date startTimeStart;
    private Date startTimeEnd;
    private Date endTimeStart;
    private Date endTimeEnd;

    // 根据roomStatus修改时间条件
    public void roomStatus2timeCondition() {
        // A null or 0 status leaves the bounds as given.
        if (null == this.roomStatus || 0 == this.roomStatus) {
            return;
        }
        Date now = new Date();
        if (1 == this.roomStatus) {
            //未开始
            if (null == startTimeStart || now.after(startTimeStart)) {
                startTimeStart = now;
            }
        } else if (2 == this.roomStatus) {
            //直播中
            startTimeEnd = now;
            endTimeStart = now;
        } else if (3 == this.roomStatus) {
            // 已结束
            if (null == endTimeEnd || now.before(endTimeEnd)) {
                endTimeEnd = now;
            }
        }
    }
}
