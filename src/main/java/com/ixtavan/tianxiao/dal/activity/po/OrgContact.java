/*
 * Maps a contact row of yunying.tx_org_contact for the sqlbuilder DAO support: an org's contact
 * name and mobile, with the time the row was created.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_org_contact", catalog = "yunying")
public class OrgContact {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "name")
    private String name;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "create_time")
    private Date createTime;
}
