/*
 * Holds one income detail record: money amounts are kept as long values and times as Date values,
 * and each paired String field is produced from its raw value by a hand-written getter. Lombok
 * @Data generates the remaining accessors but skips any getter written here, so a value set into
 * one of these String fields is never returned by its getter. The AnchorContext annotations give
 * each displayed field a position from 1 to 27, a Chinese header and exportProperty set to true.
 */
package com.ixtavan.tianxiao.biz.fee.dto.response;

import com.ixtavan.tianxiao.annotation.AnchorContext;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.ixtavan.tianxiao.util.StringUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;

import lombok.Data;

import java.util.Date;

/**
 * 收款明细dto类
 *
 */
@Data
public class IncomeDetailDto extends BaseDto {

    //流水记录id
    private Long id;

    /**
     * Positions run consecutively from 1 to 27 in declaration order; id and the raw long and Date
     * fields carry no AnchorContext.
     */
    @AnchorContext(position = 1, header = "流水号", exportProperty = true)
    private String serialNumber;

    @AnchorContext(position = 2, header = "校区", exportProperty = true)
    private String schoolName;

    @AnchorContext(position = 3, header = "标准学费金额", exportProperty = true)
    private String normalAmountStr;
    /**
     * As a primitive long this defaults to 0, so an unset amount still renders through
     * getNormalAmountStr instead of yielding null; the other long amounts behave the same way.
     */
    private long normalAmount;

    @AnchorContext(position = 4, header = "优惠金额", exportProperty = true)
    private String discountAmountStr;
    private long discountAmount;

    /**
     * Has no numeric companion or custom getter, so the Lombok getter returns exactly what was
     * set, including null.
     */
    @AnchorContext(position = 5, header = "优惠类型", exportProperty = true)
    private String discountTypeStr;

    @AnchorContext(position = 6, header = "转班金额", exportProperty = true)
    private String transferAmountStr;
    private long transferAmount;

    @AnchorContext(position = 7, header = "学员余额抵扣", exportProperty = true)
    private String balanceAmountStr;
    private long balanceAmount;

    @AnchorContext(position = 8, header = "实收金额", exportProperty = true)
    private String realAmountStr;
    private long realAmount;

    @AnchorContext(position = 9, header = "第三方手续费", exportProperty = true)
    private String feeStr;
    private long fee;

    @AnchorContext(position = 10, header = "实际现金流入金额", exportProperty = true)
    private String realCashAmountStr;
    private long realCashAmount;

    @AnchorContext(position = 11, header = "转班退款金额", exportProperty = true)
    private String transferRefundAmountStr;
    private long transferRefundAmount;

    @AnchorContext(position = 12, header = "转班退款时间", exportProperty = true)
    private String transferRefundTimeStr;
    /**
     * Only source for getTransferRefundTimeStr; whatever was set into transferRefundTimeStr is not
     * used by that getter.
     */
    private Date transferRefundTime;

    /**
     * Plain text field with no conversion; the Lombok getter returns it as set.
     */
    @AnchorContext(position = 13, header = "转班操作人", exportProperty = true)
    private String transferUsername;

    @AnchorContext(position = 14, header = "报名退款金额", exportProperty = true)
    private String refundAmountStr;
    private long refundAmount;

    @AnchorContext(position = 15, header = "报名退款时间", exportProperty = true)
    private String refundTimeStr;
    private Date refundTime;

    @AnchorContext(position = 16, header = "报名退款人", exportProperty = true)
    private String refundUsername;

    @AnchorContext(position = 17, header = "报名类型", exportProperty = true)
    private String signupTypeStr;

    @AnchorContext(position = 18, header = "学生姓名", exportProperty = true)
    private String studentName;

    @AnchorContext(position = 19, header = "学生手机", exportProperty = true)
    private String studentMobile;

    @AnchorContext(position = 20, header = "课程分类", exportProperty = true)
    private String courseTypeStr;

    @AnchorContext(position = 21, header = "班级名称", exportProperty = true)
    private String className;

    @AnchorContext(position = 22, header = "课程开课日期", exportProperty = true)
    private String courseStartTimeStr;
    private Date courseStartTime;

    @AnchorContext(position = 23, header = "课程结束日期", exportProperty = true)
    private String courseEndTimeStr;
    private Date courseEndTime;

    @AnchorContext(position = 24, header = "报名完成时间", exportProperty = true)
    private String signupTimeStr;
    private Date signupTime;

    @AnchorContext(position = 25, header = "收费方式", exportProperty = true)
    private String chargeTypeStr;

    @AnchorContext(position = 26, header = "收费时间", exportProperty = true)
    private String chargeTimeStr;
    private Date chargeTime;

    @AnchorContext(position = 27, header = "收费人", exportProperty = true)
    private String chargeUsername;

    /**
     * The result is the yuan sign followed by NumberUtil.longToDouble(normalAmount); for example,
     * an unset amount gives the sign followed by longToDouble(0).
     */
    public String getNormalAmountStr() {
        return "￥" + NumberUtil.longToDouble(normalAmount);
    }

    public String getDiscountAmountStr() {
        return "￥" + NumberUtil.longToDouble(discountAmount);
    }

    public String getTransferAmountStr() {
        return "￥" + NumberUtil.longToDouble(transferAmount);
    }

    public String getBalanceAmountStr() {
        return "￥" + NumberUtil.longToDouble(balanceAmount);
    }

    /**
     * realAmount is passed through unchanged here; nothing in this class derives it from the other
     * amounts.
     */
    public String getRealAmountStr() {
        return "￥" + NumberUtil.longToDouble(realAmount);
    }

    public String getFeeStr() {
        return "￥" + NumberUtil.longToDouble(fee);
    }

    /**
     * realCashAmount is read as stored and is not computed from realAmount or fee in this class.
     */
    public String getRealCashAmountStr() {
        return "￥" + NumberUtil.longToDouble(realCashAmount);
    }

    public String getTransferRefundAmountStr() {
        return "￥" + NumberUtil.longToDouble(transferRefundAmount);
    }

    public String getTransferRefundTimeStr() {
        // When the formatted date is empty by StringUtils.isEmpty, the column shows "--";
        // otherwise DateUtil.getAllDayStr is called a second time to produce the returned text.
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(transferRefundTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(transferRefundTime);
    }

    public String getRefundAmountStr() {
        return "￥" + NumberUtil.longToDouble(refundAmount);
    }

    /**
     * Applies the same empty-to-"--" rule to refundTime.
     */
    public String getRefundTimeStr() {
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(refundTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(refundTime);
    }

    /**
     * Applies the same empty-to-"--" rule to courseStartTime.
     */
    public String getCourseStartTimeStr() {
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(courseStartTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(courseStartTime);
    }

    /**
     * Applies the same empty-to-"--" rule to courseEndTime.
     */
    public String getCourseEndTimeStr() {
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(courseEndTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(courseEndTime);
    }

    /**
     * Applies the same empty-to-"--" rule to signupTime.
     */
    public String getSignupTimeStr() {
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(signupTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(signupTime);
    }

    /**
     * Applies the same empty-to-"--" rule to chargeTime, the last of the formatted date columns.
     */
    public String getChargeTimeStr() {
        if(StringUtils.isEmpty(DateUtil.getAllDayStr(chargeTime))) {
            return "--";
        }
        return DateUtil.getAllDayStr(chargeTime);
    }

}
