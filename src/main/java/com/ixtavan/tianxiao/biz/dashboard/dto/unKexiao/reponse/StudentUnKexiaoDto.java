/*
 * Builds per-student rows for the statistics response, the student counterpart of the class rows.
 * from merges one student record with its statistics, listFrom does that for each user id, and sum
 * totals a list of rows. Unlike the class version, the student fields are set before the
 * statistics are copied in by property name. StudentStatisticsDto extends this type and reuses its
 * fields, equality and hashing.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.reponse;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;

public class StudentUnKexiaoDto extends UnKexiaoStatisticsDto {
    private Long studentUserId;
    private String studentName;
    /**
     * Holds the student's delStatus as read by from.
     */
    private Integer isDel;

    /**
     * A delStatus of 1 appends a marker to the name, so a student named Lin becomes Lin(已删除),
     * while isDel keeps the raw status. A null orgStudent leaves the three student fields null,
     * and a null statisticsDto is replaced by zero values.
     */
    public static StudentUnKexiaoDto from(OrgStudent orgStudent, UnKexiaoStatisticsDto statisticsDto) {
        StudentUnKexiaoDto studentDto = new StudentUnKexiaoDto();
        if (orgStudent != null) {
            studentDto.setStudentUserId(orgStudent.getUserId());
            String name = orgStudent.getName();
            if (orgStudent.getDelStatus() == 1) {
                name = name + "(已删除)";
            }
            studentDto.setStudentName(name);
            studentDto.setIsDel(orgStudent.getDelStatus());
        }
        if (statisticsDto == null) {
            statisticsDto = UnKexiaoStatisticsDto.createWithZeroValue();
        }
        // Runs after the student fields are set, so any same-named readable property of
        // statisticsDto would overwrite them. copyProperties only writes target properties for
        // which the source has a matching getter.
        BeanUtils.copyProperties(statisticsDto, studentDto);

        return studentDto;
    }

    /**
     * Both maps are keyed by user id. The output follows the order of userIds, repeats included,
     * and an id missing from a map still produces a row from the null lookup. A null map throws
     * NullPointerException with the parameter name, and a null or empty id list returns the
     * immutable Collections.emptyList().
     */
    public static List<StudentUnKexiaoDto> listFrom(List<Long> userIds, @NonNull Map<Long, OrgStudent> OrgStudentMap,
                                                    @NonNull Map<Long, UnKexiaoStatisticsDto> statisticsDtoMap) {
        if (OrgStudentMap == null) {
            throw new NullPointerException("OrgStudentMap");
        }
        if (statisticsDtoMap == null) {
            throw new NullPointerException("statisticsDtoMap");
        }
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        List<StudentUnKexiaoDto> result = Lists.newArrayList();
        for (Long userId : userIds) {
            StudentUnKexiaoDto studentDto = from(OrgStudentMap.get(userId), statisticsDtoMap.get(userId));
            result.add(studentDto);
        }
        return result;
    }

    /**
     * Same folding as the class version: start from zero, add each row, and call transferUnit once
     * at the end. The result is a base statistics object without student fields, and a null list
     * throws NullPointerException.
     */
    public static UnKexiaoStatisticsDto sum(List<StudentUnKexiaoDto> dtoList) {
        UnKexiaoStatisticsDto sumDto = UnKexiaoStatisticsDto.createWithZeroValue();
        for (StudentUnKexiaoDto dto : dtoList) {
            sumDto.add(dto);
        }
        sumDto.transferUnit();
        return sumDto;
    }

    public Long getStudentUserId() {
        return studentUserId;
    }

    public String getStudentName() {
        return studentName;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setStudentUserId(Long studentUserId) {
        this.studentUserId = studentUserId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }


    public StudentUnKexiaoDto() {
    }

    /**
     * Compares the inherited statistics through super.equals, then user id, name and isDel, with
     * null matching only null. Checking canEqual on the other side keeps comparisons with
     * subclasses symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof StudentUnKexiaoDto)) return false;
        final StudentUnKexiaoDto other = (StudentUnKexiaoDto) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$studentUserId = this.getStudentUserId();
        final Object other$studentUserId = other.getStudentUserId();
        if (this$studentUserId == null ? other$studentUserId != null : !this$studentUserId.equals(other$studentUserId))
            return false;
        final Object this$studentName = this.getStudentName();
        final Object other$studentName = other.getStudentName();
        if (this$studentName == null ? other$studentName != null : !this$studentName.equals(other$studentName))
            return false;
        final Object this$isDel = this.getIsDel();
        final Object other$isDel = other.getIsDel();
        if (this$isDel == null ? other$isDel != null : !this$isDel.equals(other$isDel)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof StudentUnKexiaoDto;
    }

    /**
     * Hashes the same fields as equals in the same order, using 59 as multiplier and 43 for null.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        final Object $studentUserId = this.getStudentUserId();
        result = result * PRIME + ($studentUserId == null ? 43 : $studentUserId.hashCode());
        final Object $studentName = this.getStudentName();
        result = result * PRIME + ($studentName == null ? 43 : $studentName.hashCode());
        final Object $isDel = this.getIsDel();
        result = result * PRIME + ($isDel == null ? 43 : $isDel.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "StudentUnKexiaoDto(super=" + super.toString() + ", studentUserId=" + this.getStudentUserId() + ", studentName=" + this.getStudentName() + ", isDel=" + this.getIsDel() + ")";
    }
}
