/*
 * Carries one split purchase: purchase id, course number, user id and paid amount, with snake_case
 * field names. The nested Builder checks each value with Guava Preconditions as it is set, and
 * build() copies the collected values into a new DTO, so setters may be called in any order.
 */
package com.ixtavan.tianxiao.biz.erp.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.NonNull;

@Data
public class SplitPurchaseDto implements Serializable{
    private static final long serialVersionUID = -8096652848321738572L;
    private Long purchase_id;
    private Long course_number;
    private Long user_id;
    private Double pay_money;
    
    public static class Builder{
        private Long purchaseId;
        private Long courseNumber;
        private Long userId;
        private Double payPrice;
        
        private Builder(){}
       
        public static Builder create(){
            return new Builder();
        }
        public Builder setCourseNumber(Long courseNumber){
            // Null or zero is rejected with an IllegalArgumentException carrying the message.
            Preconditions.checkArgument(courseNumber!=null&&!courseNumber.equals(0L),"must have course number");
            this.courseNumber = courseNumber;
            return this;
        }
        public Builder setPayPrice(Double payPrice){
            Preconditions.checkArgument(payPrice!=null,"pay Price can not be null");
            this.payPrice = payPrice;
            return this;
        }
        // 传入的价格以分为单位
        public Builder setPayPrice(Long payPrice){
            Preconditions.checkArgument(payPrice!=null,"pay Price can not be null");
            // Dividing by 100.0 forces floating-point division, so 1999 cent units become 19.99
            // rather than 19.
            this.payPrice = payPrice/100.0;
            return this;
        }
        public Builder setPurchaseId(@NonNull Long purchaseId){

            Preconditions.checkArgument(purchaseId!=null&&!purchaseId.equals(0L),"must have purchase id");
            this.purchaseId = purchaseId;
            return this;
        }
        public Builder setUserId(@NonNull Long userId){

            Preconditions.checkArgument(userId!=null&&!userId.equals(0L),"must have user id");
            this.userId = userId;
            return this;
        }
        /**
         * No field is required here: any value never set stays null in the built DTO.
         */
        public SplitPurchaseDto build(){
            SplitPurchaseDto splitPurchaseDto  = new SplitPurchaseDto();
            splitPurchaseDto.setCourse_number(this.courseNumber);
            splitPurchaseDto.setPay_money(payPrice);
            splitPurchaseDto.setPurchase_id(purchaseId);
            splitPurchaseDto.setUser_id(userId);
            return splitPurchaseDto;
        }
    }
}
