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
     * @param studentId
     * @return
     */
    WxOrderNumRespDto getOrderNumInfo(Long orgId, Long studentId);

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
     * @param autoPay 是否支付
     */
    Map<String, Object> addOrder(FillCourseInfoRequestDto addCourseInfoDto, boolean autoPay);

    /**
     * 支付订单
     * 
     * @param orgId
     * @param orderId
     * @param useBalance
     */
    Map<String, Object> payOrder(Long orgId, Long orderId, boolean useBalance);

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

    OrgSingupInfoDto getBuyCourseInfo(Long orgId, Long uid, Collection<Long> ids);

    /**
     * Unlike the other order methods here, this takes a user id and no organisation id.
     */
    List<SignupCourseInfoDto> fillCourseInfos(Long userId, Collection<Long> ids);

    /**
     * This returns the same WxOrderRespDto type as getOrderInfo.
     */
    WxOrderRespDto getPayResult(Long orgId, Long orderId);

    boolean getPurchaseStatus(Long orgId, Long courseId);

    /**
     * One overload checks a set of courses for a named user; the other checks a single course.
     */
    boolean validate(Long orgId, String userName, Set<Long> courseIds);

    /**
     * The orgIds parameter holds one organisation id, like orgId elsewhere.
     */
    boolean validate(Long orgIds, Long courseId);
}
