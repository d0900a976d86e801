package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import java.util.Date;

/**
 * Marks that an org has logged in to the app; one row per org, keyed by the org id.
 */
@Data
@Entity
@Table(name = "org_app_login", catalog = "yunying")
public class OrgAppLogin {
    @Id
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "create_time")
    private Date createTime;
}
