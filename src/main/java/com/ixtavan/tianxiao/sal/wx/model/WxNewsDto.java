package com.ixtavan.tianxiao.sal.wx.model;

import com.ixtavan.tianxiao.constant.PublishStatus;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.po.WxCategory;
import com.ixtavan.tianxiao.dal.org.po.WxNews;

import java.util.Date;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A news item with its rich content (the detail and the save form).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WxNewsDto extends WxNewsBaseDto {

    private String richContent;

    /**
     * Writes the form into the po of the org: the operator is the saving cascade account (0: the org itself); a new
     * po gets its creation time, and publishing a not yet published item stamps its publish time.
     */
    public void toPo(WxNews po, Integer cascadeId, Long orgId) {
        Date now = new Date();
        po.setOrgId(orgId);
        po.setCategoryId(getCategoryId());
        po.setTitle(getTitle());
        po.setCoverId(getCoverId());
        po.setRichContent(richContent);
        po.setOperatorId(cascadeId == null ? 0 : cascadeId);
        if (getStatus() != null) {
            po.setStatus(getStatus());
        } else if (po.getStatus() == null) {
            po.setStatus(PublishStatus.UN_PUBLISH.getCode());
        }
        if (po.getStatus() == PublishStatus.PUBLISH.getCode() && po.getPublishTime() == null) {
            po.setPublishTime(now);
        }
        if (po.getIsDel() == null) {
            po.setIsDel(DeleteStatus.NORMAL.getValue());
        }
        if (po.getCreateTime() == null) {
            po.setCreateTime(now);
        }
        po.setUpdateTime(now);
    }

    /**
     * The dto of the po, with names from the maps (category by id, cover URL by storage id, operator by cascade
     * id); a null map or a missing entry leaves that name empty.
     */
    public static WxNewsDto getFromPo(WxNews po, Map<Long, WxCategory> categoryMap, Map<Long, String> coverMap,
            Map<Integer, String> operatorMap) {
        WxNewsDto dto = new WxNewsDto();
        dto.setId(po.getId());
        dto.setTitle(po.getTitle());
        dto.setCategoryId(po.getCategoryId());
        if (categoryMap != null && categoryMap.containsKey(po.getCategoryId())) {
            dto.setCategoryName(categoryMap.get(po.getCategoryId()).getName());
        }
        dto.setCoverId(po.getCoverId());
        if (coverMap != null) {
            dto.setCoverUrl(coverMap.get(po.getCoverId()));
        }
        dto.setStatus(po.getStatus());
        dto.setPublishTime(po.getPublishTime());
        dto.setOperatorId(po.getOperatorId());
        if (operatorMap != null) {
            dto.setOperatorName(operatorMap.get(po.getOperatorId()));
        }
        dto.setCreateTime(po.getCreateTime());
        dto.setUpdateTime(po.getUpdateTime());
        dto.setRichContent(po.getRichContent());
        return dto;
    }
}
