/*
 * Carries one organization signup record, with its student, price, payment and course details, for
 * transfer and display. Alongside the Lombok-generated accessors, several setters take an enum and
 * fill both a numeric code and its display string. setStatus derives the signup status from the
 * purchase result and the course-split result.
 */
package com.ixtavan.tianxiao.biz.signup.dto;

import com.ixtavan.tianxiao.biz.signup.constants.AppPayType;
import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Data
@ToString
@EqualsAndHashCode
public class OrgSingupInfoDto implements Serializable {
    private static final long serialVersionUID = -7745255487539982963L;

    private Long id;

    private String studentName;
    private String studentMobile;
    private Long studentId;
    
    private Double totalPrice;
    private String chinesePrice;
    private Date signUpTime;                              //报名时间
    private String operator;                              //报名人
    
    /**
     * Holds the app category code from AppPayType, not the raw PayType code; see setPayTypeEnum.
     */
    private int payType;                                  //支付方式
    private String payTypeStr;
    
    /**
     * Starts at 1 until setPayResultEnum or the generated setter replaces it.
     */
    private int payResult = 1;          //支付情况
    private String payResultStr;
    
    private Long tradeNo;                                 //流水号
    private Long signupPurchaseId;                        //流水
    
    private Long orgId;
    private String orgName;
    
    private List<SignupCourseInfoDto> courseInfos;
    
    private String remark;
    private Integer signupType;
    private String signupTypeStr;
    
    private String orgLogoUrl;
    private String payUrlWinxin;
    private Date lastSendTime;                      //最后合并支付短信发送时间 
    
    private Integer status;
    private Date createTime;
    private Date updateTime;
    
        
    /**
     * Overloads the generated single-argument status setter. Any purchase result other than
     * SUCCESS gives NOT_PAY, whatever splitResult is. On SUCCESS, a split result below PENDING
     * gives NOT_SIGN, and PENDING or above gives FINISHED. splitResult is read only when the
     * purchase succeeded, and it must then be non-null because the comparison unboxes it.
     */
    public void setStatus(Integer purchaseStatus, Integer splitResult){
        if(purchaseStatus != PayResult.SUCCESS.getCode()){
            this.status = SignupStatus.NOT_PAY.getCode();
            
        }else if(purchaseStatus == PayResult.SUCCESS.getCode() && splitResult < SplitCourseResult.PENDING.getCode()){
            this.status = SignupStatus.NOT_SIGN.getCode();
            
        }else if(purchaseStatus == PayResult.SUCCESS.getCode() && splitResult >= SplitCourseResult.PENDING.getCode()){
            this.status = SignupStatus.FINISHED.getCode();
        }
    }
    /**
     * Fills code and note from the same enum; a null enum leaves both fields unchanged.
     */
    public void setSignupTypeEnum(SignupType signTypeEnum){
        if(signTypeEnum != null){
            this.signupType = signTypeEnum.getCode();
            this.signupTypeStr = signTypeEnum.getNote();
        }
    }
    /**
     * Stores the collapsed category code but the note of the detailed PayType, so the two fields
     * describe different levels: for CASH, payType becomes 0 (ALL) while payTypeStr keeps the CASH
     * note. Null leaves both fields untouched.
     */
    public void setPayTypeEnum(PayType payTypeEnum){
        if(payTypeEnum != null){
            this.payType = AppPayType.toAppPayTypeCode(payTypeEnum.getCode());
            this.payTypeStr = payTypeEnum.getNote();
        }
    }
    /**
     * Sets code and note together; a null enum keeps the previous values, including the default of
     * 1.
     */
    public void setPayResultEnum(PayResult payResultEnum){
        if(payResultEnum != null){
            this.payResult = payResultEnum.getCode();
            this.payResultStr = payResultEnum.getNote();
        }
    }
}
