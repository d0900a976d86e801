/*
 * Declares two report queries for an organisation: students filtered by a student type, and orders
 * by a time type.
 */
package com.ixtavan.tianxiao.biz.wx.service;

import com.ixtavan.tianxiao.biz.wx.dto.response.OrderStatisticRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.StuStatisticRespDto;

public interface StatisticService {
    StuStatisticRespDto getStudentReport(Long orgId, Integer studentType);

    OrderStatisticRespDto getOrderReport(Long orgId, Integer timeType);
}
