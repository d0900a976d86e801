/*
 * Carries one student's attendance counts and money amount, the level below a class's student
 * list; Lombok supplies the getters except the two for money.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Data
public class StudentDataDto {

    private Long studentId;
    private String studentName;
    private Long kexiaoMoney;
    private Integer originalSigninCount;
    private Integer signinCount;
    private Integer askForLeaveCount;
    private Integer absenteeismcCount;
    private Integer notSigninCount;
    private Integer rowSize = 0;

    public Double getKexiaoMoney(){
        if(null != kexiaoMoney){
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }

    /**
     * Returns the raw stored Long, since getKexiaoMoney yields only the converted Double.
     */
    public Long getKexiaoMoneyLong(){
        return kexiaoMoney;
    }

    /**
     * Reflective hash and equals compare each non-transient field, so two students with the same
     * values, rowSize included, are equal.
     */
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }
}
