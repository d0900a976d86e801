/*
 * Response shape for a student shown during signup, with Lombok generating accessors;
 * buildByStudnet fills it from an OrgStudent record.
 */
package com.ixtavan.tianxiao.biz.dto.response;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class SignupStudentDto extends BaseDto {

    private Long studentId;
    
    private String studentName;
    
    private String studentAvatar;
    
    private String studentMobile;
    
    private Double studentBalance = 0D;
    
    /**
     * Copies only id, name and mobile: avatar stays null and balance keeps its 0 default, and a
     * null student yields an otherwise empty instance.
     */
    public static SignupStudentDto buildByStudnet(OrgStudent orgStudent) {
        if(orgStudent == null) {
            return new SignupStudentDto();
        }
        SignupStudentDto data = new SignupStudentDto();
        data.setStudentId(orgStudent.getId());
        data.setStudentName(orgStudent.getName());
        data.setStudentMobile(orgStudent.getMobile());
        return data;
    }
}
