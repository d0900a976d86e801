/*
 * Describes one order in a response: its ids, total price and preferential amount, sign-up and
 * payment times, payment type as both a code and text, a status code, and its courses as
 * SignupCourseInfoDto entries and as plain names. It is Serializable with a fixed serial version,
 * and Lombok equality and toString cover every field, the two lists included.
 */
package com.ixtavan.tianxiao.biz.wx.dto.response;

import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * <p>
 * 订单给订单因素的封装Dto
 *
 */
@EqualsAndHashCode
@ToString
public class WxOrderRespDto implements Serializable {

    private static final long serialVersionUID = 1899179558586015872L;

    private Long id;

    /**
     * Prices are boxed Doubles, so an unset price is null and unboxing it throws; check before
     * doing arithmetic.
     */
    private Double totalPrice;

    private Double totalPreferential;

    private Date signUpTime;

    /**
     * Dates are stored by reference, so changing the passed Date afterwards also changes this
     * order.
     */
    private Date payTime;

    /**
     * payType and payTypeStr are set separately and neither is derived from the other, so callers
     * must keep them consistent.
     */
    private Integer payType;

    private String payTypeStr;

    private Long purchaseId;

    private Long tradeNo;

    private Integer wxOrderStatus;

    /**
     * Serializing an order also serializes every element of this list, and nothing here keeps
     * courseNames in step with it.
     */
    private List<SignupCourseInfoDto> courseInfos;

    private List<String> courseNames;

    public Long getId() {
        return id;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public Double getTotalPreferential() {
        return totalPreferential;
    }

    public Date getSignUpTime() {
        return signUpTime;
    }

    public Date getPayTime() {
        return payTime;
    }

    public Integer getPayType() {
        return payType;
    }

    public String getPayTypeStr() {
        return payTypeStr;
    }

    public Long getPurchaseId() {
        return purchaseId;
    }

    public Long getTradeNo() {
        return tradeNo;
    }

    public Integer getWxOrderStatus() {
        return wxOrderStatus;
    }

    public List<SignupCourseInfoDto> getCourseInfos() {
        return courseInfos;
    }

    public List<String> getCourseNames() {
        return courseNames;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTotalPreferential(Double totalPreferential) {
        this.totalPreferential = totalPreferential;
    }

    public void setSignUpTime(Date signUpTime) {
        this.signUpTime = signUpTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPayTypeStr(String payTypeStr) {
        this.payTypeStr = payTypeStr;
    }

    public void setPurchaseId(Long purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setTradeNo(Long tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setWxOrderStatus(Integer wxOrderStatus) {
        this.wxOrderStatus = wxOrderStatus;
    }

    public void setCourseInfos(List<SignupCourseInfoDto> courseInfos) {
        this.courseInfos = courseInfos;
    }

    public void setCourseNames(List<String> courseNames) {
        this.courseNames = courseNames;
    }

}
