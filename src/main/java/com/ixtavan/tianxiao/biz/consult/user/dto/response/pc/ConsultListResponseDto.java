package com.ixtavan.tianxiao.biz.consult.user.dto.response.pc;

import com.ixtavan.tianxiao.biz.consult.enums.GenderStatus;
import com.ixtavan.tianxiao.constant.Relatives;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;

import java.util.Date;

import lombok.Data;

/**
 * A clue on the PC screens: a row of the clue list, the form that adds or edits a clue, and a row of the clue
 * import sheet (the *Str properties hold the texts of the sheet's cells). Times in epoch milliseconds; cascadeId is
 * the owner (-1 the public pool).
 */
@Data
public class ConsultListResponseDto {

    private Long id;
    private String name;
    private String mobile;
    private Integer sex;
    private String sexStr;
    private Integer consultStatus;
    private String consultStatusStr;
    private Integer consultSource;
    private String consultSourceStr;
    private Integer intensionLevel;
    private String intensionLevelStr;
    private long cascadeId;
    private String cascadeIdStr;
    private String tagsStr;
    private Integer relatives;
    private String relativesStr;
    private String parentName;
    private String parentMobile;
    private Long birthday;
    private Date birthdayStr;
    private String school;
    private String degreeClass;
    private String address;
    private String qq;
    private String mail;
    private Long areaId;
    private String province;
    private String city;
    private String county;
    private Double latitude;
    private Double longitude;
    private Long nextRemindTime;
    private Date nextRemindTimeStr;

    /** A list row from a clue of the search index, with the label of its source. */
    public static ConsultListResponseDto convertToDto(ConsulterListDto user, String consultSourceStr) {
        ConsultListResponseDto dto = new ConsultListResponseDto();
        dto.setId(user.getId());
        dto.setName(user.getName());
        dto.setMobile(user.getMobile());
        dto.setSex(user.getSex());
        dto.setSexStr(GenderStatus.getGenderStr(user.getSex()));
        dto.setConsultStatus(user.getConsultStatus());
        dto.setConsultStatusStr(ConsultUserStatus.getLabel(user.getConsultStatus()));
        dto.setConsultSource(user.getConsultSource());
        dto.setConsultSourceStr(consultSourceStr);
        dto.setIntensionLevel(user.getIntensionLevel());
        dto.setIntensionLevelStr(IntentionLevel.getLabel(user.getIntensionLevel()));
        if (user.getCascadeId() != null) {
            dto.setCascadeId(user.getCascadeId());
        }
        dto.setRelatives(user.getRelatives());
        dto.setRelativesStr(Relatives.getLabel(user.getRelatives()));
        dto.setParentName(user.getParentName());
        dto.setParentMobile(user.getParentMobile());
        if (user.getBirthday() != null) {
            dto.setBirthday(user.getBirthday().getTime());
            dto.setBirthdayStr(user.getBirthday());
        }
        dto.setSchool(user.getSchool());
        dto.setDegreeClass(user.getDegreeClass());
        dto.setAddress(user.getAddress());
        dto.setQq(user.getQq());
        dto.setMail(user.getMail());
        if (user.getNextRemindTime() != null) {
            dto.setNextRemindTime(user.getNextRemindTime().getTime());
            dto.setNextRemindTimeStr(user.getNextRemindTime());
        }
        return dto;
    }
}
