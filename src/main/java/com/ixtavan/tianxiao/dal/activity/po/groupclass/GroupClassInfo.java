/*
 * Maps yunying.tx_activity_group_class rows onto a Lombok @Data bean made of a generated id, an
 * activityId and a name.
 */
package com.ixtavan.tianxiao.dal.activity.po.groupclass;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_group_class", catalog = "yunying")
public class GroupClassInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * activityId is a plain column, so several names can share one activity unless the table
     * forbids it.
     */
    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "name")
    private String name;
}
