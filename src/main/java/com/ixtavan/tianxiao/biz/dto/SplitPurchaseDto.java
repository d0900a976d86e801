/*
 * Holds a purchase id, course number, user id and paid amount as a serializable bean whose
 * snake_case accessors Lombok generates. The nested builder checks each value as it is set and
 * copies them all into a new instance on build; any value never set stays null there.
 */
package com.ixtavan.tianxiao.biz.dto;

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


    public static class Builder {
        private Long courseNumber;
        private Double payPrice;
        private Long purchaseId;
        private Long userId;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setCourseNumber(Long courseNumber) {
            // Null and zero both fail here with IllegalArgumentException.
            Preconditions.checkArgument(courseNumber != null && !courseNumber.equals(0L), "must have course number");
            this.courseNumber = courseNumber;
            return this;
        }

        public Builder setPayPrice(Double payPrice) {
            Preconditions.checkArgument(payPrice != null, "pay Price can not be null");
            this.payPrice = payPrice;
            return this;
        }

        // amount given in cents, stored in yuan
        public Builder setPayPrice(Long payPrice) {
            Preconditions.checkArgument(payPrice != null, "pay Price can not be null");
            this.payPrice = payPrice.doubleValue() / 100.0d;
            return this;
        }

        public Builder setPurchaseId(@NonNull Long purchaseId) {
            Preconditions.checkArgument(purchaseId != null && !purchaseId.equals(0L), "must have purchase id");
            this.purchaseId = purchaseId;
            return this;
        }

        public Builder setUserId(@NonNull Long userId) {
            Preconditions.checkArgument(userId != null && !userId.equals(0L), "must have user id");
            this.userId = userId;
            return this;
        }

        /**
         * Each call makes a fresh instance from the current values, so the builder can be reused.
         */
        public SplitPurchaseDto build() {
            SplitPurchaseDto splitPurchaseDto = new SplitPurchaseDto();

            splitPurchaseDto.setCourse_number(this.courseNumber);
            splitPurchaseDto.setPay_money(this.payPrice);
            splitPurchaseDto.setPurchase_id(this.purchaseId);
            splitPurchaseDto.setUser_id(this.userId);

            return splitPurchaseDto;
        }

    }
}
