package com.ixtavan.tianxiao.dal.advisory.po;

import lombok.Data;

/**
 * Counts of an org's call records by handling state (row of OrgCallRecorderDao.queryOrgCallRecordCount).
 */
@Data
public class OrgCallRecordCount {

    private Integer answered;

    private Integer notAnswered;

    private Integer needCallBack;

    private Integer complete;
}
