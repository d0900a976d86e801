/*
 * Maps one row of yunying.org_branchs to an object through the sqlbuilder annotations; Lombok
 * @Data adds getters, setters, equals, hashCode and toString. The id is generated on insert, and
 * orgId links the branch to its org.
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
 * A branch (address point) of an org.
 */
@Data
@Entity
@Table(name = "org_branchs", catalog = "yunying")
public class OrgBranchs {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * An Integer, the same type as OrgInfo.orgId, so the two compare directly.
     */
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "branch_name")
    private String branchName;

    @Column(name = "province")
    private String province;

    @Column(name = "county")
    private String county;

    @Column(name = "district")
    private String district;

    @Column(name = "address")
    private String address;

    /**
     * Latitude and longitude are strings here but Double in OrgInfo, so code that compares the two
     * must parse these values first.
     */
    @Column(name = "latitude")
    private String latitude;

    @Column(name = "longitude")
    private String longitude;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
