/*
 * Builds a response record of one class transfer from a transfer list entry, copying its lesson
 * counts, amounts, target class, purchase id and operator.
 */
package com.ixtavan.tianxiao.sal.signup.dto.response;

import com.ixtavan.tianxiao.sal.signup.dto.OrgSignupStorageDto;
import com.google.common.collect.Lists;

import java.util.Collection;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public class TransferClassRecordDto{

    private Long transferDate;
    private Long transferToPurchaseId;
    private Integer transferLessonCount;
    private Double transferAmount;
    private String transferTo;
    private Integer leftLessonCount;
    private Double leftAmount;
    private String operator;
    private String remark;
    private int chargeUnit;
    /**
     * Starts as an empty list that instance never fills, so callers add images afterwards.
     */
    private Collection<OrgSignupStorageDto> imageList = Lists.newArrayList();
    
    public static TransferClassRecordDto instance(TransferClassListDto tcd){
    	log.info("TransferClassListDto is:{} ",tcd);
    	TransferClassRecordDto tcrd = new TransferClassRecordDto();
    	// Falls back to the current time in epoch milliseconds when the entry has no creation
    	// time, so the transfer date is never null.
    	tcrd.setTransferDate(tcd.getCreateTime()==null?System.currentTimeMillis():tcd.getCreateTime().getTime());
    	tcrd.setLeftAmount(tcd.getLeftMoney());
    	tcrd.setLeftLessonCount(tcd.getLeftCount());
    	tcrd.setOperator(tcd.getOperator());
    	tcrd.setRemark(tcd.getRemark());
    	tcrd.setTransferLessonCount(tcd.getLessonCount().intValue());
    	tcrd.setTransferAmount(tcd.getLessonMoney());
    	tcrd.setTransferTo(tcd.getTransferInClassName());
    	tcrd.setTransferToPurchaseId(tcd.getInSignupPurchaseId());
    	// Skipping a null leaves chargeUnit at the int default of 0.
    	if (tcd.getChargeUnit() != null) {
    		tcrd.setChargeUnit(tcd.getChargeUnit());
    	}
    	return tcrd;
    }
}
