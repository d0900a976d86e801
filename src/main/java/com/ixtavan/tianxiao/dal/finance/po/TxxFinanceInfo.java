/*
 * An annotated entity that maps to table tx_finance_info in catalog yunying. Each field marked
 * @Column is tied to the column it names. startTime, endTime, startBalance, endBalance and the
 * three integer lists carry no column annotation and live only on the object. equals, hashCode and
 * toString all read every field, unmapped ones included, through the getters in one fixed order.
 * Two instances count as equal only when all twenty values match.
 */
package com.ixtavan.tianxiao.dal.finance.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

/**
 * The table name and catalog given here are what the sqlbuilder annotations attach to this class.
 * Renaming either points every mapping in this file at a different table.
 */
@Entity
@Table(name = "tx_finance_info", catalog = "yunying")
public class TxxFinanceInfo {

    /**
     * Marked as the key and as generated. Because the type is the boxed Integer, an object can
     * carry null here until a value is set. Null ids still take part in equals and hashCode like
     * any other field.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;
    @Column(name = "org_id")
    private Long orgId;
    @Column(name = "pay_type")
    private Integer payType;
    @Column(name = "purchase_id")
    private String purchaseId;
    @Column(name = "course_id")
    private Long courseId;
    @Column(name = "op_info")
    private String opInfo;
    /**
     * opMoney and the other Double fields are compared with Double.equals, which matches exact bit
     * patterns. So 0.0 and -0.0 are unequal, NaN equals NaN, and a value computed as 0.1 + 0.2
     * does not equal a stored 0.3.
     */
    @Column(name = "op_money")
    private Double opMoney;
    @Column(name = "op_type")
    private Integer opType;
    @Column(name = "op_to")
    private Integer opTo;
    @Column(name = "curr_balance")
    private Double currBalance;
    @Column(name = "curr_freeze_money")
    private Double currFreezeMoney;
    @Column(name = "expected_earning")
    private Double expectedEarning;
    /**
     * Date is mutable and the getter returns this same reference. Code that calls setTime on the
     * result changes this object, and with it its hashCode.
     */
    @Column(name = "create_time")
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Double startBalance;
    private Double endBalance;
    /**
     * Each list starts as an empty ArrayList from Guava's Lists helper. The getters therefore
     * return a non-null list unless a setter has stored null.
     */
    private List<Integer> opTypes = Lists.newArrayList();
    private List<Integer> opTos = Lists.newArrayList();
    private List<Integer> payTypes = Lists.newArrayList();

