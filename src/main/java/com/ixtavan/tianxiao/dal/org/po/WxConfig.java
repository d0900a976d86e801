/*
 * Maps a wx_config row in the yunying catalog: a single text key and a text value for the org
 * given by orgId. Lombok @Data supplies getters and setters.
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
 * A setting (key and value) of an org's micro-school.
 */
@Data
@Entity
@Table(name = "wx_config", catalog = "yunying")
public class WxConfig {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "config_key")
    private String configKey;

    /**
     * Stored as a String whatever it represents; callers convert it themselves.
     */
    @Column(name = "config_value")
    private String configValue;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
