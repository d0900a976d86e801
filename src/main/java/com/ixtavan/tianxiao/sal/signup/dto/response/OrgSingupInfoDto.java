/*
 * Response object describing one organisation's signup order for display: the student, the amounts
 * due, paid and discounted, the split by payment channel, refund and class-transfer figures, and
 * status codes paired with their display text. Most members are plain accessors. A few setters
 * take an enum or a raw code and fill the code and its text together, while the plain setters
 * change only one side. Call order therefore matters: a later plain setter can leave a code and
 * its label out of step, as can a later enum setter that overwrites a shared text field.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.constants.signup.PayResult;
import com.ixtavan.tianxiao.constants.signup.PayType;
import com.ixtavan.tianxiao.constants.signup.SplitCourseResult;
import com.ixtavan.tianxiao.dal.signup.constant.SignupStatus;
import com.ixtavan.tianxiao.dal.signup.constant.SignupType;
import com.ixtavan.tianxiao.dal.signup.constant.TransferClassOrder;
import com.ixtavan.tianxiao.sal.signup.constants.AppPayType;
import com.ixtavan.tianxiao.sal.signup.constants.SignupRefundType;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupFeeItemDto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lombok builds equals, hashCode and toString from every instance field, including the mutable
 * lists and amounts, so an instance's hash changes whenever a setter runs; don't keep one in a
 * hash-based collection while still filling it.
 */
@EqualsAndHashCode
@ToString
public class OrgSingupInfoDto implements Serializable{

    /**
     * Instances serialized under this value only deserialize into a class declaring the same
     * value, so changing it breaks reading previously stored copies.
     */
    private static final long serialVersionUID = -7745255487539982963L;
    private Long id;
    private String studentName;
    private String studentMobile;
    private String studentAvatar;
    private Long studentId;
    private Long userId;

    // 应收金额
    private Double totalPrice = 0.0;
    // 实收金额
    private Double realTotalMoney = 0.0;
    // 已优惠金额
    private Double preferentialPrice = 0.0;
    public static final int NORMAT_SIGNUP = 0;
    public static final int TRANSFER_PAY = 1;
    public static final int TRANSFER_REFUND = 2;
    public static final int PAYMENT_TYPE_PAY = 0; // 付款
    public static final int PAYMENT_TYPE_REFUND = 1; // 退款

    /**
     * Stored exactly as given; nothing here derives it from totalPrice, so the caller must keep
     * the two in step.
     */
    private String chinesePrice; // 应收金额（中文大写格式）
    private Double onlinePayPrice = 0.0; // 在线支付
    private Double posPayPrice = 0.0; // 线下刷卡
    private Double cashPayPrice = 0.0; // 现金支付
    private Double studentPayPrice = 0.0; // 学生账户
    private Double studentAccountBalance = 0.0; // 学生账户额度
    /**
     * 转班所交金额
     */
    private Double transferClassMoney = 0.0;
    /**
     * 转班退款金额
     */
    private Double transferRefundMoney = 0.0;
    // 全部退款
    private long allRefundMoney = 0;
    private String allRefundMoneyStr = "";

    /**
     * After setTransferClassOrder this holds only the transfer-order code or the normal-order
     * code, while orderType keeps the raw code that was passed in.
     */
    private int transferClassOrder;
    private int orderType;
    private String transferClassOrderStr;                    //正常订单 转班正向订单
    private Date purchaseEndTime;
    private Date signUpTime;                    // 报名时间
    // 成交时间
    private Date payTime;
    private String operator;
    private int payType;
    private String payTypeStr;
    /**
     * Defaults to 1 rather than 0, so an instance whose result was never set reports 1 with a null
     * payResultStr until setPayResultEnum or the plain setters run.
     */
    private int payResult = 1;
    private String payResultStr;
    private String tradeNo;
    // 课程报名订单ID
    private Long signupPurchaseId;
    // 支付实例ID
    private Long payPurchaseId;
    private Long orgId;
    private String orgName;
    /**
     * Both lists start empty so their getters return a non-null list until a setter replaces it; a
     * setter given null makes the getter return null.
     */
    private List<SignupCourseInfoDto> courseInfos = new ArrayList<>();
    //收费项目
    private List<SignupFeeItemDto> feeItemDtos = new ArrayList<>();
    // 次卡信息
    private TimesCardDto timesCardDto;

