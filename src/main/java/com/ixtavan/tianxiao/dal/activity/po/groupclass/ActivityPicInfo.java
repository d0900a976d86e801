/*
 * Maps yunying.tx_activity_pic rows onto a Lombok @Data bean, each linking one picture url to an
 * activityId.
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
@Table(name = "tx_activity_pic", catalog = "yunying")
public class ActivityPicInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * activityId is a plain column without any uniqueness mark in this mapping, so one activity
     * can own several picture rows.
     */
    @Column(name = "activity_id")
    private Long activityId;

    @Column(name = "url")
    private String url;
}
