/*
 * Maps one row of yunying.org_info and adds two derived reads: the name to display and whether the
 * audit passed. Neither is a mapped column, and both take their values from the fields of the same
 * row.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.dal.org.constant.AuditStatus;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;

/**
 * Base data of an org (campus): names, area, contact, qualification documents and their audit.
 */
@Data
@Entity
@Table(name = "org_info", catalog = "yunying")
public class OrgInfo {
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    /**
     * orgId is separate from the generated id; the other entities link to the org through orgId.
     */
    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "name")
    private String name;

    /**
     * The field is shortName, but the columns are shortname, createtime and updatetime, without
     * underscores, unlike most tables here.
     */
    @Column(name = "shortname")
    private String shortName;

    @Column(name = "org_type")
    private Integer orgType;

    @Column(name = "area_id")
    private Long areaId;

    @Column(name = "contacts")
    private String contacts;

    @Column(name = "extension")
    private String extension;

    /**
     * These are Doubles, while OrgBranchs keeps its coordinates as strings.
     */
    @Column(name = "latitude")
    private Double latitude;

    @Column(name = "longitude")
    private Double longitude;

    @Column(name = "id_card_type")
    private Integer idCardType;

    @Column(name = "id_card")
    private String idCard;

    /**
     * The three storage ids are Integers and sit next to the document numbers they go with: id
     * card, business licence and school licence.
     */
    @Column(name = "id_card_storage_id")
    private Integer idCardStorageId;

    @Column(name = "biz_license")
    private String bizLicense;

    @Column(name = "biz_license_storage_id")
    private Integer bizLicenseStorageId;

    @Column(name = "sch_license_type")
    private Integer schLicenseType;

    @Column(name = "sch_license")
    private String schLicense;

    @Column(name = "sch_license_storage_id")
    private Integer schLicenseStorageId;

    /**
     * auditStatus is read by isPassAudit. rejectReason and rejectReasonOther hold the reasons
     * behind a rejection.
     */
    @Column(name = "audit_status")
    private Integer auditStatus;

    @Column(name = "reject_reason")
    private String rejectReason;

    @Column(name = "reject_reason_other")
    private String rejectReasonOther;

    @Column(name = "sign_status")
    private Integer signStatus;

    @Column(name = "marketing_status")
    private Integer marketingStatus;

    @Column(name = "teacher_signin")
    private Integer teacherSignin;

    @Column(name = "createtime")
    private Date createTime;

    @Column(name = "updatetime")
    private Date updateTime;

    /** The name to show: the short name, else the full name. */
    public String getShowName() {
        // StringUtils.isNotBlank is false for null, empty and whitespace-only text, so a shortName
        // of "  " falls back to name. If both are blank, the result is name, which may be null.
        return StringUtils.isNotBlank(shortName) ? shortName : name;
    }

    /** Whether the org's qualification audit has passed. */
    public boolean isPassAudit() {
        // A null auditStatus gives false before the comparison runs. Otherwise the result is true
        // only when the value equals AuditStatus.PASS.getValue().
        return auditStatus != null && auditStatus == AuditStatus.PASS.getValue();
    }
}
