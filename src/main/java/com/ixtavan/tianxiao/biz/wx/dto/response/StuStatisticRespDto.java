package com.ixtavan.tianxiao.biz.wx.dto.response;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * New students per day over a window, with the largest daily count.
 */
@Data
public class StuStatisticRespDto {
    private Date start;
    private Date end;
    private int max;
    private List<StudentStatistic> list;

    @Data
    public static class StudentStatistic {
        private Date day;
        private int count;
    }
}
