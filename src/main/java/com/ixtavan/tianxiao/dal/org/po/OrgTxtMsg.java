package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * A text of an org by type (e.g. 3301 the org's brief, 3101 the greeting to new WeChat followers), with its audit status.
 */
@Data
@Entity
@Table(name = "org_txt_msg", catalog = "yunying")
public class OrgTxtMsg {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "type")
    private Integer type;

    @Column(name = "value")
    private String value;

    @Column(name = "auditstatus")
    private Integer auditstatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
