/*
 * Maps a wx_template_config row of the yunying catalog, pairing an org with a template code and an
 * Integer status. Lombok @Data generates getters, setters and value equality.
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
 * Whether an org sends a WeChat template message kind.
 */
@Data
@Entity
@Table(name = "wx_template_config", catalog = "yunying")
public class WxTemplateConfig {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    /**
     * Refers to the template by its String code, not by WxTemplate's numeric id.
     */
    @Column(name = "template_code")
    private String templateCode;

    @Column(name = "status")
    private Integer status;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
