/*
 * Converts clues between the stored TxConsultUser record and the dto the screens use, and lets the
 * dto serve as a message sender. Writing goes through convertToConsultUser, which turns epoch
 * milliseconds into Dates via toDate and serializes the address detail to JSON. Reading goes
 * through fill, which turns Dates back via toMillis and parses that JSON. fill is protected and
 * sets only the fields declared here, so convertToDto and
 * ConsulterRequestDto.convertToRequestParam share it and leave any subclass fields untouched.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto;

import com.ixtavan.tianxiao.biz.consult.user.dto.request.ConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.ConsulterResponseDto;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.roster.constant.IntentionLevel;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.util.json.JacksonUtil;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * A clue (consult user) as the clue screens send and show it: times in epoch milliseconds, the address detail as an
 * object. As a message sender (MsgUser) it stands for the clue: its user id is the clue's id.
 */
@Data
public class ConsulterDto implements MsgUser {

    private Long consulterId;
    private Long orgId;
    private Long userNumber;
    private Long studentId;
    private String name;
    private String studentName;
    private String nickName;
    private String mobile;
    private String weixin;
    private String weixinOpenId;
    private String weixinAppId;
    private String weixinNickName;
    private String portrait;
    private String school;
    private String degreeClass;
    private Integer sex;
    private Long birthday;
    private Integer relatives;
    private String parentName;
    private String parentMobile;
    private String qq;
    private String mail;
    private String address;
    private TXAddressBookDto addressDetail;
    private Long areaId;
    private String longitude;
    private String latitude;
    private Integer consultSource;
    private Integer consultStatus;
    /**
     * A new dto starts at intention level LEVEL_2; only an explicit setIntensionLevel(null) leaves
     * it empty, which getIntentLevel then reports as 0.
     */
    private Integer intensionLevel = IntentionLevel.LEVEL_2.getValue();
    private Integer isConsulter;
    private Integer isInvalid;
    private String reasonForInvalid;
    private Long cascadeId;
    private Integer campusOrgId;
    private Long nextRemindTime;
    private Long lastRemindTime;
    private Long finallyHoldTime;
    private Long createTime;
    private Integer consulterType;

    /** The clue's id: message senders are looked up as clues. */
    @Override
    public Long getUserId() {
        return consulterId;
    }

    @Override
    public Long getNumber() {
        return userNumber;
    }

    @Override
    public UserRoleEnum getRole() {
        return UserRoleEnum.STUDENT;
    }

    @Override
    public MsgUserRole getMsgUserRole() {
        // When Flag.getBoolean reads isConsulter as true the sender is a CLUE, otherwise it is a
        // CONSULT.
        return Flag.getBoolean(isConsulter) ? MsgUserRole.CLUE : MsgUserRole.CONSULT;
    }

    @Override
    public int getIntentLevel() {
        // The interface returns a primitive int, so a null level is mapped to 0 here instead of
        // being unboxed, which would throw a NullPointerException.
        return intensionLevel == null ? 0 : intensionLevel;
    }

    /**
     * A new clue record from the request: the request's fields, no owner (the caller sets it), not deleted, valid.
     */
    public static TxConsultUser convertToConsultUser(ConsulterRequestDto dto) {
        Date now = new Date();
        TxConsultUser user = new TxConsultUser();
        user.setOrgId(dto.getOrgId());
        user.setUserId(0L);
        user.setUserNumber(dto.getUserNumber());
        user.setStudentId(dto.getStudentId() == null ? 0L : dto.getStudentId());
        // The student name wins when it has non-whitespace text; for example name "A" with
        // studentName " " stores "A".
        user.setName(StringUtils.isNotBlank(dto.getStudentName()) ? dto.getStudentName() : dto.getName());
        user.setNickName(dto.getNickName());
        user.setMobile(dto.getMobile());
        user.setWeixin(dto.getWeixin());
        user.setWeixinOpenId(dto.getWeixinOpenId());
        user.setWeixinAppId(dto.getWeixinAppId());
        user.setWeixinNickName(dto.getWeixinNickName());
        user.setPortrait(dto.getPortrait());
        user.setSchool(dto.getSchool());
        user.setDegreeClass(dto.getDegreeClass());
        user.setSex(dto.getSex());
        // toDate turns null, 0 or a negative value into a null date, so a birthday of 0 ms is
        // stored as no birthday.
        user.setBirthday(toDate(dto.getBirthday()));
        user.setRelatives(dto.getRelatives());
        user.setParentName(dto.getParentName());
        user.setParentMobile(dto.getParentMobile());
        user.setQq(dto.getQq());
        user.setMail(dto.getMail());
        // With no address detail, the flat address and coordinates are taken as sent; otherwise
        // the detail supplies all three and the request's own address, latitude and longitude are
        // ignored.
        if (dto.getAddressDetail() == null) {
            user.setAddress(dto.getAddress());
            user.setLatitude(dto.getLatitude());
            user.setLongitude(dto.getLongitude());
        } else {
            TXAddressBookDto detail = dto.getAddressDetail();
            // The detail is kept as JSON so that fill can parse it back into a TXAddressBookDto.
            user.setAddressDetail(JacksonUtil.obj2Str(detail));
            // The flat address joins the detail's name and unit with one space, e.g. name "Block
            // A" and unit "Room 3" give "Block A Room 3".
            user.setAddress(detail.getName() + " " + detail.getUnit());
            user.setLatitude(detail.getLatitude());
            user.setLongitude(detail.getLongitude());
        }
        user.setAreaId(dto.getAreaId());
        user.setConsultSource(dto.getConsultSource());
        // A missing status and a missing isConsulter flag get stored defaults (0 and the false
        // flag) instead of null.
        user.setConsultStatus(dto.getConsultStatus() == null ? 0 : dto.getConsultStatus());
        user.setIntensionLevel(dto.getIntensionLevel());
        user.setIsConsulter(dto.getIsConsulter() == null ? Flag.FALSE.getInt() : dto.getIsConsulter());
        // The new record is always valid: the request's isInvalid and reasonForInvalid are not
        // read.
        user.setIsInvalid(Flag.FALSE.getInt());
        user.setCampusOrgId(dto.getCampusOrgId());
        user.setKefuId(0L);
        user.setNextRemindTime(toDate(dto.getNextRemindTime()));
        user.setDelStatus(DeleteStatus.NORMAL.getValue());
        // One timestamp serves both fields, so a new record's create and update times are equal.
        user.setCreateTime(now);
        user.setUpdateTime(now);
        return user;
    }

