/*
 * Holds one class's figures and the list of students under it; Lombok's @Data supplies the
 * accessors, the hand-written getters replace the generated money and duration ones, and equality
 * is computed by reflection.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Data
public class ClassDataDto {

    private Long classId;
    private String className;
    private Long kexiaoMoney;
    private Integer lessonTimes;
    private Long lessonMinute;

    private Integer rowSize = 0;

    private List<StudentDataDto> studentDataDtoList;

    /**
     * Replaces the Lombok getter: the stored Long goes through the helper's division and comes
     * back as a Double, and a null amount stays null.
     */
    public Double getKexiaoMoney(){
        if(null != kexiaoMoney){
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }

    public String getLessonDurationStr(){
        return DashboadrKexiaoDtoHelper.getTimeStr(lessonMinute);
    }

    public Long getKexiaoMoneyLong(){
        return kexiaoMoney;
    }

    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

}
