/*
 * Maps one row of tx_application_auth_config in the yunying catalog, linking an application type
 * to a function module by function id, module code and module name. Lombok's @Data generates the
 * accessors, equals and hashCode.
 */
package com.ixtavan.tianxiao.dal.pcAuthority.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * Which function modules an application type may use.
 */
@Data
@Entity
@Table(name = "tx_application_auth_config", catalog = "yunying")
public class ApplicationAuthConfig {

    /**
     * Marked as a generated value, so the key comes from the database rather than from the caller.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "function_id")
    private Long functionId;

    @Column(name = "application_type")
    private Integer applicationType;

    @Column(name = "module_code")
    private String moduleCode;

    @Column(name = "module_name")
    private String moduleName;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
