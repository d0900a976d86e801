/*
 * Request parameters for a class-level un-kexiao list, on top of the inherited paging fields.
 * Callers run validate, which checks scale and then the ids that scale needs;
 * isEmptyConditionQuery reports whether any filter was set.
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
public class ClassUnKexiaoListParam extends UnKexiaoListParam {

    private Long orgId;

    private Long studentUserId;

    // 班级或学员 关键词搜索
    private String keyword;

    private Integer courseType;

    private Integer chargeType;

    private Integer chargeUnit;

    // 班级或学员维度
    private Integer scale;

    /**
     * Throws IllegalArgumentException when StatisticsScaleEnum.validate rejects scale; a valid
     * scale matching neither ORG nor STUDENT skips the id checks.
     */
    public void validate() {
        Preconditions.checkArgument(StatisticsScaleEnum.validate(scale), "统计范围类型无效");
        if (scale == StatisticsScaleEnum.ORG.getCode()) {
            orgClassValidate();
        } else if (scale == StatisticsScaleEnum.STUDENT.getCode()) {
            studentClassValidate();
        }
    }

    private void orgClassValidate() {
        Preconditions.checkArgument(orgId != null, "校区id为空");
    }

    /**
     * STUDENT scale needs studentUserId as well as orgId.
     */
    private void studentClassValidate() {
        Preconditions.checkArgument(orgId != null, "校区id为空");
        Preconditions.checkArgument(studentUserId != null, "学员id为空");
    }

    /**
     * Returns false as soon as any one filter is set; a keyword of only spaces counts as blank.
     */
    public boolean isEmptyConditionQuery() {
        if (StringUtils.isNotBlank(keyword) || courseType != null || chargeType != null || chargeUnit != null) {
            return false;
        }
        return true;
    }


}
