/*
 * Describes one clue row for list display. Most fields carry FieldProp metadata for label,
 * visibility, query key and sorting. Raw values such as sex, consultSource, cascadeId,
 * consultStatus, intensionLevel, birthday and relatives are left unannotated. Each is paired with
 * an annotated String companion shown in the list. That companion's queryProp usually points back
 * at the raw field's name.
 */
package com.ixtavan.tianxiao.display.dto.response.crm;

import com.ixtavan.tianxiao.display.dto.annotation.FieldProp;

import java.util.Date;

import lombok.Data;

@Data
public class DefaultClueField {

    /**
     * Uses showStatus 2, while every other annotated field uses 0 or 1. It has no queryProp and no
     * sort flag.
     */
    @FieldProp(name = "id", showName = "id", showStatus = 2)
    private Long id;

    /**
     * Only name and mobile set lock = true.
     */
    @FieldProp(name = "name", showName = "姓名", showStatus = 0, queryProp = "name", lock = true, sort = true)
    private String name;

    @FieldProp(name = "mobile", showName = "手机号", showStatus = 0, queryProp = "mobile", lock = true, sort = true)
    private String mobile;

    /**
     * Not annotated, so it gets no column of its own. sexStr displays it, and its queryProp "sex"
     * routes queries to this raw value.
     */
    private int sex;

    @FieldProp(name = "sexStr", showName = "性别", showStatus = 0, queryProp = "sex", sort = true)
    private String sexStr;

    private int consultSource;

    @FieldProp(name = "consultSourceStr", showName = "来源", showStatus = 0, queryProp = "consultSource", sort = true)
    private String consultSourceStr;

    private long cascadeId;

    /**
     * No queryProp or sort, so queries and ordering cannot target the adviser column.
     */
    @FieldProp(name = "cascadeIdStr", showName = "课程顾问", showStatus = 0)
    private String cascadeIdStr;

    private int consultStatus;

    @FieldProp(name = "consultStatusStr", showName = "跟进状态", showStatus = 0, queryProp = "consultStatus", sort = true)
    private String consultStatusStr;

    /**
     * Defaults to level 1 with the matching label "中" in intensionLevelStr. The two must be
     * changed together to stay consistent.
     */
    private int intensionLevel = 1;

    @FieldProp(name = "intensionLevelStr", showName = "意向级别", showStatus = 0, queryProp = "intensionLevel", sort = true)
    private String intensionLevelStr = "中";

    private Date birthday;

    @FieldProp(name = "birthdayStr", showName = "生日", showStatus = 1, queryProp = "birthday", sort = true)
    private String birthdayStr;

    private Integer relatives;

    @FieldProp(name = "relativesStr", showName = "亲属关系", showStatus = 1, queryProp = "relatives", sort = true)
    private String relativesStr;

    @FieldProp(name = "parentName", showName = "家长姓名", showStatus = 1, queryProp = "parentName", sort = true)
    private String parentName;

    @FieldProp(name = "parentMobile", showName = "家长手机号", showStatus = 1, queryProp = "parentMobile", sort = true)
    private String parentMobile;

    @FieldProp(name = "school", showName = "公立学校", showStatus = 1, queryProp = "school", sort = true)
    private String school;

    @FieldProp(name = "degreeClass", showName = "年级", showStatus = 1, queryProp = "degreeClass", sort = true)
    private String degreeClass;

    @FieldProp(name = "address", showName = "详细地址", showStatus = 1, queryProp = "address", sort = true)
    private String address;

    @FieldProp(name = "qq", showName = "QQ", showStatus = 1, queryProp = "qq", sort = true)
    private String qq;

    @FieldProp(name = "mail", showName = "邮箱", showStatus = 1, queryProp = "mail", sort = true)
    private String mail;

    /**
     * Like cascadeIdStr, it sets neither queryProp nor sort.
     */
    @FieldProp(name = "tagsStr", showName = "标签", showStatus = 1)
    private String tagsStr;
}
