/*
 * Maps one row of yunying.org_photo: one categorised picture of an org. The file itself is
 * referred to through orgStorageId.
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
 * A picture of an org (logo, environment ...), by category, pointing at an org_storage file.
 */
@Data
@Entity
@Table(name = "org_photo", catalog = "yunying")
public class OrgPhoto {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    /**
     * An Integer code, so null is possible; this class gives no meaning to its values.
     */
    @Column(name = "category")
    private Integer category;

    /**
     * An Integer, the same type as the storage id fields in OrgInfo.
     */
    @Column(name = "org_storage_id")
    private Integer orgStorageId;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
