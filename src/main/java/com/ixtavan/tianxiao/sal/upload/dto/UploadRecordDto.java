/*
 * Carries one upload record out to callers as a flat value. transfer copies each shown field of a
 * TxUploadRecords row and adds the org name that the caller passes in.
 */
package com.ixtavan.tianxiao.sal.upload.dto;

import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;

import java.util.Date;

import lombok.Data;

/**
 * One past upload task of an org, with the org's short name.
 */
@Data
public class UploadRecordDto {

    /**
     * Filled from the record's id, so it is the record's key under another name.
     */
    private Integer taskId;
    private Long orgId;
    private String orgName;
    private String fileName;
    private Integer uploadType;
    private Integer status;
    private Integer totalCount;
    private Integer successCount;
    private Integer failCount;
    private Integer repeatCount;
    private String errorFileUrl;
    private Date createTime;

    /**
     * Copies field by field with no checks. A null record throws NullPointerException, a null
     * orgName stays null, and null counts or times pass through unchanged.
     */
    public static UploadRecordDto transfer(TxUploadRecords record, String orgName) {
        UploadRecordDto dto = new UploadRecordDto();
        dto.setTaskId(record.getId());
        dto.setOrgId(record.getOrgId());
        dto.setOrgName(orgName);
        dto.setFileName(record.getFileName());
        dto.setUploadType(record.getUploadType());
        dto.setStatus(record.getStatus());
        dto.setTotalCount(record.getTotalCount());
        dto.setSuccessCount(record.getSuccessCount());
        dto.setFailCount(record.getFailCount());
        dto.setRepeatCount(record.getRepeatCount());
        dto.setErrorFileUrl(record.getErrorFileUrl());
        dto.setCreateTime(record.getCreateTime());
        return dto;
    }
}
