/*
 * Declares one paged lookup of all video responses for an org.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgVideoResponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface OrgVideoService {
    List<OrgVideoResponse> loadOrgAllVideo(Integer orgId, PageDto pd);
}