    //订单备注
    private String remark;
    //报班类型
    private Integer signupType;
    //报班类型 文字描述
    private String signupTypeStr;
    private String orgLogoUrl;
    private String payUrlWinxin;
    private Date lastSendTime;
    /**
     * Filled either as given through setStatus(Integer) or derived from the payment and split
     * results through setStatus(Integer, Integer).
     */
    private Integer status;

    private Integer poundage;//机构手续费
    private Integer sourceType;
    //文字路径信息
    private String cascadeIdStr;
    //退班信息
    private int quitClass;
    //转班信息
    private int transferClass;
    //转班退款类型
    private int transferRefundType;
    private String transferRefundTypeStr;

    /**
     * Boxed with a default of 0, so it reads 0 rather than null unless setTransferType is given
     * null.
     */
    private Integer transferType = 0;

    /**
     * The default 0 equals PAYMENT_TYPE_PAY, so an instance whose payment type was never set reads
     * as a payment rather than a refund.
     */
    private int paymentType = 0;// 0支付 1退款
    private String paymentTypeStr;
    private int opType = 0;

    private String orderTypeStr;
    /**
     * 该字段提供给显示订单总金额
     */
    private Double showTotalPrice;

    private Date createTime;
    private Date updateTime;
    
    /**
     * Fills two related pairs from one code. orderType and orderTypeStr keep the raw code and its
     * name. transferClassOrder and its text keep the code only when it is the transfer-order code;
     * any other code falls back to the normal-order code. A later setOrderType or
     * setTransferClassOrderStr changes one field alone, so call them after this method only to
     * override deliberately.
     */
    public void setTransferClassOrder(int transferClassOrder) {
        // 订单类型
        this.orderType = transferClassOrder;
        this.orderTypeStr = TransferClassOrder.getNameByCode(this.orderType);
        // 转班订单
        this.transferClassOrder = transferClassOrder;
        // This lookup of the raw code survives only for the transfer-order code; for any other
        // code the branch below overwrites it with the normal-order name.
        this.transferClassOrderStr = TransferClassOrder.getNameByCode(transferClassOrder);
        // 非转班订单的类型码一律记为正常订单
        if (transferClassOrder != TransferClassOrder.TRANSFER_ORDER.getCode()) {
            this.transferClassOrder = TransferClassOrder.NORMAL_ORDER.getCode();
            this.transferClassOrderStr = TransferClassOrder.getNameByCode(this.transferClassOrder);
        }
    }
    /**
     * Derives status from the payment result and the course split result. Any payment result other
     * than success gives NOT_PAY, and splitResult is then not looked at. A successful payment
     * gives NOT_SIGN while splitResult is below PENDING's code, and FINISHED otherwise.
     */
    public void setStatus(Integer purchaseStatus, Integer splitResult) {
        if (purchaseStatus != PayResult.SUCCESS.getCode()) {
            this.status = SignupStatus.NOT_PAY.getCode();
        } else if (purchaseStatus == PayResult.SUCCESS.getCode() && splitResult < SplitCourseResult.PENDING.getCode()) {
            this.status = SignupStatus.NOT_SIGN.getCode();
        } else if (purchaseStatus == PayResult.SUCCESS.getCode() && splitResult >= SplitCourseResult.PENDING.getCode()) {
            this.status = SignupStatus.FINISHED.getCode();
        }
    }

