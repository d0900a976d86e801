package com.ixtavan.tianxiao.biz.wx.service;

import com.ixtavan.tianxiao.biz.wx.dto.response.WxOrderNumRespDto;
import com.ixtavan.tianxiao.biz.wx.dto.response.WxOrderRespDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.request.FillCourseInfoRequestDto;
import com.ixtavan.tianxiao.sal.signup.dto.response.OrgSingupInfoDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WxOrderService {

    /**
     * 获取微信订单数量信息
     *
     * @param orgId
     * @param userId
     * @return
     */
    WxOrderNumRespDto getOrderNumInfo(Long orgId, Long userId);

    /**
     * 获取微信订单列表
     * 
     * @param orgId
     * @param studentId
     * @param status
     * @param page
     * @return
     */
    List<WxOrderRespDto> getOrderList(Long orgId, Long studentId, Integer status, PageDto page);

    /**
     * 查询学员订单信息
     * 
     * @param orgId
     * @param orderId
     * @return
     */
    WxOrderRespDto getOrderInfo(Long orgId, Long orderId);

    /**
     * 购买课程生成订单
     * 
     * @param addCourseInfoDto
     * @param isPC 是否PC端
     */
    Map<String, Object> addOrder(FillCourseInfoRequestDto addCourseInfoDto, boolean isPC);

    /**
     * 支付订单
     * 
     * @param orgId
     * @param orderId
     * @param isPC
     */
    Map<String, Object> payOrder(Long orgId, Long orderId, boolean isPC);

    /**
     * 取消订单
     * 
     * @param orgId
     * @param orderId
     */
    void cancelOrder(Long orgId, Long orderId);

    /**
     * This is a separate operation from cancelOrder, with the same organisation and order ids.
     */
    void deleteOrder(Long orgId, Long orderId);

    OrgSingupInfoDto getBuyCourseInfo(Long orgId, Long studentId, Collection<Long> ids);

    /**
     * Unlike the other order methods here, this takes the organisation id and no student or order id.
     */
    List<SignupCourseInfoDto> fillCourseInfos(Long orgId, Collection<Long> ids);

    /**
     * This returns the same WxOrderRespDto type as getOrderInfo.
     */
    WxOrderRespDto getPayResult(Long orgId, Long orderId);

    boolean getPurchaseStatus(Long orgId, Long purchaseId);

    /**
     * One overload checks a set of courses for a mobile; the other checks a single purchase.
     */
    boolean validate(Long orgId, String mobile, Set<Long> courseIds);

    /**
     * Checks one purchase, then its courses through the other overload.
     */
    boolean validate(Long orgId, Long purchaseId);
}
