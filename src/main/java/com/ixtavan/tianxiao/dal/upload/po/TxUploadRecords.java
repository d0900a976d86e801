/*
 * Maps one row of yunying.tx_upload_records to a Lombok @Data bean with no logic of its own. Its
 * id is an Integer, while orgId and the ids of the other mapped rows here are Long.
 */
package com.ixtavan.tianxiao.dal.upload.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An import (upload) task of an org: file, type, status (0 running, 1 done) and the row counts.
 */
@Data
@Entity
@Table(name = "tx_upload_records", catalog = "yunying")
public class TxUploadRecords {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "upload_type")
    private Integer uploadType;

    @Column(name = "status")
    private Integer status;

    /**
     * The four counts are separate columns; nothing here checks that the success, fail and repeat
     * counts add up to the total.
     */
    @Column(name = "total_count")
    private Integer totalCount;

    @Column(name = "success_count")
    private Integer successCount;

    @Column(name = "fail_count")
    private Integer failCount;

    @Column(name = "repeat_count")
    private Integer repeatCount;

    @Column(name = "error_file_url")
    private String errorFileUrl;

    /**
     * The upload DAO's time filters compare against this field.
     */
    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
