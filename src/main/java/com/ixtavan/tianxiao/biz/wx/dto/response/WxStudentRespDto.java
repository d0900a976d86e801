package com.ixtavan.tianxiao.biz.wx.dto.response;

import com.ixtavan.tianxiao.dal.org.po.OrgStudent;

import java.util.Date;
import java.util.Map;

import lombok.Data;

/**
 * A student's profile on the online school.
 */
@Data
public class WxStudentRespDto {
    private Long id;
    private String name;
    private String nickName;
    private String mobile;
    private Integer gender;
    private Date birthday;
    private String school;
    private String mail;
    private String address;
    private Long avatar;
    private String avatarUrl;

    /**
     * Copies the student's profile; the avatar URL comes from the map (student id to URL), when it has one.
     */
    public void poToDto(OrgStudent po, Map<Long, String> avatarMap) {
        id = po.getId();
        name = po.getName();
        nickName = po.getNickName();
        mobile = po.getMobile();
        gender = po.getGender();
        birthday = po.getBirthday();
        school = po.getSchool();
        mail = po.getMail();
        address = po.getAddress();
        avatar = po.getAvatar();
        if (avatarMap != null) {
            avatarUrl = avatarMap.get(po.getId());
        }
    }
}
