/*
 * Maps one row of yunying.tx_vzhibo_lesson through the sqlbuilder annotations with Lombok @Data
 * accessors.
 */
package com.ixtavan.tianxiao.dal.vzhibo.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A micro-live lesson.
 */
@Data
@Entity
@Table(name = "tx_vzhibo_lesson", catalog = "yunying")
public class TxVZhiBoLesson {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "org_number")
    private Integer orgNumber;

    @Column(name = "room_id")
    private Integer roomId;

    /**
     * ownerId with ownerType names the owner; listOthers counts a lesson as another's when either
     * differs.
     */
    @Column(name = "owner_id")
    private Integer ownerId;

    @Column(name = "owner_type")
    private Integer ownerType;

    @Column(name = "name")
    private String name;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "storage_id")
    private Long storageId;

    @Column(name = "description")
    private String description;

    @Column(name = "password")
    private String password;

    /**
     * Matched exactly by listBuilder when a hidden filter is given.
     */
    @Column(name = "hidden")
    private Integer hidden;

    /**
     * A TxVZhiBoLessonStatusEnums code: DELETED rows are left out of the list reads, and
     * syncLessonStatus moves LIVE ones.
     */
    @Column(name = "status")
    private Integer status;

    /**
     * syncLessonStatus compares this with its time argument.
     */
    @Column(name = "start_time")
    private Date startTime;

    /**
     * The time getLessonTotal counts by.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
