/*
 * Builds per-class rows for the statistics response. from merges one class record with its
 * statistics, listFrom does that for each requested class id, and sum folds a list of rows into
 * one total. The statistic values are inherited from UnKexiaoStatisticsDto and are copied in by
 * property name first. The class fields are written after that copy, so they always come from the
 * class record. The three *Str getters compute display text from the numeric codes through
 * DashboadrKexiaoDtoHelper on each call, and equality, hashing and toString all include both the
 * codes and that text.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.reponse;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;

/**
 * 班级 待消课统计值响应 dto
 */
public class ClassUnKexiaoDto extends UnKexiaoStatisticsDto{
    //班级ID
    private Long classId;
    //班级名称
    private String className;
    //是否删除
    private Integer isDel;
    //课程类型
    private Integer courseType;
    private String courseTypeStr;
    //计费类型
    private Integer chargeType;
    private String chargeTypeStr;
    //计费单位
    private Integer chargeUnit;
    private String chargeUnitStr;

    /**
     * A null dto is swapped for a zero-valued one, so every row carries statistics even when a
     * class has none. When orgClass is null the result holds only the copied statistics: classId,
     * className and the code fields stay null, and neither measure is cleared.
     */
    public static ClassUnKexiaoDto from(OrgCourse orgClass, UnKexiaoStatisticsDto dto) {
        ClassUnKexiaoDto classDto = new ClassUnKexiaoDto();
        if (dto == null) {
            dto = UnKexiaoStatisticsDto.createWithZeroValue();
        }
        // Copying comes before the class fields are set, so the values written below win over any
        // same-named property of dto.
        BeanUtils.copyProperties(dto, classDto);
        if (orgClass != null) {
            classDto.setClassId(orgClass.getId());
            String name = orgClass.getName();
            // A deleted class keeps its row but gets a marker appended: a class named Piano with
            // isDel 1 is shown as Piano(已删除). isDel itself is stored unchanged.
            if (orgClass.getIsDel() == 1) {
                name = name + "(已删除)";
            }
            classDto.setClassName(name);
            classDto.setIsDel(orgClass.getIsDel());

            classDto.setCourseType(orgClass.getCourseType());
            classDto.setChargeType(orgClass.getChargeType());
            classDto.setChargeUnit(orgClass.getChargeUnit());

            // Only one measure is kept per class. A charge unit for which isByDuration is true
            // calls setTimeInfoNull, and any other unit calls setMinuteInfoNull.
            if (ChargeUnit.isByDuration(orgClass.getChargeUnit())) {
                classDto.setTimeInfoNull();
            } else {
                classDto.setMinuteInfoNull();
            }
        }

        return classDto;
    }

    /**
     * Produces one row per entry of classIds, in the same order. A repeated id yields a repeated
     * row, and an id absent from either map still yields a row built from the null lookup, as from
     * describes. Both maps are required, and a null map throws NullPointerException naming the
     * parameter. A null or empty id list returns Collections.emptyList(), which cannot be added
     * to.
     */
    public static List<ClassUnKexiaoDto> listFrom(List<Long> classIds, @NonNull Map<Long, OrgCourse> orgClassMap,
                                                  @NonNull Map<Long, UnKexiaoStatisticsDto> statisticsDtoMap) {
        if (orgClassMap == null) {
            throw new NullPointerException("orgClassMap");
        }
        if (statisticsDtoMap == null) {
            throw new NullPointerException("statisticsDtoMap");
        }
        if (CollectionUtils.isEmpty(classIds)) {
            return Collections.emptyList();
        }
        List<ClassUnKexiaoDto> result = Lists.newArrayList();
        for (Long orgId : classIds) {
            ClassUnKexiaoDto orgDto = from(orgClassMap.get(orgId), statisticsDtoMap.get(orgId));
            result.add(orgDto);
        }
        return result;
    }

    /**
     * Totals the rows into a fresh zero-valued base object and calls transferUnit once after all
     * add calls, so the conversion runs on the final totals. The result is a plain
     * UnKexiaoStatisticsDto with no class fields. An empty list gives the zero totals, and a null
     * list throws NullPointerException in the loop.
     */
    public static UnKexiaoStatisticsDto sum(List<ClassUnKexiaoDto> dtoList) {
        UnKexiaoStatisticsDto sumDto = UnKexiaoStatisticsDto.createWithZeroValue();
        for (ClassUnKexiaoDto dto : dtoList) {
            sumDto.add(dto);
        }
        sumDto.transferUnit();
        return sumDto;
    }

    /**
     * Derived from courseType on every call rather than read from courseTypeStr, so the text
     * follows any later change to the code; the same holds for the two getters below.
     */
    public String getCourseTypeStr() {
        return DashboadrKexiaoDtoHelper.getCourseTypeStr(courseType);
    }

    public String getChargeTypeStr() {
        return DashboadrKexiaoDtoHelper.getChargeTypeStr(chargeType);
    }

    public String getChargeUnitStr() {
        return DashboadrKexiaoDtoHelper.getChargeUnitStr(chargeUnit);
    }

    public Long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public Integer getChargeType() {
        return chargeType;
    }

