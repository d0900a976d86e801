/*
 * Course list entry for an app, holding a course's ids, name, price, charge settings, enrolment
 * counts and status codes. Every field has a hand-written getter and setter, so Lombok's @Data
 * here only adds equals, hashCode, toString and the no-argument constructor. The one accessor with
 * extra behaviour is setOrgCourseId, which writes both id fields, so the order in which the two id
 * setters run decides the final courseId.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import lombok.Data;

/**
 * The generated equals and hashCode cover all eighteen fields, so two entries are equal only when
 * ids, counts and status codes all match.
 */
@Data
public class AppCourseListInfoDto {

    private Long orgCourseId;/*机构课程Id*/
    private Long courseId;/*老师课程Id*/
    private String coverUrl;/*课程头像*/
    private Long orgCourseNumber;/*课程编号*/
    private String courseName;/*课程名称*/
    private String courseNamePinYin;/*课程名称拼音首字母*/
    /**
     * Boxed type, so an unset price is null rather than 0.0; unboxing it without a check throws
     * NullPointerException.
     */
    private Double price;/*课程价格*/
    /**
     * Codes are boxed Integers, so unset ones read as null rather than 0; callers must check
     * before unboxing or comparing with ==.
     */
    private Integer courseType;/*课程类型*/
    private Integer chargeType;/*收费类型*/
    private Integer chargeUnit;/*收费单位*/
    private Integer chargeMode;/*收费模式*/
    private Integer maxStudent;/*可报人数*/
    private Integer signupCount;/*已报人数*/
    private Integer freq;/*当前课节*/
    private Integer signuped;/*报名成功 计划外*/
    private Integer fullStatus;/* 是否报满 */
    private Integer fullEnrollRule;/*报满规则*/
    private Integer finishStatus;/*完结状态*/

    // Setting the org course id also sets courseId to the same value.
    public void setOrgCourseId(Long orgCourseId) {
        // A null argument leaves both ids null.
        this.orgCourseId = orgCourseId;
        // Example: setCourseId(7) then setOrgCourseId(3) leaves courseId at 3. The reverse order
        // leaves courseId at 7 and orgCourseId at 3. Callers that want distinct ids must therefore
        // call setCourseId last.
        this.courseId = orgCourseId;
    }

    public Long getOrgCourseId() {
        return orgCourseId;
    }

    /**
     * Returns whichever value was written last by setCourseId or setOrgCourseId.
     */
    public Long getCourseId() {
        return courseId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public Long getOrgCourseNumber() {
        return orgCourseNumber;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseNamePinYin() {
        return courseNamePinYin;
    }

    public Double getPrice() {
        return price;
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

    public Integer getChargeMode() {
        return chargeMode;
    }

    public Integer getMaxStudent() {
        return maxStudent;
    }

    public Integer getSignupCount() {
        return signupCount;
    }

    public Integer getFreq() {
        return freq;
    }

    public Integer getSignuped() {
        return signuped;
    }

    public Integer getFullStatus() {
        return fullStatus;
    }

    public Integer getFullEnrollRule() {
        return fullEnrollRule;
    }

    public Integer getFinishStatus() {
        return finishStatus;
    }

    /**
     * Leaves orgCourseId unchanged, so after this call the two ids can differ.
     */
    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setOrgCourseNumber(Long orgCourseNumber) {
        this.orgCourseNumber = orgCourseNumber;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseNamePinYin(String courseNamePinYin) {
        this.courseNamePinYin = courseNamePinYin;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public void setChargeUnit(Integer chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    public void setChargeMode(Integer chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void setMaxStudent(Integer maxStudent) {
        this.maxStudent = maxStudent;
    }

    public void setSignupCount(Integer signupCount) {
        this.signupCount = signupCount;
    }

    public void setFreq(Integer freq) {
        this.freq = freq;
    }

    public void setSignuped(Integer signuped) {
        this.signuped = signuped;
    }

    public void setFullStatus(Integer fullStatus) {
        this.fullStatus = fullStatus;
    }

    public void setFullEnrollRule(Integer fullEnrollRule) {
        this.fullEnrollRule = fullEnrollRule;
    }

    public void setFinishStatus(Integer finishStatus) {
        this.finishStatus = finishStatus;
    }
}
