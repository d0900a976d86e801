/*
 * Holds one student entry in a logged-in user's student list; convertToDto fills identity, name,
 * phone, cover and gender from a StudentBaseInfoDto, and callers set the other fields later.
 */
package com.ixtavan.tianxiao.points.sal.dto;

import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.points.common.model.StudentBaseInfoDto;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Data
public class LoginUserStudentListDto {

    private Long doorgodUserId;
    private long studentId;
    private String studentName;
    private String mobile;
    private String displayMobile;
    private String cover;
    private Long lastUpdateTime;
    /**
     * Starts at zero, so an entry shows zero points until a caller sets a total.
     */
    private int totalPoints = NumberUtils.INTEGER_ZERO;
    private PointsStudentRecord lastRecord;
    private int gender;

    public static LoginUserStudentListDto convertToDto(StudentBaseInfoDto source) {
        LoginUserStudentListDto target = new LoginUserStudentListDto();
        target.setStudentId(source.getId());
        target.setStudentName(source.getName());
        //保存手机号带*的
        if (StringUtils.isNotBlank(source.getDisplayMobile()) && source.getDisplayMobile().contains("*")) {
            // The display number is used only when it is non-blank and contains an asterisk, so a
            // masked number is stored in preference to the raw one; displayMobile itself stays
            // unset.
            target.setMobile(source.getDisplayMobile());
        } else {
            target.setMobile(source.getMobile());
        }
        target.setCover(source.getCover());
        target.setGender(source.getGender());
        return target;
    }
}
