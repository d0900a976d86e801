/*
 * Maps one row of yunying.org_config, which holds one keyed setting of an org. The entity names no
 * data source bean, unlike the tts entities.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * An on/off setting of an org by key, with where it was last set from.
 */
@Data
@Entity
@Table(name = "org_config", catalog = "yunying")
public class OrgConfig {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * The key and orgId together pick the setting; nothing in this class stops two rows from
     * sharing them.
     */
    @Column(name = "config_key")
    private String configKey;

    /**
     * An Integer, so an unread or unset status is null rather than off.
     */
    @Column(name = "config_status")
    private Integer configStatus;

    @Column(name = "from_where")
    private String fromWhere;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