    /**
     * The clue record as a response dto (dates as epoch milliseconds, the address detail parsed back).
     */
    public static ConsulterResponseDto convertToDto(TxConsultUser user) {
        ConsulterResponseDto dto = new ConsulterResponseDto();
        // fill sets only the ConsulterDto fields; the response's own fields such as tags,
        // comments, campus and owner stay null here.
        fill(dto, user);
        return dto;
    }

    /** Copies the record's fields onto the dto. */
    protected static void fill(ConsulterDto dto, TxConsultUser user) {
        dto.setConsulterId(user.getId());
        dto.setOrgId(user.getOrgId());
        dto.setUserNumber(user.getUserNumber());
        dto.setStudentId(user.getStudentId());
        dto.setName(user.getName());
        // The record has a single name, so it fills both name and studentName; on the way back
        // convertToConsultUser picks studentName first, so the name survives a round trip.
        dto.setStudentName(user.getName());
        dto.setNickName(user.getNickName());
        dto.setMobile(user.getMobile());
        dto.setWeixin(user.getWeixin());
        dto.setWeixinOpenId(user.getWeixinOpenId());
        dto.setWeixinAppId(user.getWeixinAppId());
        dto.setWeixinNickName(user.getWeixinNickName());
        dto.setPortrait(user.getPortrait());
        dto.setSchool(user.getSchool());
        dto.setDegreeClass(user.getDegreeClass());
        dto.setSex(user.getSex());
        dto.setBirthday(toMillis(user.getBirthday()));
        dto.setRelatives(user.getRelatives());
        dto.setParentName(user.getParentName());
        dto.setParentMobile(user.getParentMobile());
        dto.setQq(user.getQq());
        dto.setMail(user.getMail());
        dto.setAddress(user.getAddress());
        // A blank stored detail leaves addressDetail null, and JSON that fails to parse also
        // yields null instead of failing the conversion; the flat address above is set either way.
        if (StringUtils.isNotBlank(user.getAddressDetail())) {
            try {
                dto.setAddressDetail(JacksonUtil.str2Obj(user.getAddressDetail(), TXAddressBookDto.class));
            } catch (Exception e) {
                dto.setAddressDetail(null);
            }
        }
        dto.setAreaId(user.getAreaId());
        dto.setLongitude(user.getLongitude());
        dto.setLatitude(user.getLatitude());
        dto.setConsultSource(user.getConsultSource());
        dto.setConsultStatus(user.getConsultStatus());
        dto.setIntensionLevel(user.getIntensionLevel());
        dto.setIsConsulter(user.getIsConsulter());
        dto.setIsInvalid(user.getIsInvalid());
        dto.setReasonForInvalid(user.getReasonForInvalid());
        dto.setCascadeId(user.getCascadeId());
        dto.setCampusOrgId(user.getCampusOrgId());
        dto.setNextRemindTime(toMillis(user.getNextRemindTime()));
        dto.setLastRemindTime(toMillis(user.getLastRemindTime()));
        dto.setFinallyHoldTime(toMillis(user.getFinallyHoldTime()));
        dto.setCreateTime(toMillis(user.getCreateTime()));
    }

    /**
     * Used only when writing: null, zero and negative millis all mean no date.
     */
    private static Date toDate(Long millis) {
        return millis != null && millis > 0 ? new Date(millis) : null;
    }

    /**
     * The inverse of toDate; a positive time round-trips exactly, e.g. 1000 ms gives a Date whose
     * getTime() is 1000.
     */
    private static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }
}
