/*
 * Declares reads, saves and deletes of org photos, filtered by org id and an OrgImgType category.
 */
package com.ixtavan.tianxiao.sal.organization.org.service;

import com.ixtavan.tianxiao.dal.org.constant.OrgImgType;
import com.ixtavan.tianxiao.sal.organization.index.dto.OrgPhotoDto;

import java.util.List;
import java.util.Map;

public interface OrgPhotoService {
    String getPhotoUrlByOrgIdAndCategory(Long orgId, OrgImgType category);

    /**
     * Returns an untyped String-to-Object map, so callers cast each value.
     */
    Map<String, Object> getPhotoByOrgIdAndCategory(Long orgId, OrgImgType category);

    int saveOrUpdateOrgPhoto(Long orgId, OrgImgType category, int photoId);
    
    List<OrgPhotoDto> listAllPhotoByType(Long orgId, OrgImgType category);

    /**
     * Ids arrive in one String rather than a collection.
     */
    void batchDeleteByIds(String ids);
}
