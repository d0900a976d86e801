/*
 * Holds an account-detail result: a list of Record rows, a total and a summed money amount,
 * exposed through plain getters and setters. Each Record describes one account operation with its
 * type, amount, description, linked purchase id, time, and settlement and coin-pay flags. The
 * outer fields are set independently, so nothing keeps total in step with the list size or
 * sumMoney with the row amounts.
 */
package com.ixtavan.tianxiao.biz.campus.dto.finance;

import java.sql.Timestamp;
import java.util.List;

/**
 * @description：账户明细
 */

public class OrgAccountRecordDetailDto {
    private List<Record> recordList;
    private Integer total;

    private Double sumMoney;//所有的总金额

    public List<Record> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<Record> recordList) {
        this.recordList = recordList;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Double getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(Double sumMoney) {
        this.sumMoney = sumMoney;
    }

    /**
     * Record is a non-static inner class, so each instance needs an enclosing
     * OrgAccountRecordDetailDto, as in detail.new Record(), and keeps a reference to it.
     */
    public class Record{
        private String opInfo; //操作信息
        private Integer opType; //操作类型
        private Double opMoney; //操作金额
        private String opDesc; //操作描述
        /**
         * Kept as a String here, unlike the Long purchaseId in BindCardForPerVerifyDto, so callers
         * moving a value between the two must parse or format it.
         */
        private String purchaseId;//关联的订单id
        private Timestamp createTime;
        private String opTypeName; //类型名称
        /**
         * Both flags are Integer codes rather than Boolean, and stay null when unset.
         */
        private Integer isSettlement;//是否结算
        private Integer isCoinPay;

        public String getPurchaseId() {
            return purchaseId;
        }

        public void setPurchaseId(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public String getOpInfo() {
            return opInfo;
        }

        public void setOpInfo(String opInfo) {
            this.opInfo = opInfo;
        }

        public Integer getOpType() {
            return opType;
        }

        public void setOpType(Integer opType) {
            this.opType = opType;
        }

        public Double getOpMoney() {
            return opMoney;
        }

        public void setOpMoney(Double opMoney) {
            this.opMoney = opMoney;
        }

        public Timestamp getCreateTime() {
            return createTime;
        }

        public void setCreateTime(Timestamp createTime) {
            this.createTime = createTime;
        }

        public String getOpDesc() {
            return opDesc;
        }

        public void setOpDesc(String opDesc) {
            this.opDesc = opDesc;
        }

        public String getOpTypeName() {
            return opTypeName;
        }

        public void setOpTypeName(String opTypeName) {
            this.opTypeName = opTypeName;
        }

        public Integer getIsSettlement() {
            return isSettlement;
        }

        public void setIsSettlement(Integer isSettlement) {
            this.isSettlement = isSettlement;
        }

        public Integer getIsCoinPay() {
            return isCoinPay;
        }

        public void setIsCoinPay(Integer isCoinPay) {
            this.isCoinPay = isCoinPay;
        }
    }

}
