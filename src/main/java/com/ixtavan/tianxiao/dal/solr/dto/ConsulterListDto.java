/*
 * Holds one consulter list row as plain fields; Lombok @Data generates getters, setters, equals,
 * hashCode and toString from every field, so adding or removing a field changes equality and
 * printed output.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import java.util.Date;

import lombok.Data;

/**
 * 从solr搜搜出来的结果
 * 
 */
@Data
public class ConsulterListDto {

    private Long id;
    private String name;
    private String mobile;
    private Long studentId;
    private String portrait;
    private String initial;
    private String wenxinOpenId;
    private Integer timeRemaining;
    private Integer isInvalid;
    private Integer cascadeId;
    private Integer consulterType;
    private Date createTime;

    private Integer sex;
    private Date nextRemindTime;
    /**
     * Starts at 1 rather than null, so an object whose setter is never called still reports status
     * 1.
     */
    private Integer consultStatus = 1;
    private Integer consultSource;
    private Integer intensionLevel = 0;
    private Integer relatives;
    private String parentName;
    private String parentMobile;
    private String school;
    private Date birthday;
    private String degreeClass;
    private String address;
    private String qq;
    private String mail;
    /**
     * Starts at 0 rather than null, like intensionLevel.
     */
    private Integer allowToPull = 0;
    private Date lastRemindTime;
    private Date lastFollowTime;
    private Date updateTime;

}
