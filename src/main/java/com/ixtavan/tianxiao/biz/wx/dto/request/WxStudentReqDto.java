package com.ixtavan.tianxiao.biz.wx.dto.request;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.util.Date;

import lombok.Data;

/**
 * A student's own base-info change on the online school.
 */
@Data
public class WxStudentReqDto {
    private Long id;
    private String name;
    private String nickName;
    private Integer gender;
    private Date birthday;
    private String school;
    private String mail;
    private String address;

    /**
     * Writes the base info onto the loaded student; the rest of the student stays as it was.
     */
    public void dtoToPo(OrgStudent po) {
        po.setName(name);
        po.setNickName(nickName);
        po.setGender(gender);
        po.setBirthday(birthday);
        po.setSchool(school);
        po.setMail(mail);
        po.setAddress(address);
        po.setUpdateTime(new Date());
    }
}
