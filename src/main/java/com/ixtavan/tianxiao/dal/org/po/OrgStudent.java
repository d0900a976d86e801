/*
 * Maps one row of yunying.org_students, carrying the student's contact, parent, address, location,
 * follow-up, status and timestamp columns. On top of the Lombok accessors it derives a display
 * name and a contact mobile by falling through blank columns. toSolrMap flattens a fixed subset of
 * columns into string pairs keyed by column name, and the private put helper drops null values on
 * the way.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import com.ixtavan.tianxiao.util.date.DateUtil;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A student of an org (yunying.org_students); soft-deleted through delStatus.
 */
@Data
@Entity
@Table(name = "org_students", catalog = "yunying")
public class OrgStudent {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * The Java field is name but the column is student_name, and toSolrMap writes it under the
     * column name.
     */
    @Column(name = "student_name")
    private String name;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "pinyin")
    private String pinyin;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "show_mobile")
    private String showMobile;

    @Column(name = "parent_name")
    private String parentName;

    @Column(name = "parent_mobile")
    private String parentMobile;

    @Column(name = "relationship")
    private Integer relationship;

    @Column(name = "weixin")
    private String weixin;

    /**
     * avatar is a numeric Long rather than text, and toSolrMap sends it as its decimal string.
     */
    @Column(name = "avatar")
    private Long avatar;

    @Column(name = "gender")
    private Integer gender;

    @Column(name = "birthday")
    private Date birthday;

    @Column(name = "school")
    private String school;

    @Column(name = "degree_class")
    private String degreeClass;

    @Column(name = "roll_number")
    private String rollNumber;

    @Column(name = "qq")
    private String qq;

    @Column(name = "mail")
    private String mail;

    @Column(name = "address")
    private String address;

    /** The structured address as JSON (a TXAddressBookDto). */
    @Column(name = "address_detail")
    private String addressDetail;

    @Column(name = "area_id")
    private Long areaId;

    @Column(name = "latitude")
    private Double latitude;

    @Column(name = "longitude")
    private Double longitude;

    @Column(name = "father_occupation")
    private String fatherOccupation;

    @Column(name = "mather_occupation")
    private String matherOccupation;

    @Column(name = "remark")
    private String remark;

    @Column(name = "branch_id")
    private Long branchId;

    @Column(name = "source")
    private Integer source;

    @Column(name = "origin")
    private Integer origin;

    @Column(name = "advisory_status")
    private Integer advisoryStatus;

    @Column(name = "lesson_status")
    private Integer lessonStatus;

    @Column(name = "enable_status")
    private Integer enableStatus;

    @Column(name = "add_cascade_id")
    private Integer addCascadeId;

    @Column(name = "next_remind_time")
    private Date nextRemindTime;

    @Column(name = "last_remind_time")
    private Date lastRemindTime;

    @Column(name = "last_follow_time")
    private Date lastFollowTime;

    /** Password hash for the student's WeChat login. */
    @Column(name = "pwd")
    private String pwd;

    @Column(name = "custom_search_value")
    private String customSearchValue;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** The name to show: name, else nick name, else mobile. */
    public String getNotEmptyName() {
        // isNotBlank treats null, empty and whitespace-only as missing, so a name of "  " falls
        // through to nickName. The final mobile is returned unchecked and may itself be null or
        // blank.
        if (StringUtils.isNotBlank(name)) {
            return name;
        }
        if (StringUtils.isNotBlank(nickName)) {
            return nickName;
        }
        return mobile;
    }

    /** The mobile to reach the student at: the own mobile, else the parent's. */
    public String getStudentMobile() {
        // The same blank test applies here: a mobile of " " yields parentMobile, which is not
        // checked and may be null.
        return StringUtils.isNotBlank(mobile) ? mobile : parentMobile;
    }

    /** The row as the student index reads it: column names to text values (dates as yyyy-MM-dd HH:mm:ss). */
    public Map<String, String> toSolrMap() {
        // Exactly 13 columns are exported, so a field the index should see must be added here as
        // well. A new HashMap is built on every call.
        Map<String, String> map = new HashMap<>();
        put(map, "id", id);
        put(map, "user_id", userId);
        put(map, "org_id", orgId);
        put(map, "student_name", name);
        put(map, "mobile", mobile);
        put(map, "weixin", weixin);
        put(map, "lesson_status", lessonStatus);
        put(map, "gender", gender);
        put(map, "del_status", delStatus);
        put(map, "avatar", avatar);
        // The three dates go through DateUtil.getAllDayStr before put, so a date reaches the map
        // only if that call returns non-null text.
        put(map, "create_time", DateUtil.getAllDayStr(createTime));
        put(map, "update_time", DateUtil.getAllDayStr(updateTime));
        put(map, "next_remind_time", DateUtil.getAllDayStr(nextRemindTime));
        return map;
    }

    private static void put(Map<String, String> map, String key, Object value) {
        // A null value leaves the key absent instead of mapping it to the text "null", so readers
        // must treat a missing key as null. An Integer 1 becomes "1".
        if (value != null) {
            map.put(key, value.toString());
        }
    }
}
