/*
 * Describes one student row as a Lombok bean whose annotated fields carry FieldProp column
 * metadata: a shown name, a status code, and sometimes a query property and sort flag. Raw values
 * such as codes, ids and dates sit in unannotated fields beside the annotated String fields that
 * hold their display text, so both must be filled for a row to be complete.
 */
package com.ixtavan.tianxiao.sal.display.dto.response.crm;

import com.ixtavan.tianxiao.sal.display.dto.annotation.FieldProp;

import lombok.Data;

import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString, so adding a field also changes
 * equality and the string form.
 */
@Data
public class DefaultStudentField {

    /**
     * The only field with showStatus 2, and it has neither a queryProp nor a sort flag.
     */
    @FieldProp(showName = "id", showStatus = 2, name = "id")
    private Long id;

    /**
     * Name and mobile are the only fields marked lock = true.
     */
    @FieldProp(showName = "姓名", name = "name", showStatus = 0, queryProp = "name", lock = true, sort = true)
    private String name;

    @FieldProp(showName = "手机号", name = "mobile", showStatus = 0, queryProp = "mobile", lock = true, sort = true)
    private String mobile;

    /**
     * The raw gender code has no annotation; genderStr is the annotated column, and its queryProp
     * of "gender" points back to this raw property rather than to the String.
     */
    private int gender;
    @FieldProp(showName = "性别", name = "genderStr", showStatus = 0, queryProp = "gender", sort = true)
    private String genderStr;

    private int source;
    @FieldProp(showName = "来源", name = "sourceStr", showStatus = 0, queryProp = "consultSource", sort = true)
    private String sourceStr;

    /**
     * Has no annotated partner whose queryProp refers to it; addCascadeIdStr has no queryProp at
     * all.
     */
    private long addCascadeId;

    @FieldProp(showName = "课程顾问", name = "addCascadeIdStr", showStatus = 0)
    private String addCascadeIdStr;

    @FieldProp(showName = "班主任", name = "cascadeIdStr", showStatus = 0)
    private String cascadeIdStr;

    /**
     * The lesson, tuition and cascade columns from here to remainTuition have no queryProp or sort
     * flag.
     */
    @FieldProp(showName = "是否排课", name = "hasLesson", showStatus = 0)
    private String hasLesson;

    @FieldProp(showName = "已上课次/总课次", name = "lessonNum", showStatus = 0)
    private String lessonNum;

    @FieldProp(showName = "已上课时/总课时", name = "lessonTime", showStatus = 0)
    private String lessonTime;

    @FieldProp(showName = "剩余学费", name = "remainTuition", showStatus = 0)
    private String remainTuition;

    /**
     * The raw date feeds birthdayStr, whose queryProp is "birthday".
     */
    private Date birthday;

    @FieldProp(showName = "生日", name = "birthdayStr", showStatus = 1, queryProp = "birthday", sort = true)
    private String birthdayStr;

    private Integer relationship;

    @FieldProp(showName = "亲属关系", name = "relationshipStr", showStatus = 1, queryProp = "relationship", sort = true)
    private String relationshipStr;

    @FieldProp(showName = "家长姓名", name = "parentName", showStatus = 1, queryProp = "parentName", sort = true)
    private String parentName;

    @FieldProp(showName = "家长手机号", name = "parentMobile", showStatus = 1, queryProp = "parentMobile", sort = true)
    private String parentMobile;

    @FieldProp(showName = "公立学校", name = "school", showStatus = 1, queryProp = "school", sort = true)
    private String school;

    @FieldProp(showName = "年级", name = "degreeClass", showStatus = 1, queryProp = "degreeClass", sort = true)
    private String degreeClass;

    @FieldProp(showName = "详细地址", name = "address", showStatus = 1, queryProp = "address", sort = true)
    private String address;

    @FieldProp(showName = "QQ", name = "qq", showStatus = 1, queryProp = "qq", sort = true)
    private String qq;

    @FieldProp(showName = "邮箱", name = "mail", showStatus = 1, queryProp = "mail", sort = true)
    private String mail;

    @FieldProp(showName = "标签", name = "tagsStr", showStatus = 1)
    private String tagsStr;

    /**
     * Like birthday and lastRemindTime, this Date is paired with a String column whose queryProp
     * names the Date field.
     */
    private Date createTime;

    @FieldProp(showName = "创建时间", name = "createTimeStr", showStatus = 1, queryProp = "createTime", sort = true)
    private String createTimeStr;

    private Date lastRemindTime;

    @FieldProp(showName = "最后跟进时间", name = "lastRemindTimeStr", showStatus = 1, queryProp = "lastRemindTime", sort = true)
    private String lastRemindTimeStr;

}
