/*
 * Entity mapped to table org_tts_sync_timestamp in catalog yunying through the ttsDataSource bean,
 * holding a sync time and sync id per type under a generated integer key.
 */
package com.ixtavan.tianxiao.dal.signup.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity(name = "org_tts_sync_timestamp", dataSourceBeanName = "ttsDataSource")
@Table(catalog = "yunying")
public class OrgSignupSyncInfo {
    @Id
    @GeneratedValue
    private Integer id;

    /**
     * Declared as Number, so its getter returns Number; queries filter on this property name.
     */
    @Column(name = "sync_type")
    private Number syncType;

    @Column(name = "sync_time")
    private Date syncTime;

    @Column(name = "sync_id")
    private Long syncId;
}
