/*
 * Declares one paged lookup of material bucket DTOs; the signature takes no org id.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.sal.organization.org.dto.OrgMaterialBucketDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface OrgMaterialBucketService {
    List<OrgMaterialBucketDto> getMaterialBuckets(PageDto pageDto);
}
