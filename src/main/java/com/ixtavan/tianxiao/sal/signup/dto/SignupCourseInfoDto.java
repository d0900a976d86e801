/*
 * Serializable Lombok data holder for one course line of a signup, carrying ids, prices, discount,
 * refund and transfer figures. Lombok supplies the accessors, but the setters for originPrice,
 * freq, chargeType and chargeUnit are written by hand so that each one rebuilds the display string
 * originPriceStr. The fields can therefore be set in any order, and the string is first filled in
 * once all the inputs its charge type needs are present.
 */
package com.ixtavan.tianxiao.sal.signup.dto;

import com.ixtavan.tianxiao.dal.constant.ChargeType;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.sal.organization.finance.dto.SignupRefundResponse;
import com.ixtavan.tianxiao.util.NumberUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import lombok.Data;
import lombok.ToString;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

@Data
@ToString
public class SignupCourseInfoDto implements Serializable {
    private static final long serialVersionUID = 6811476720391997504L;
	public static final int NORMAT_SHOW_STATUS = 0;
	public static final int HAS_TRANS_COURSE_RECORD = 1;

	private Long orgId;
    private Long userId;
    private Long orgCourseId;
    private Long classId;
    private Long orgCourseNumber;
    private String orgCourseName;
    private Collection<String> teacherNames = Lists.newArrayList();
    private String teacherNameStr;
    private Double coursePrice;
    private Double originPrice;
    private String originPriceStr;
    private Double payPrice = 0.0;
    /**
     * Jackson skips this field, so it never appears in JSON output or input.
     */
    @JsonIgnore
    private Double realPayPrice = 0.0; // 实际支付价格
    private int discount = 100;
    private Integer realDiscount = -1;
    private double preferential;
    private Double roundUpMoney = 0.0;
    private int freq;
    private int count;
    private int courseType;
    private double poundage;
    private List<SignupRefundResponse> signupRefundDto;
    private double totalRefundMoney;
    private double profit;
    private double totalPrice;
    private Integer coverId;
    private String coverUrl;
    private Integer lessonCount;
    private Integer chargeType;
    private Integer chargeMode;
    private Integer chargeUnit;
    private Integer status;
    private Double studentPayPrice = 0.0;

    private String amount;

    private String realAmount;

    private String transferClassDeduction = "/";// 结转续报扣除

    private String refundAmount;// 退款金额

    private int showTransferStatus = NORMAT_SHOW_STATUS;// 结转标志，0正常显示，1有结转记录

    private int transferClass;
    
    /**
     * Each of these four setters stores its value first and then recomputes, so the string always
     * uses the new value.
     */
    public void setOriginPrice(Double originPrice) {
    	this.originPrice = originPrice;
    	updateOriginPriceStr();
    }
    public void setFreq(int freq) {
    	this.freq = freq;
    	updateOriginPriceStr();
    }
    public void setChargeType(Integer chargeType) {
    	this.chargeType = chargeType;
    	updateOriginPriceStr();
	}
    public void setChargeUnit(Integer chargeUnit) {
		this.chargeUnit = chargeUnit;
		updateOriginPriceStr();
	}
	/**
	 * If originPrice, chargeType or chargeUnit is still null, this returns early. A per-period
	 * price with freq 0 also returns early. In both cases the previous originPriceStr is kept
	 * rather than cleared, as it is when chargeType matches none of the three codes. For example,
	 * per-period price 100.0 with freq 10 gives "￥" plus the formatted price plus "/期（10次）".
	 */
	private void updateOriginPriceStr() {
		if(null == originPrice || null == chargeType || null == chargeUnit) {
			return;
		}
		if (chargeType == ChargeType.BY_PERIODS.getCode()) {
			if (0 == freq) {
				return;
			}
			originPriceStr = String.format("￥%s/期（%s次）", NumberUtil.get2FromDouble(originPrice), freq);
		} else if (chargeType == ChargeType.BY_CLASSHOUR.getCode()) {
			// Within per-hour charging, the charge unit chooses between a per-hour and a
			// per-lesson suffix.
			if (ChargeUnit.isByTime(chargeUnit)) {
				originPriceStr = String.format("￥%s/小时", NumberUtil.get2FromDouble(originPrice));
			} else {
				originPriceStr = String.format("￥%s/次", NumberUtil.get2FromDouble(originPrice));
			}
		} else if (chargeType == ChargeType.BY_OTHER.getCode()) {
			originPriceStr = "￥" + NumberUtil.get2FromDouble(originPrice);
		}
	}
}
