/*
 * Holds one clue record for display. Raw values such as codes, ids and dates sit in unannotated
 * fields, and each has a String companion annotated with @FieldProp that gives the column's shown
 * name and, through queryProp, the raw field it filters or sorts on. Lombok's @Data generates the
 * accessors, equals, hashCode and toString, so renaming a field also renames those methods.
 */
package com.ixtavan.tianxiao.sal.display.dto.response.crm;

import com.ixtavan.tianxiao.sal.display.dto.annotation.FieldProp;

import lombok.Data;

import java.util.Date;

@Data
public class DefaultClueField {
    /**
     * Unlike every other column, id has no queryProp and uses showStatus 2.
     */
    @FieldProp(name = "id", showName = "id", showStatus = 2)
    private Long id;
    
    @FieldProp(name = "name", showName = "姓名", queryProp = "name", showStatus = 0, lock = true, sort = true)
    private String name;
    
    /**
     * This field is primitive, so an unset sex reads as 0 rather than null; the same holds for
     * consultSource, cascadeId and consultStatus.
     */
    private int sex;
    
    @FieldProp(name = "sexStr", showName = "性别", queryProp = "sex", showStatus = 0, lock = true, sort = true)
    private String sexStr;
    
    @FieldProp(name = "mobile", showName = "手机号", queryProp = "mobile", showStatus = 0, lock = true, sort = true)
    private String mobile;
    
    private int consultSource;
    
    @FieldProp(name = "consultSourceStr", showName = "来源", queryProp = "consultSource", showStatus = 0, sort = true)
    private String consultSourceStr;
    
    private long cascadeId;
    
    /**
     * This column declares no queryProp or sort, so unlike its neighbours it names no raw field to
     * query on.
     */
    @FieldProp(name = "cascadeIdStr", showName = "课程顾问", showStatus = 0)
    private String cascadeIdStr;
    
    private int consultStatus;
    
    @FieldProp(name = "consultStatusStr", showName = "跟进状态", queryProp = "consultStatus", showStatus = 0, sort = true)
    private String consultStatusStr;
    
    /**
     * Both defaults are set together, so a new instance holds level 1 and the text 中 before any
     * conversion fills them.
     */
    private int intensionLevel = 1;
    
    @FieldProp(name = "intensionLevelStr", showName = "意向级别", queryProp = "intensionLevel", showStatus = 0, sort = true)
    private String intensionLevelStr = "中";
    
    private Date birthday;
    
    @FieldProp(name = "birthdayStr", showName = "生日", queryProp = "birthday", showStatus = 1, sort = true)
    private String birthdayStr;
    
    private Date createTime;
    
    @FieldProp(name = "createTimeStr", showName = "创建时间", queryProp = "createTime", showStatus = 1, sort = true)
    private String createTimeStr;
    
    private Date lastRemindTime;
    
    @FieldProp(name = "lastRemindTimeStr", showName = "最后跟进时间", queryProp = "lastRemindTime", showStatus = 1, sort = true)
    private String lastRemindTimeStr;
    
    /**
     * This is a wrapper type, so unlike the int codes above it can be null.
     */
    private Integer relatives;
    
    @FieldProp(name = "relativesStr", showName = "亲属关系", queryProp = "relatives", showStatus = 1, sort = true)
    private String relativesStr;
    
    @FieldProp(name = "parentName", showName = "家长姓名", queryProp = "parentName", showStatus = 1, sort = true)
    private String parentName;
    
    @FieldProp(name = "parentMobile", showName = "家长手机号", queryProp = "parentMobile", showStatus = 1, sort = true)
    private String parentMobile;
    
    @FieldProp(name = "school", showName = "公立学校", queryProp = "school", showStatus = 1, sort = true)
    private String school;
    
    @FieldProp(name = "degreeClass", showName = "年级", queryProp = "degreeClass", showStatus = 1, sort = true)
    private String degreeClass;
    
    @FieldProp(name = "address", showName = "详细地址", queryProp = "address", showStatus = 1, sort = true)
    private String address;
    
    @FieldProp(name = "qq", showName = "QQ", queryProp = "qq", showStatus = 1, sort = true)
    private String qq;
    
    @FieldProp(name = "mail", showName = "邮箱", queryProp = "mail", showStatus = 1, sort = true)
    private String mail;
    
    /**
     * Tags have no raw companion field and no queryProp; only this String is held.
     */
    @FieldProp(name = "tagsStr", showName = "标签", showStatus = 1)
    private String tagsStr;

}