    /**
     * A null enum leaves signupType and signupTypeStr as they were instead of clearing them;
     * otherwise code and note are set together.
     */
    public void setSignupTypeEnum(SignupType signTypeEnum) {
        if (signTypeEnum != null) {
            this.signupType = signTypeEnum.getCode();
            this.signupTypeStr = signTypeEnum.getNote();
        }
    }
    /**
     * payType gets the enum's code translated through AppPayType.toAppPayTypeCode, so it follows
     * the app's numbering, while both text fields get the enum's own note. paymentTypeStr is
     * overwritten with that note even though paymentType is untouched, so set it again afterwards
     * if it must carry the pay or refund label. A null enum changes nothing.
     */
    public void setPayTypeEnum(PayType payTypeEnum) {
        if (payTypeEnum != null) {
            this.payType = AppPayType.toAppPayTypeCode(payTypeEnum.getCode());
            this.payTypeStr = payTypeEnum.getNote();
            this.paymentTypeStr = payTypeEnum.getNote();
        }
    }
    /**
     * A null enum keeps the default result of 1 and a null payResultStr.
     */
    public void setPayResultEnum(PayResult payResultEnum) {
        if (payResultEnum != null) {
            this.payResult = payResultEnum.getCode();
            this.payResultStr = payResultEnum.getNote();
        }
    }
    /**
     * Looks up the text through SignupRefundType so code and text match; a later
     * setTransferRefundTypeStr can override the text alone.
     */
    public void setTransferRefundType(int transferRefundType) {
        this.transferRefundType = transferRefundType;
        this.transferRefundTypeStr = SignupRefundType.getNameByCode(transferRefundType);
    }
    /**
     * Leaves every field at the defaults declared above.
     */
    public OrgSingupInfoDto() {
    }
    public Long getId() {
        return this.id;
    }
    public String getStudentName() {
        return this.studentName;
    }
    public String getStudentMobile() {
        return this.studentMobile;
    }
    public String getStudentAvatar() {
        return this.studentAvatar;
    }
    public Long getStudentId() {
        return this.studentId;
    }
    public Long getUserId() {
        return this.userId;
    }
    public Double getTotalPrice() {
        return this.totalPrice;
    }
    public Double getRealTotalMoney() {
        return this.realTotalMoney;
    }
    public Double getPreferentialPrice() {
        return this.preferentialPrice;
    }
    public String getChinesePrice() {
        return this.chinesePrice;
    }
    public Double getOnlinePayPrice() {
        return this.onlinePayPrice;
    }
    public Double getPosPayPrice() {
        return this.posPayPrice;
    }
    public Double getCashPayPrice() {
        return this.cashPayPrice;
    }
    public Double getStudentPayPrice() {
        return this.studentPayPrice;
    }
    public Double getStudentAccountBalance() {
        return this.studentAccountBalance;
    }
    public Double getTransferClassMoney() {
        return this.transferClassMoney;
    }
    public Double getTransferRefundMoney() {
        return this.transferRefundMoney;
    }
    public long getAllRefundMoney() {
        return this.allRefundMoney;
    }
    public String getAllRefundMoneyStr() {
        return this.allRefundMoneyStr;
    }
    /**
     * After setTransferClassOrder this is either the transfer-order code or the normal-order code,
     * whereas getOrderType returns the raw code that was passed in.
     */
    public int getTransferClassOrder() {
        return this.transferClassOrder;
    }
    public int getOrderType() {
        return this.orderType;
    }
    public String getTransferClassOrderStr() {
        return this.transferClassOrderStr;
    }
    public Date getPurchaseEndTime() {
        return this.purchaseEndTime;
    }
    public Date getSignUpTime() {
        return this.signUpTime;
    }
    public Date getPayTime() {
        return this.payTime;
    }
    public String getOperator() {
        return this.operator;
    }
    /**
     * Holds the app-side code when filled by setPayTypeEnum, but whatever raw value was given when
     * filled by setPayType.
     */
    public int getPayType() {
        return this.payType;
    }
    public String getPayTypeStr() {
        return this.payTypeStr;
    }
    public int getPayResult() {
        return this.payResult;
    }
    public String getPayResultStr() {
        return this.payResultStr;
    }
    public String getTradeNo() {
        return this.tradeNo;
    }
    public Long getSignupPurchaseId() {
        return this.signupPurchaseId;
    }
    public Long getPayPurchaseId() {
        return this.payPurchaseId;
    }
    public Long getOrgId() {
        return this.orgId;
    }
    public String getOrgName() {
        return this.orgName;
    }
    /**
     * Returns the live list, so callers adding to it change this object and its hashCode.
     */
    public List<SignupCourseInfoDto> getCourseInfos() {
        return this.courseInfos;
    }
    public List<SignupFeeItemDto> getFeeItemDtos() {
        return this.feeItemDtos;
    }
    public TimesCardDto getTimesCardDto() {
        return this.timesCardDto;
    }
    public String getRemark() {
        return this.remark;
    }
    public Integer getSignupType() {
        return this.signupType;
    }
    public String getSignupTypeStr() {
        return this.signupTypeStr;
    }
    public String getOrgLogoUrl() {
        return this.orgLogoUrl;
    }
    public String getPayUrlWinxin() {
        return this.payUrlWinxin;
    }
    public Date getLastSendTime() {
        return this.lastSendTime;
    }
    public Integer getStatus() {
        return this.status;
    }
    public Integer getPoundage() {
        return this.poundage;
    }
    public Integer getSourceType() {
        return this.sourceType;
    }
    public String getCascadeIdStr() {
        return this.cascadeIdStr;
    }
    public int getQuitClass() {
        return this.quitClass;
    }
    public int getTransferClass() {
        return this.transferClass;
    }
    public int getTransferRefundType() {
        return this.transferRefundType;
    }
    public String getTransferRefundTypeStr() {
        return this.transferRefundTypeStr;
    }
    public Integer getTransferType() {
        return this.transferType;
    }
    public int getPaymentType() {
        return this.paymentType;
    }
    public String getPaymentTypeStr() {
        return this.paymentTypeStr;
    }
    public int getOpType() {
        return this.opType;
    }
    public String getOrderTypeStr() {
        return this.orderTypeStr;
    }
    public Double getShowTotalPrice() {
        return this.showTotalPrice;
    }
    public Date getCreateTime() {
        return this.createTime;
    }
    public Date getUpdateTime() {
        return this.updateTime;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
    public void setStudentMobile(String studentMobile) {
        this.studentMobile = studentMobile;
    }
    public void setStudentAvatar(String studentAvatar) {
        this.studentAvatar = studentAvatar;
    }
    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    /**
     * Accepts null, which replaces the 0.0 default and makes getTotalPrice return null.
     */
    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }
    public void setRealTotalMoney(Double realTotalMoney) {
        this.realTotalMoney = realTotalMoney;
    }
    public void setPreferentialPrice(Double preferentialPrice) {
        this.preferentialPrice = preferentialPrice;
    }
    public void setChinesePrice(String chinesePrice) {
        this.chinesePrice = chinesePrice;
    }
    public void setOnlinePayPrice(Double onlinePayPrice) {
        this.onlinePayPrice = onlinePayPrice;
    }
    public void setPosPayPrice(Double posPayPrice) {
        this.posPayPrice = posPayPrice;
    }
    public void setCashPayPrice(Double cashPayPrice) {
        this.cashPayPrice = cashPayPrice;
    }
    public void setStudentPayPrice(Double studentPayPrice) {
        this.studentPayPrice = studentPayPrice;
    }
    public void setStudentAccountBalance(Double studentAccountBalance) {
        this.studentAccountBalance = studentAccountBalance;
    }
    public void setTransferClassMoney(Double transferClassMoney) {
        this.transferClassMoney = transferClassMoney;
    }
    public void setTransferRefundMoney(Double transferRefundMoney) {
        this.transferRefundMoney = transferRefundMoney;
    }
    public void setAllRefundMoney(long allRefundMoney) {
        this.allRefundMoney = allRefundMoney;
    }
    public void setAllRefundMoneyStr(String allRefundMoneyStr) {
        this.allRefundMoneyStr = allRefundMoneyStr;
    }
    /**
     * Changes only the code; orderTypeStr and transferClassOrder keep whatever
     * setTransferClassOrder last wrote.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
    /**
     * Replaces the text without touching transferClassOrder, so the two can disagree afterwards.
     */
    public void setTransferClassOrderStr(String transferClassOrderStr) {
        this.transferClassOrderStr = transferClassOrderStr;
    }
    public void setPurchaseEndTime(Date purchaseEndTime) {
        this.purchaseEndTime = purchaseEndTime;
    }
    public void setSignUpTime(Date signUpTime) {
        this.signUpTime = signUpTime;
    }
    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    /**
     * Stores the value as given with no AppPayType translation, unlike setPayTypeEnum, and leaves
     * payTypeStr as it was.
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }
    public void setPayTypeStr(String payTypeStr) {
        this.payTypeStr = payTypeStr;
    }
    /**
     * Leaves payResultStr as it was, so the code and text can disagree unless setPayResultStr is
     * also called.
     */
    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }
    public void setPayResultStr(String payResultStr) {
        this.payResultStr = payResultStr;
    }
    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
    public void setSignupPurchaseId(Long signupPurchaseId) {
        this.signupPurchaseId = signupPurchaseId;
    }
    public void setPayPurchaseId(Long payPurchaseId) {
        this.payPurchaseId = payPurchaseId;
    }
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    /**
     * Replaces the list reference outright; the caller's list is then shared with this object.
     */
    public void setCourseInfos(List<SignupCourseInfoDto> courseInfos) {
        this.courseInfos = courseInfos;
    }
    public void setFeeItemDtos(List<SignupFeeItemDto> feeItemDtos) {
        this.feeItemDtos = feeItemDtos;
    }
    public void setTimesCardDto(TimesCardDto timesCardDto) {
        this.timesCardDto = timesCardDto;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * Sets the code only; signupTypeStr keeps its previous text unless setSignupTypeStr or
     * setSignupTypeEnum is also called.
     */
    public void setSignupType(Integer signupType) {
        this.signupType = signupType;
    }
    public void setSignupTypeStr(String signupTypeStr) {
        this.signupTypeStr = signupTypeStr;
    }
    public void setOrgLogoUrl(String orgLogoUrl) {
        this.orgLogoUrl = orgLogoUrl;
    }
    public void setPayUrlWinxin(String payUrlWinxin) {
        this.payUrlWinxin = payUrlWinxin;
    }
    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }
    /**
     * Stores the code as given, bypassing the derivation in setStatus(Integer, Integer); whichever
     * of the two runs last decides the value.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
    public void setPoundage(Integer poundage) {
        this.poundage = poundage;
    }
    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }
    public void setCascadeIdStr(String cascadeIdStr) {
        this.cascadeIdStr = cascadeIdStr;
    }
    public void setQuitClass(int quitClass) {
        this.quitClass = quitClass;
    }
    public void setTransferClass(int transferClass) {
        this.transferClass = transferClass;
    }
    /**
     * Overrides the text that setTransferRefundType looked up, without changing the code.
     */
    public void setTransferRefundTypeStr(String transferRefundTypeStr) {
        this.transferRefundTypeStr = transferRefundTypeStr;
    }
    public void setTransferType(Integer transferType) {
        this.transferType = transferType;
    }
    /**
     * Changes only the code; paymentTypeStr keeps whatever setPayTypeEnum or setPaymentTypeStr
     * last wrote.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
    public void setPaymentTypeStr(String paymentTypeStr) {
        this.paymentTypeStr = paymentTypeStr;
    }
    public void setOpType(int opType) {
        this.opType = opType;
    }
    public void setOrderTypeStr(String orderTypeStr) {
        this.orderTypeStr = orderTypeStr;
    }
    /**
     * May be left null even when totalPrice is set, since neither setter updates the other.
     */
    public void setShowTotalPrice(Double showTotalPrice) {
        this.showTotalPrice = showTotalPrice;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
   
}
