/*
 * Extends a student row with a class count and two money amounts, each kept as a Long and as a
 * Double derived from it. from copies the statistics, sets the student id and name, stores the
 * count and the Long amounts, and only then calls transferUnit, which fills the Double amounts
 * from the Longs. The Double fields change only through transferUnit or their setters. After a
 * Long amount changes, transferUnit must run again for the pair to agree.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.reponse;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import org.springframework.beans.BeanUtils;

public class StudentStatisticsDto extends StudentUnKexiaoDto {
    private Integer classCount;  //班级数
    //总缴费
    private Double payMoney;

    /**
     * Stored amount that transferUnit converts into payMoney; a null value is replaced by 0L
     * there, and remainingMoneyLong is handled the same way.
     */
    private Long payMoneyLong;

    //剩余课时费
    private Double remainingMoney;

    private Long remainingMoneyLong;

    /**
     * Unlike StudentUnKexiaoDto.from, the name is copied without a deleted marker and isDel is not
     * set, so it stays null. A null statisticsDto becomes zero values, and a null orgStudent
     * leaves studentUserId and studentName null. classCount is stored as given, null included.
     */
    public static StudentStatisticsDto from(OrgStudent orgStudent, Integer classCount, Long payMoneyLong,
                                            Long remainingMoneyLong, UnKexiaoStatisticsDto statisticsDto) {
        StudentStatisticsDto studentDto = new StudentStatisticsDto();
        if (statisticsDto == null) {
            statisticsDto = UnKexiaoStatisticsDto.createWithZeroValue();
        }
        // Copying runs first, so the student and money fields set below replace any same-named
        // property of statisticsDto.
        BeanUtils.copyProperties(statisticsDto, studentDto);
        if (orgStudent != null) {
            studentDto.setStudentUserId(orgStudent.getUserId());
            studentDto.setStudentName(orgStudent.getName());
        }
        studentDto.setClassCount(classCount);
        studentDto.setPayMoneyLong(payMoneyLong);
        studentDto.setRemainingMoneyLong(remainingMoneyLong);

        // Must come last because it reads the two Long amounts set just above.
        studentDto.transferUnit();

        return studentDto;
    }

    /**
     * Overrides the inherited conversion without calling super.transferUnit, so for this type only
     * the two money pairs are converted. Each non-null Long is passed through moneyDividedBy100
     * into its Double. A null Long is normalised: from called with payMoneyLong null ends with
     * payMoneyLong 0L and payMoney 0.0.
     */
    @Override
    public void transferUnit() {
        if (payMoneyLong != null) {
            this.payMoney = DashboadrKexiaoDtoHelper.moneyDividedBy100(payMoneyLong);
        } else {
            this.payMoneyLong = 0L;
            this.payMoney = 0.0;
        }
        if (remainingMoneyLong != null) {
            this.remainingMoney = DashboadrKexiaoDtoHelper.moneyDividedBy100(remainingMoneyLong);
        } else {
            this.remainingMoneyLong = 0L;
            this.remainingMoney = 0.0;
        }
    }

    public Integer getClassCount() {
        return classCount;
    }

    public Double getPayMoney() {
        return payMoney;
    }

    public Long getPayMoneyLong() {
        return payMoneyLong;
    }

    public Double getRemainingMoney() {
        return remainingMoney;
    }

    public Long getRemainingMoneyLong() {
        return remainingMoneyLong;
    }

    public void setClassCount(Integer classCount) {
        this.classCount = classCount;
    }

    public void setPayMoney(Double payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayMoneyLong(Long payMoneyLong) {
        this.payMoneyLong = payMoneyLong;
    }

    public void setRemainingMoney(Double remainingMoney) {
        this.remainingMoney = remainingMoney;
    }

    public void setRemainingMoneyLong(Long remainingMoneyLong) {
        this.remainingMoneyLong = remainingMoneyLong;
    }


    public StudentStatisticsDto() {
    }

    /**
     * Equal only when the other side accepts this type via canEqual, everything
     * StudentUnKexiaoDto.equals checks holds, and the count plus both Long and Double amounts
     * match. Doubles compare with Double.equals, so 0.0 and -0.0 count as different.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StudentStatisticsDto)) return false;
        final StudentStatisticsDto other = (StudentStatisticsDto) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$classCount = this.getClassCount();
        final Object other$classCount = other.getClassCount();
        if (this$classCount == null ? other$classCount != null : !this$classCount.equals(other$classCount))
            return false;
        final Object this$payMoney = this.getPayMoney();
        final Object other$payMoney = other.getPayMoney();
        if (this$payMoney == null ? other$payMoney != null : !this$payMoney.equals(other$payMoney)) return false;
        final Object this$payMoneyLong = this.getPayMoneyLong();
        final Object other$payMoneyLong = other.getPayMoneyLong();
        if (this$payMoneyLong == null ? other$payMoneyLong != null : !this$payMoneyLong.equals(other$payMoneyLong))
            return false;
        final Object this$remainingMoney = this.getRemainingMoney();
        final Object other$remainingMoney = other.getRemainingMoney();
        if (this$remainingMoney == null ? other$remainingMoney != null : !this$remainingMoney.equals(other$remainingMoney))
            return false;
        final Object this$remainingMoneyLong = this.getRemainingMoneyLong();
        final Object other$remainingMoneyLong = other.getRemainingMoneyLong();
        if (this$remainingMoneyLong == null ? other$remainingMoneyLong != null : !this$remainingMoneyLong.equals(other$remainingMoneyLong))
            return false;
        return true;
    }

    /**
     * Keeps a plain StudentUnKexiaoDto from being equal to this subclass, since the parent's
     * equals asks the other object's canEqual.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof StudentStatisticsDto;
    }

    /**
     * Combines the parent hash with the same five fields equals reads, so equal objects hash
     * alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $classCount = this.getClassCount();
        result = result * PRIME + ($classCount == null ? 43 : $classCount.hashCode());
        final Object $payMoney = this.getPayMoney();
        result = result * PRIME + ($payMoney == null ? 43 : $payMoney.hashCode());
        final Object $payMoneyLong = this.getPayMoneyLong();
        result = result * PRIME + ($payMoneyLong == null ? 43 : $payMoneyLong.hashCode());
        final Object $remainingMoney = this.getRemainingMoney();
        result = result * PRIME + ($remainingMoney == null ? 43 : $remainingMoney.hashCode());
        final Object $remainingMoneyLong = this.getRemainingMoneyLong();
        result = result * PRIME + ($remainingMoneyLong == null ? 43 : $remainingMoneyLong.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "StudentStatisticsDto(super=" + super.toString() + ", classCount=" + this.getClassCount() + ", payMoney=" + this.getPayMoney() + ", payMoneyLong=" + this.getPayMoneyLong() + ", remainingMoney=" + this.getRemainingMoney() + ", remainingMoneyLong=" + this.getRemainingMoneyLong() + ")";
    }
}
