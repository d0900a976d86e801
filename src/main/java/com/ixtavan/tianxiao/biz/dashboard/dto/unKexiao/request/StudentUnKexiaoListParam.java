/*
 * Request parameters for a student-level list. Callers run validate, which checks scale and then
 * the ids that scale requires; isEmptyConditionQuery reports whether a keyword filter was given.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.request;

import com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.constant.StatisticsScaleEnum;
import com.google.common.base.Preconditions;

import org.apache.commons.lang.StringUtils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class StudentUnKexiaoListParam extends UnKexiaoListParam {

    private Long orgId;

    // 班级id可以不传
    private Long classId;

    // 班级或学员 关键词搜索
    private String keyword;

    // 班级或学员维度
    private Integer scale;

    /**
     * Throws IllegalArgumentException when StatisticsScaleEnum.validate rejects scale; other valid
     * scales skip both id checks.
     */
    public void validate() {
        Preconditions.checkArgument(StatisticsScaleEnum.validate(scale), "统计范围类型无效");
        if (scale == StatisticsScaleEnum.ORG.getCode()) {
            orgStudentValidate();
        } else if (scale == StatisticsScaleEnum.STUDENT.getCode()) {
            classStudentValidate();
        }
    }

    public void orgStudentValidate() {
        Preconditions.checkArgument(orgId != null, "校区id为空");
    }

    /**
     * Under STUDENT scale this type requires classId, not a student id, alongside orgId.
     */
    public void classStudentValidate() {
        Preconditions.checkArgument(orgId != null, "校区id为空");
        Preconditions.checkArgument(classId != null, "班级id为空");
    }

    /**
     * Only a non-blank keyword counts as a condition, so null, an empty string or spaces give
     * true.
     */
    public boolean isEmptyConditionQuery() {
        if (StringUtils.isNotBlank(keyword)) {
            return false;
        }
        return true;
    }


}