    public Integer getChargeUnit() {
        return chargeUnit;
    }


    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public void setCourseTypeStr(String courseTypeStr) {
        this.courseTypeStr = courseTypeStr;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public void setChargeTypeStr(String chargeTypeStr) {
        this.chargeTypeStr = chargeTypeStr;
    }

    public void setChargeUnit(Integer chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    public void setChargeUnitStr(String chargeUnitStr) {
        this.chargeUnitStr = chargeUnitStr;
    }


    public ClassUnKexiaoDto() {
    }

    /**
     * Two rows are equal only when the other side also accepts this type through canEqual, the
     * inherited statistics compare equal via super.equals, and each class field matches, with null
     * equal only to null. The *Str comparisons go through the derived getters, so they compare
     * helper output, not stored fields.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ClassUnKexiaoDto)) return false;
        final ClassUnKexiaoDto other = (ClassUnKexiaoDto) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$classId = this.getClassId();
        final Object other$classId = other.getClassId();
        if (this$classId == null ? other$classId != null : !this$classId.equals(other$classId)) return false;
        final Object this$className = this.getClassName();
        final Object other$className = other.getClassName();
        if (this$className == null ? other$className != null : !this$className.equals(other$className)) return false;
        final Object this$isDel = this.getIsDel();
        final Object other$isDel = other.getIsDel();
        if (this$isDel == null ? other$isDel != null : !this$isDel.equals(other$isDel)) return false;
        final Object this$courseType = this.getCourseType();
        final Object other$courseType = other.getCourseType();
        if (this$courseType == null ? other$courseType != null : !this$courseType.equals(other$courseType))
            return false;
        final Object this$courseTypeStr = this.getCourseTypeStr();
        final Object other$courseTypeStr = other.getCourseTypeStr();
        if (this$courseTypeStr == null ? other$courseTypeStr != null : !this$courseTypeStr.equals(other$courseTypeStr))
            return false;
        final Object this$chargeType = this.getChargeType();
        final Object other$chargeType = other.getChargeType();
        if (this$chargeType == null ? other$chargeType != null : !this$chargeType.equals(other$chargeType))
            return false;
        final Object this$chargeTypeStr = this.getChargeTypeStr();
        final Object other$chargeTypeStr = other.getChargeTypeStr();
        if (this$chargeTypeStr == null ? other$chargeTypeStr != null : !this$chargeTypeStr.equals(other$chargeTypeStr))
            return false;
        final Object this$chargeUnit = this.getChargeUnit();
        final Object other$chargeUnit = other.getChargeUnit();
        if (this$chargeUnit == null ? other$chargeUnit != null : !this$chargeUnit.equals(other$chargeUnit))
            return false;
        final Object this$chargeUnitStr = this.getChargeUnitStr();
        final Object other$chargeUnitStr = other.getChargeUnitStr();
        if (this$chargeUnitStr == null ? other$chargeUnitStr != null : !this$chargeUnitStr.equals(other$chargeUnitStr))
            return false;
        return true;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain ClassUnKexiaoDto, which
     * keeps equals symmetric across the hierarchy.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ClassUnKexiaoDto;
    }

    /**
     * Mixes the inherited hash with the same fields equals reads, in the same order, using 59 as
     * multiplier and 43 for null, so equal rows hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $classId = this.getClassId();
        result = result * PRIME + ($classId == null ? 43 : $classId.hashCode());
        final Object $className = this.getClassName();
        result = result * PRIME + ($className == null ? 43 : $className.hashCode());
        final Object $isDel = this.getIsDel();
        result = result * PRIME + ($isDel == null ? 43 : $isDel.hashCode());
        final Object $courseType = this.getCourseType();
        result = result * PRIME + ($courseType == null ? 43 : $courseType.hashCode());
        final Object $courseTypeStr = this.getCourseTypeStr();
        result = result * PRIME + ($courseTypeStr == null ? 43 : $courseTypeStr.hashCode());
        final Object $chargeType = this.getChargeType();
        result = result * PRIME + ($chargeType == null ? 43 : $chargeType.hashCode());
        final Object $chargeTypeStr = this.getChargeTypeStr();
        result = result * PRIME + ($chargeTypeStr == null ? 43 : $chargeTypeStr.hashCode());
        final Object $chargeUnit = this.getChargeUnit();
        result = result * PRIME + ($chargeUnit == null ? 43 : $chargeUnit.hashCode());
        final Object $chargeUnitStr = this.getChargeUnitStr();
        result = result * PRIME + ($chargeUnitStr == null ? 43 : $chargeUnitStr.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the inherited text first, then each class field, with the *Str values taken from
        // the derived getters.
        return "ClassUnKexiaoDto(super=" + super.toString() + ", classId=" + this.getClassId() + ", className=" + this.getClassName() + ", isDel=" + this.getIsDel() + ", courseType=" + this.getCourseType() + ", courseTypeStr=" + this.getCourseTypeStr() + ", chargeType=" + this.getChargeType() + ", chargeTypeStr=" + this.getChargeTypeStr() + ", chargeUnit=" + this.getChargeUnit() + ", chargeUnitStr=" + this.getChargeUnitStr() + ")";
    }
}
