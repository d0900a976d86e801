/*
 * Maps one row of cdb.org_course. The same type holds both a course and a class: the is_course and
 * is_class flags tell them apart, and parentId leads from a class to its course. Lombok @Data
 * writes the accessors from the field names, so getters follow the Java names and not the columns
 * (getIsDel for isdel).
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.sql.Blob;
import java.util.Date;

/**
 * A course or class of an org (cdb.org_course): a course (is_course) holds classes (is_class, parent_id = the course).
 */
@Data
@Entity
@Table(name = "org_course", catalog = "cdb")
public class OrgCourse {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * The org is keyed here by its number (orgNumber), while the tts entities key it by orgId, so
     * the two cannot be joined on the same value without a lookup.
     */
    @Column(name = "org_number")
    private Long orgNumber;

    @Column(name = "number")
    private Long number;

    @Column(name = "name")
    private String name;

    @Column(name = "price")
    private Double price;

    @Column(name = "freq")
    private Integer freq;

    @Column(name = "max_student")
    private Integer maxStudent;

    @Column(name = "cover")
    private Long cover;

    /**
     * A java.sql.Blob and not a String, so reading the text needs the Blob API (getBytes or
     * getBinaryStream) and a charset chosen by the caller.
     */
    @Column(name = "introduction")
    private Blob introduction;

    @Column(name = "course_type")
    private Integer courseType;

    @Column(name = "charge_type")
    private Integer chargeType;

    @Column(name = "charge_unit")
    private Integer chargeUnit;

    /**
     * Integer flags, so null is possible, and a check written as == 1 must handle null before it
     * unboxes the value.
     */
    @Column(name = "is_course")
    private Integer isCourse;

    @Column(name = "is_class")
    private Integer isClass;

    @Column(name = "parent_id")
    private Long parentId;

    @Column(name = "cascade_id")
    private Integer cascadeId;

    @Column(name = "color")
    private String color;

    /**
     * The field isDel maps to the column isdel, and its accessors are getIsDel and setIsDel.
     */
    @Column(name = "isdel")
    private Integer isDel;

    @Column(name = "status")
    private Integer status;

    @Column(name = "verify_status")
    private Integer verifyStatus;

    @Column(name = "is_finish")
    private Integer isFinish;

    @Column(name = "finish_status")
    private Integer finishStatus;

    @Column(name = "full_status")
    private Integer fullStatus;

    @Column(name = "arrange_lesson")
    private Integer arrangeLesson;

    @Column(name = "begin_time")
    private Date beginTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "address")
    private String address;

    @Column(name = "offline_poi")
    private String offlinePoi;

    @Column(name = "lesson_way")
    private Integer lessonWay;

    @Column(name = "lesson_summary")
    private String lessonSummary;

    @Column(name = "subject_id")
    private Integer subjectId;

    @Column(name = "branch_id")
    private Long branchId;

    @Column(name = "clsfy_id")
    private Long clsfyId;

    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "layout_id")
    private Long layoutId;

    /**
     * kexiaoCascadeId and kexiaoTime sit beside cascadeId and hold their own values; nothing in
     * the class keeps the two pairs in step.
     */
    @Column(name = "kexiao_cascade_id")
    private Integer kexiaoCascadeId;

    @Column(name = "kexiao_time")
    private Date kexiaoTime;

    @Column(name = "snapshot_name")
    private String snapshotName;

    /**
     * Only the create and update times come from the column pair shared by most entities here;
     * beginTime and endTime hold the course's own span.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
