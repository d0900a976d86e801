/*
 * Declares storage and lookup of an org's cloud media sources. An upload starts by requesting an
 * upload URL, returned as a map, and can be resumed by source id. The stored record is then
 * patched through narrow update methods, some matched by the row id and some by the cloud-side id.
 */
package com.ixtavan.tianxiao.sal.wx.api;

import com.ixtavan.tianxiao.dal.org.dto.WxCloudSourceDto;
import com.ixtavan.tianxiao.dal.org.po.WxCloudSource;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WxCloudSourceService {
    public void create(WxCloudSource wxCloudSource);

    public Map<String, Object> createVideoSourceUploadUrl(Long orgId, Integer sourceType, String sourceName, String contentType, String remark) ;

    public Map<String, Object> getResumeVideoSourceUploadUrl(Long orgId, Long sourceId);

    public boolean updateById(WxCloudSource wxCloudSource);

    public boolean updateForbidden(Long orgId, Long sourceId, Integer forbidden);

    public boolean updateVisible(Long orgId, Long sourceId, Integer visible);

    public boolean deleteById(Long orgId, Long sourceId);

    public boolean updateStatusAndSize(WxCloudSource wxCloudSource);

    public boolean updateStatusAndSizeByCloudId(WxCloudSource wxCloudSource);

    public boolean updateCloudInfoByCloudId(WxCloudSource wxCloudSource);

    public boolean updateCustomInfo(WxCloudSource wxCloudSource);

    /**
     * Matches on the cloud-side id within the Integer txOrgId, not the Long org id that the other
     * lookups take.
     */
    public WxCloudSource getByCloudId(Integer txOrgId, Long cloudId);

    WxCloudSource getById(Long orgId, Long id) ;

    public Map<Long, WxCloudSource> getMapByIds(Long orgId, Collection<Long> ids);

    public List<WxCloudSource> listByDtoCondition(WxCloudSourceDto wxCloudSourceDto, PageDto pageDto);

    public String getVideoSign(Long orgId, Long sourceId);

    public Long getOrgTotalSize(Long orgId);
}
