/*
 * Maps one row of tts.org_course_room, which links a course to a room. The hand-written
 * isDefault() gives a null-safe answer on top of the Lombok accessors.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A classroom usable by a course; isDefault marks the course's default room.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_room", catalog = "tts")
public class OrgCourseRoom {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * Refers to OrgClassRoom.id; both are Long.
     */
    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "is_default")
    private Boolean isDefault;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * Lombok makes getIsDefault and setIsDefault for the Boolean field, so this method sits beside
     * them. It returns false for both false and null: a null isDefault gives
     * Boolean.TRUE.equals(null), which is false.
     */
    public boolean isDefault() {
        return Boolean.TRUE.equals(isDefault);
    }

}
