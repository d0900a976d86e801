/*
 * Declares two lookups returning AdvisoryInfoDto lists: one filtered by organization, start time
 * and numeric type, one by advisory ids.
 */
package com.ixtavan.tianxiao.dal.advisory.service;

import com.ixtavan.tianxiao.dal.dto.response.AdvisoryInfoDto;

import java.util.Date;
import java.util.List;

public interface AdvisoryService {

    public List<AdvisoryInfoDto> getAdvisoryInfos(Long orgId, Date startTime,  int type);

    public List<AdvisoryInfoDto> getAdvisoryInfos(List<Long> advisoryIds);

}