    public Integer getId() {
        return id;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Integer getPayType() {
        return payType;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public String getOpInfo() {
        return opInfo;
    }

    public Double getOpMoney() {
        return opMoney;
    }

    public Integer getOpType() {
        return opType;
    }

    public Integer getOpTo() {
        return opTo;
    }

    public Double getCurrBalance() {
        return currBalance;
    }

    public Double getCurrFreezeMoney() {
        return currFreezeMoney;
    }

    public Double getExpectedEarning() {
        return expectedEarning;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Double getStartBalance() {
        return startBalance;
    }

    public Double getEndBalance() {
        return endBalance;
    }

    /**
     * Returns the live list, not a copy. Adding an element through it changes equals and hashCode
     * for this object, which matters if the object sits in a HashSet or is a HashMap key.
     */
    public List<Integer> getOpTypes() {
        return opTypes;
    }

    public List<Integer> getOpTos() {
        return opTos;
    }

    public List<Integer> getPayTypes() {
        return payTypes;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setOpInfo(String opInfo) {
        this.opInfo = opInfo;
    }

    public void setOpMoney(Double opMoney) {
        this.opMoney = opMoney;
    }

    public void setOpType(Integer opType) {
        this.opType = opType;
    }

    public void setOpTo(Integer opTo) {
        this.opTo = opTo;
    }

    public void setCurrBalance(Double currBalance) {
        this.currBalance = currBalance;
    }

    public void setCurrFreezeMoney(Double currFreezeMoney) {
        this.currFreezeMoney = currFreezeMoney;
    }

    public void setExpectedEarning(Double expectedEarning) {
        this.expectedEarning = expectedEarning;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setStartBalance(Double startBalance) {
        this.startBalance = startBalance;
    }

    public void setEndBalance(Double endBalance) {
        this.endBalance = endBalance;
    }

    /**
     * Stores the caller's reference as given, so later changes the caller makes to that list show
     * through this object. Passing null replaces the empty default, and getOpTypes then returns
     * null.
     */
    public void setOpTypes(List<Integer> opTypes) {
        this.opTypes = opTypes;
    }

    /**
     * Same sharing as setOpTypes. A null stored here makes getOpTos return null rather than an
     * empty list.
     */
    public void setOpTos(List<Integer> opTos) {
        this.opTos = opTos;
    }

    /**
     * Same sharing as the other list setters, and null is kept as null.
     */
    public void setPayTypes(List<Integer> payTypes) {
        this.payTypes = payTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TxxFinanceInfo)) {
            return false;
        }
        final TxxFinanceInfo other = (TxxFinanceInfo) o;
        // Asking the other object whether it accepts this one keeps equality symmetric. A subclass
        // that overrides canEqual to require its own type makes base.equals(sub) false, matching
        // sub.equals(base).
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // A null-safe test used for every field: null matches only null, and otherwise the value's
        // own equals decides. For example, an id of null against 7 fails, and 7 against 7 passes.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        final Object this$orgId = this.getOrgId();
        final Object other$orgId = other.getOrgId();
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) {
            return false;
        }
        final Object this$payType = this.getPayType();
        final Object other$payType = other.getPayType();
        if (this$payType == null ? other$payType != null : !this$payType.equals(other$payType)) {
            return false;
        }
        final Object this$purchaseId = this.getPurchaseId();
        final Object other$purchaseId = other.getPurchaseId();
        if (this$purchaseId == null ? other$purchaseId != null : !this$purchaseId.equals(other$purchaseId)) {
            return false;
        }
        final Object this$courseId = this.getCourseId();
        final Object other$courseId = other.getCourseId();
        if (this$courseId == null ? other$courseId != null : !this$courseId.equals(other$courseId)) {
            return false;
        }
        final Object this$opInfo = this.getOpInfo();
        final Object other$opInfo = other.getOpInfo();
        if (this$opInfo == null ? other$opInfo != null : !this$opInfo.equals(other$opInfo)) {
            return false;
        }
        final Object this$opMoney = this.getOpMoney();
        final Object other$opMoney = other.getOpMoney();
        // Double.equals is used here, so the exact-value rules noted on the fields apply. Two
        // amounts that print the same after rounding can still compare unequal.
        if (this$opMoney == null ? other$opMoney != null : !this$opMoney.equals(other$opMoney)) {
            return false;
        }
        final Object this$opType = this.getOpType();
        final Object other$opType = other.getOpType();
        if (this$opType == null ? other$opType != null : !this$opType.equals(other$opType)) {
            return false;
        }
        final Object this$opTo = this.getOpTo();
        final Object other$opTo = other.getOpTo();
        if (this$opTo == null ? other$opTo != null : !this$opTo.equals(other$opTo)) {
            return false;
        }
        final Object this$currBalance = this.getCurrBalance();
        final Object other$currBalance = other.getCurrBalance();
        if (this$currBalance == null ? other$currBalance != null : !this$currBalance.equals(other$currBalance)) {
            return false;
        }
        final Object this$currFreezeMoney = this.getCurrFreezeMoney();
        final Object other$currFreezeMoney = other.getCurrFreezeMoney();
        if (this$currFreezeMoney == null ? other$currFreezeMoney != null
                : !this$currFreezeMoney.equals(other$currFreezeMoney)) {
            return false;
        }
        final Object this$expectedEarning = this.getExpectedEarning();
        final Object other$expectedEarning = other.getExpectedEarning();
        if (this$expectedEarning == null ? other$expectedEarning != null
                : !this$expectedEarning.equals(other$expectedEarning)) {
            return false;
        }
        final Object this$createTime = this.getCreateTime();
        final Object other$createTime = other.getCreateTime();
        // Date.equals compares the millisecond instant. Two dates that differ only by milliseconds
        // are therefore unequal.
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime)) {
            return false;
        }
        final Object this$startTime = this.getStartTime();
        final Object other$startTime = other.getStartTime();
        if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) {
            return false;
        }
        final Object this$endTime = this.getEndTime();
        final Object other$endTime = other.getEndTime();
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) {
            return false;
        }
        final Object this$startBalance = this.getStartBalance();
        final Object other$startBalance = other.getStartBalance();
        if (this$startBalance == null ? other$startBalance != null : !this$startBalance.equals(other$startBalance)) {
            return false;
        }
        final Object this$endBalance = this.getEndBalance();
        final Object other$endBalance = other.getEndBalance();
        if (this$endBalance == null ? other$endBalance != null : !this$endBalance.equals(other$endBalance)) {
            return false;
        }
        final Object this$opTypes = this.getOpTypes();
        final Object other$opTypes = other.getOpTypes();
        // List.equals requires the same elements in the same order. [1, 2] does not equal [2, 1],
        // and an empty list does not equal a null field.
        if (this$opTypes == null ? other$opTypes != null : !this$opTypes.equals(other$opTypes)) {
            return false;
        }
        final Object this$opTos = this.getOpTos();
        final Object other$opTos = other.getOpTos();
        if (this$opTos == null ? other$opTos != null : !this$opTos.equals(other$opTos)) {
            return false;
        }
        final Object this$payTypes = this.getPayTypes();
        final Object other$payTypes = other.getPayTypes();
        if (this$payTypes == null ? other$payTypes != null : !this$payTypes.equals(other$payTypes)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any TxxFinanceInfo, subclasses included. A subclass that adds fields to equals
     * should override this as well.
     */
    protected boolean canEqual(Object other) {
        return other instanceof TxxFinanceInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Worked example: with id 5, result becomes 1 * 59 + 5 = 64. If orgId is null, the next
        // step gives 64 * 59 + 43 = 3819.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $orgId = this.getOrgId();
        result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
        final Object $payType = this.getPayType();
        result = result * PRIME + ($payType == null ? 43 : $payType.hashCode());
        final Object $purchaseId = this.getPurchaseId();
        result = result * PRIME + ($purchaseId == null ? 43 : $purchaseId.hashCode());
        final Object $courseId = this.getCourseId();
        result = result * PRIME + ($courseId == null ? 43 : $courseId.hashCode());
        final Object $opInfo = this.getOpInfo();
        result = result * PRIME + ($opInfo == null ? 43 : $opInfo.hashCode());
        final Object $opMoney = this.getOpMoney();
        // Double.hashCode mixes the bits of the value, so 0.0 and -0.0 hash differently, in step
        // with equals telling them apart.
        result = result * PRIME + ($opMoney == null ? 43 : $opMoney.hashCode());
        final Object $opType = this.getOpType();
        result = result * PRIME + ($opType == null ? 43 : $opType.hashCode());
        final Object $opTo = this.getOpTo();
        result = result * PRIME + ($opTo == null ? 43 : $opTo.hashCode());
        final Object $currBalance = this.getCurrBalance();
        result = result * PRIME + ($currBalance == null ? 43 : $currBalance.hashCode());
        final Object $currFreezeMoney = this.getCurrFreezeMoney();
        result = result * PRIME + ($currFreezeMoney == null ? 43 : $currFreezeMoney.hashCode());
        final Object $expectedEarning = this.getExpectedEarning();
        result = result * PRIME + ($expectedEarning == null ? 43 : $expectedEarning.hashCode());
        final Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        final Object $startTime = this.getStartTime();
        result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
        final Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        final Object $startBalance = this.getStartBalance();
        result = result * PRIME + ($startBalance == null ? 43 : $startBalance.hashCode());
        final Object $endBalance = this.getEndBalance();
        result = result * PRIME + ($endBalance == null ? 43 : $endBalance.hashCode());
        final Object $opTypes = this.getOpTypes();
        // An empty list hashes to 1 while a null list adds 43, so the two defaults produce
        // different results, as they also do in equals.
        result = result * PRIME + ($opTypes == null ? 43 : $opTypes.hashCode());
        final Object $opTos = this.getOpTos();
        result = result * PRIME + ($opTos == null ? 43 : $opTos.hashCode());
        final Object $payTypes = this.getPayTypes();
        result = result * PRIME + ($payTypes == null ? 43 : $payTypes.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order through the getters. Null values print as "null",
        // dates use Date.toString, and lists print in bracketed form such as [1, 2].
        return "TxxFinanceInfo(id=" + this.getId() + ", orgId=" + this.getOrgId() + ", payType="
                + this.getPayType() + ", purchaseId=" + this.getPurchaseId() + ", courseId=" + this.getCourseId()
                + ", opInfo=" + this.getOpInfo() + ", opMoney=" + this.getOpMoney() + ", opType=" + this.getOpType()
                + ", opTo=" + this.getOpTo() + ", currBalance=" + this.getCurrBalance() + ", currFreezeMoney="
                + this.getCurrFreezeMoney() + ", expectedEarning=" + this.getExpectedEarning() + ", createTime="
                + this.getCreateTime() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime()
                + ", startBalance=" + this.getStartBalance() + ", endBalance=" + this.getEndBalance() + ", opTypes="
                + this.getOpTypes() + ", opTos=" + this.getOpTos() + ", payTypes=" + this.getPayTypes() + ")";
    }

}
