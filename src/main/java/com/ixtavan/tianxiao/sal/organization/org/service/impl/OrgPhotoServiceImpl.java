package com.ixtavan.tianxiao.sal.organization.org.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.OrgImgType;
import com.ixtavan.tianxiao.dal.org.dao.OrgPhotoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgPhoto;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.sal.organization.index.dto.OrgPhotoDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgPhotoService;
import com.ixtavan.tianxiao.util.storage.StorageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The pictures of the orgs by category; a picture points at an org_storage file.
 */
@Service
public class OrgPhotoServiceImpl implements OrgPhotoService {

    @Autowired
    private OrgPhotoDao orgPhotoDao;
    @Autowired
    private OrgStorageDao orgStorageDao;

    /** The URL of the org's first picture of the category, else the category's default picture. */
    @Override
    public String getPhotoUrlByOrgIdAndCategory(Long orgId, OrgImgType category) {
        List<OrgPhoto> photos = orgPhotoDao.getByOrgIdAndCategory(orgId.intValue(), category.getValue());
        String url = photos.isEmpty() ? null : url(photos.get(0));
        return url == null ? category.getDefaultUrl() : url;
    }

    /** The org's first picture of the category (id, storageId, url), empty when it has none. */
    @Override
    public Map<String, Object> getPhotoByOrgIdAndCategory(Long orgId, OrgImgType category) {
        Map<String, Object> map = new HashMap<>();
        List<OrgPhoto> photos = orgPhotoDao.getByOrgIdAndCategory(orgId.intValue(), category.getValue());
        if (!photos.isEmpty()) {
            map.put("id", photos.get(0).getId());
            map.put("storageId", photos.get(0).getOrgStorageId());
            map.put("url", url(photos.get(0)));
        }
        return map;
    }

    /** Sets the file (storage id photoId) of the org's picture of the category; returns the picture's id. */
    @Override
    public int saveOrUpdateOrgPhoto(Long orgId, OrgImgType category, int photoId) {
        Date now = new Date();
        List<OrgPhoto> photos = orgPhotoDao.getByOrgIdAndCategory(orgId.intValue(), category.getValue());
        OrgPhoto photo = photos.isEmpty() ? new OrgPhoto() : photos.get(0);
        if (photo.getId() == null) {
            photo.setOrgId(orgId.intValue());
            photo.setCategory(category.getValue());
            photo.setCreateTime(now);
        }
        photo.setOrgStorageId(photoId);
        photo.setUpdateTime(now);
        orgPhotoDao.saveOrUpdate(photo);
        return photo.getId();
    }

    @Override
    public List<OrgPhotoDto> listAllPhotoByType(Long orgId, OrgImgType category) {
        List<OrgPhotoDto> list = new ArrayList<>();
        for (OrgPhoto photo : orgPhotoDao.getByOrgIdAndCategory(orgId.intValue(), category.getValue())) {
            OrgPhotoDto dto = new OrgPhotoDto();
            dto.setId(photo.getId());
            dto.setCategory(photo.getCategory());
            dto.setStorageId(photo.getOrgStorageId());
            dto.setUrl(url(photo));
            list.add(dto);
        }
        return list;
    }

    /** The URL of the picture's file, or null when it has none. */
    private String url(OrgPhoto photo) {
        OrgStorage storage = photo.getOrgStorageId() == null ? null : orgStorageDao.getById(photo.getOrgStorageId().intValue());
        return storage == null ? null
                : StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
    }

    /** Deletes the pictures of the comma-separated ids. */
    @Override
    public void batchDeleteByIds(String ids) {
        List<Integer> list = new ArrayList<>();
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ',')) {
            if (StringUtils.isNotBlank(id)) {
                list.add(Integer.valueOf(id.trim()));
            }
        }
        if (!list.isEmpty()) {
            orgPhotoDao.delByIds(list);
        }
    }
}
