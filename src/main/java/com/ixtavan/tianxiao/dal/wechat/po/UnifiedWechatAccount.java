/*
 * Maps one row of the org_unified_wechat_account table in the yunying catalog, with a factory for
 * new rows and two null-safe checks. newInstance builds a row that is not yet initialised and not
 * deleted. isMaster and isInitOver read masterOrgId and initStatus and treat a null value as
 * false.
 */
package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A campus that shares its master's official account; the master's own row has masterOrgId 0.
 */
@Data
@Entity
@Table(name = "org_unified_wechat_account", catalog = "yunying")
public class UnifiedWechatAccount {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "org_number")
    private Long orgNumber;

    /**
     * 0 marks the master's own row; any other value, or null, makes isMaster false.
     */
    @Column(name = "master_org_id")
    private Integer masterOrgId;

    @Column(name = "init_status")
    private Integer initStatus;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;


    /** initStatus once the master's account was set up for its campuses. */
    public static final int IS_INIT_OVER = 1;

    /**
     * Builds an unsaved row: id stays null for the generated key, and createTime equals
     * updateTime. The arguments are stored as given, unchecked, so pass masterOrgId 0 for the
     * master's own row.
     */
    public static UnifiedWechatAccount newInstance(Long orgId, Long orgNumber, Integer masterOrgId) {
        UnifiedWechatAccount account = new UnifiedWechatAccount();
        Date now = new Date();
        account.setOrgId(orgId);
        account.setOrgNumber(orgNumber);
        account.setMasterOrgId(masterOrgId);
        // A new row starts at 0, not IS_INIT_OVER, so isInitOver is false until initStatus is set
        // to 1.
        account.setInitStatus(0);
        account.setDelStatus(DeleteStatus.NORMAL.getValue());
        account.setCreateTime(now);
        account.setUpdateTime(now);
        return account;
    }

    /** The master's own row. */
    public boolean isMaster() {
        // The null check comes first because unboxing null would throw. Example: masterOrgId 0
        // gives true; 57 or null gives false.
        return masterOrgId != null && masterOrgId == 0;
    }

    public boolean isInitOver() {
        // True only when initStatus is exactly 1; 0, null or any other value gives false.
        return initStatus != null && initStatus == IS_INIT_OVER;
    }
}
