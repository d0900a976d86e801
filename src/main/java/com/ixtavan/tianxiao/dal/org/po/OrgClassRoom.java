/*
 * Maps one row of tts.org_class_room for the ttsDataSource bean named in @Entity. An org's room
 * belongs to a branch, and the recycle fields record when a room was moved out of use.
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
 * A classroom of an org.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_class_room", catalog = "tts")
public class OrgClassRoom {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * A Long, while OrgBranchs.id is an Integer, so matching a room to its branch needs a type
     * conversion.
     */
    @Column(name = "branch_id")
    private Long branchId;

    @Column(name = "room_name")
    private String roomName;

    @Column(name = "room_size")
    private Integer roomSize;

    /**
     * A primitive boolean, so it is false on a new object and can never be null, unlike the
     * Integer status fields. Lombok names its getter isDelStatus.
     */
    @Column(name = "del_status")
    private boolean delStatus;

    @Column(name = "recycle_status")
    private Integer recycleStatus;

    @Column(name = "recycle_time")
    private Date recycleTime;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
