/*
 * Manages an organization's WeChat news articles and its single contact page: saving, soft
 * deletion, publish switching, and lookups that turn stored rows into DTOs. Each read path fetches
 * rows through WxNewsDao and then resolves three side lookups through the private cache helpers:
 * the organization's news categories, cover image URLs from storage records, and operator display
 * names. The rows and those maps are handed together to WxNewsDto.getFromPo. Writes are scoped by
 * orgId and run inside transactions that roll back on any exception, so a failing count check
 * undoes the whole batch.
 */
package com.ixtavan.tianxiao.sal.wx.impl;

import com.ixtavan.tianxiao.constant.PublishStatus;
import com.ixtavan.tianxiao.constants.CategoryType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.dao.WxCategoryDao;
import com.ixtavan.tianxiao.dal.org.dao.WxContactDao;
import com.ixtavan.tianxiao.dal.org.dao.WxNewsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.WxCategory;
import com.ixtavan.tianxiao.dal.org.po.WxContactInfo;
import com.ixtavan.tianxiao.dal.org.po.WxNews;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wx.api.WxNewsService;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsBaseDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsDto;
import com.ixtavan.tianxiao.sal.wx.model.WxNewsReqDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.BaseUtils;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WxNewsServiceImpl implements WxNewsService {

    /**
     * These limits are compared against String.length(), so they count UTF-16 code units rather
     * than bytes; 30000 applies to news bodies and 10000 to the contact page text.
     */
    private static Integer RICH_MAX_LENGTH = 30000;
    private static Integer CONTACT_MAX_LENGTH = 10000;
    /**
     * Written into publishTime whenever news is moved to a non-published status, in place of null.
     */
    private static String DEFAULT_NULL_TIME = "0000-00-00 00:00:00";

    @Autowired
    private WxNewsDao wxNewsDao;
    @Autowired
    private WxCategoryDao wxCategoryDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private WxContactDao wxContactDao;
    @Autowired
    private OrgStorageDao orgStorageDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long save(Long orgId, WxNewsDto param, Integer cascadeId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(param != null, "参数错误");
        if (param.getRichContent().length() > RICH_MAX_LENGTH) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "新闻内容过长");
        }
        WxNews po = null;
        if (param.getId() != null && param.getId() > 0) {
            // The lookup is scoped by orgId, so an id that belongs to another organization is
            // reported as missing rather than edited.
            po = wxNewsDao.getById(orgId, param.getId(), null);
            if (po == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "新闻不存在或已被删除");
            }
        } else {
            po = new WxNews();
        }
        param.toPo(po, cascadeId, orgId);
        wxNewsDao.saveOrUpdateWithDefaultVal(po);
        return po.getId();
    }

    @Override
    public WxNewsDto getDetail(Long orgId, Long id) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(id != null && id > 0);
        WxNews po = wxNewsDao.getById(orgId, id, null);
        if (po == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "新闻不存在或已被删除");
        }
        //封面，分类，操作人
        Map<Long, WxCategory> categoryMap = cacheNewsCategory(orgId);
        Map<Long, String> coverMap = new HashMap<>();
        // Only a positive cover id is resolved; otherwise an empty map, not null, is passed to
        // getFromPo.
        if (po.getCoverId() != null && po.getCoverId() > 0) {
            coverMap = cacheCoverUrl(Sets.newHashSet(po.getCoverId()));
        }
        // cacheOperator also maps key 0 to the organization's contact, so an operator id of 0
        // still resolves to a name.
        Map<Integer, String> operatorMap = cacheOperator(orgId, Sets.newHashSet(po.getOperatorId()));
        WxNewsDto dto = WxNewsDto.getFromPo(po, categoryMap, coverMap, operatorMap);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long orgId, Long id) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(id != null && id > 0);
        // Soft delete: only the id column is loaded, and only isDel and updateTime are written
        // back, leaving the rest of the row untouched.
        WxNews po = wxNewsDao.getById(orgId, id, null, "id");
        if (po == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "新闻不存在或已被删除");
        }
        po.setIsDel(DeleteStatus.DELETED.getValue());
        po.setUpdateTime(new Date());
        wxNewsDao.updateWithDefaultVal(po, "isDel", "updateTime");
    }

    @Override
    public List<WxNewsBaseDto> getBaseList(Long orgId, WxNewsReqDto param, Boolean descByPublish, PageDto pageDto) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId错误");
        List<WxNewsBaseDto> data = new ArrayList<>();
        List<WxNews> list = wxNewsDao.getListByParam(orgId, null, param.getCategoryId(), param.getKey(), param.getStatus(),
                param.getStart(), param.getEnd(), descByPublish, pageDto);
        if (CollectionUtils.isNotEmpty(list)) {
            Set<Long> coverIds = new HashSet<>();
            Set<Integer> operatorIds = new HashSet<>();
            for (WxNews po : list) {
                if (po.getCoverId() != null && po.getCoverId() > 0) {
                    coverIds.add(po.getCoverId());
                }
                // Operator 0 is kept (>= 0 rather than > 0) because cacheOperator maps 0 to the
                // organization's contact name.
                if (po.getOperatorId() != null && po.getOperatorId() >= 0) {
                    operatorIds.add(po.getOperatorId());
                }
            }
            //封面，分类，操作人
            Map<Long, WxCategory> categoryMap = cacheNewsCategory(orgId);
            // When no row has a cover or an operator, null maps are handed to getFromPo, unlike
            // getDetail, which passes an empty cover map.
            Map<Long, String> coverMap = null;
            if (CollectionUtils.isNotEmpty(coverIds)) {
                coverMap = cacheCoverUrl(coverIds);
            }
            Map<Integer,String> operatorMap = null;
            if ( CollectionUtils.isNotEmpty(operatorIds) ) {
                operatorMap = cacheOperator(orgId, operatorIds);
            }

            for (WxNews po : list) {
                WxNewsBaseDto dto = WxNewsDto.getFromPo(po, categoryMap, coverMap, operatorMap);
                data.add(dto);
            }
        }
        return data;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void switchStatus(Long orgId, Collection<Long> ids, Integer status) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "请选择新闻");
        // A blank result from getByCode means the code is unknown, so any status outside
        // PublishStatus is rejected before the database is touched.
        Preconditions.checkArgument(StringUtils.isNotBlank(PublishStatus.getByCode(status)), "状态错误");

        List<WxNews> list = wxNewsDao.getListByParam(orgId, ids, null, null, null, null, null, null, null);
        // Every id must exist for this org. A duplicate in ids also fails here: ids [3,3] yield
        // one row, and size 1 != 2.
        if (CollectionUtils.isEmpty(list) || list.size() != ids.size()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "参数错误");
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("id", ids);
        condition.put("status", status);
        condition.put("updateTime", new Date());
        // Publishing stamps the current time; any other status resets publishTime to
        // DEFAULT_NULL_TIME.
        if (status.intValue() == PublishStatus.PUBLISH.getCode()) {
            condition.put("publishTime", new Date());
        } else {
            condition.put("publishTime", DEFAULT_NULL_TIME);
        }

        int succ = wxNewsDao.update(condition, "status", "updateTime", "publishTime");
        // If fewer rows were updated than ids were given, the exception rolls back the
        // transaction, so no partial status switch is kept.
        if (succ != ids.size()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "参数错误");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveContact(Long orgId, String richContent, Long coverId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "机构id错误");
        // There is one contact record per organization: it is loaded here, or a new one is started
        // with orgId and createTime.
        WxContactInfo contactInfo = wxContactDao.getByOrgId(orgId);
        if (contactInfo == null) {
            contactInfo = new WxContactInfo();
            contactInfo.setOrgId(orgId);
            contactInfo.setCreateTime(new Date());
        }
        // This check runs after the new object is built but before anything is saved, so rejecting
        // a call with both values null writes nothing.
        if (coverId == null && richContent == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        // A null argument leaves the stored value unchanged, so callers can update the cover and
        // the text independently. An empty string is not null and does replace the text.
        if (richContent != null) {
            if (richContent.length() > CONTACT_MAX_LENGTH) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "内容输入过长");
            }
            contactInfo.setRichContent(richContent);
        }
        if (coverId != null) {
            contactInfo.setCoverId(coverId);
        }
        contactInfo.setUpdateTime(new Date());
        wxContactDao.saveOrUpdateWithDefaultVal(contactInfo);
        return contactInfo.getId();
    }

    @Override
    public Map<String,Object> getContact (Long orgId) {
        Preconditions.checkArgument( orgId != null && orgId > 0, "机构id错误");
        WxContactInfo contactInfo = wxContactDao.getByOrgId(orgId);
        Map<String,Object> data = new HashMap<>();
        // These defaults are returned when no record exists or its fields are unset: coverId 0, a
        // fixed default image, and empty info.
        Long coverId = 0L;
        String coverUrl = "https://static.example/images/contact-cover.png";
        String info = "";
        if ( contactInfo != null ) {
            if ( contactInfo.getCoverId() != null && contactInfo.getCoverId() > 0) {
                coverId = contactInfo.getCoverId();
                Map<Long, String> map = cacheCoverUrl(Sets.newHashSet(contactInfo.getCoverId()));
                // cacheCoverUrl returns an empty map when no storage record matches, in which case
                // the default image stays.
                if ( map != null && map.containsKey(contactInfo.getCoverId()) ) {
                    coverUrl = map.get(contactInfo.getCoverId());
                }
            }
            if ( StringUtils.isNotBlank(contactInfo.getRichContent()) ) {
                info = contactInfo.getRichContent();
            }
        }
        data.put("coverId", coverId);
        data.put("coverUrl", coverUrl);
        data.put("info", info);

        return data;
    }


    /**
     * Loads all news-type categories of the org, keyed by id. When none exist it returns an empty
     * map, never null.
     */
    private Map<Long, WxCategory> cacheNewsCategory(Long orgId) {
        Map<Long, WxCategory> cache = new HashMap<Long, WxCategory>();
        List<WxCategory> categoryList = wxCategoryDao.getListByParam(orgId, CategoryType.NEWS.getCode(), null);
        if (CollectionUtils.isNotEmpty(categoryList)) {
            cache = BaseUtils.listToMap(categoryList, "id");
        }
        return cache;
    }

    /**
     * Builds each URL from the storage record's fid, sn and mime type. The fallback cover applies
     * only when at least one id matched: ids {5,7} with only 5 stored give 5 its built URL and 7
     * the default news cover, while no stored ids give an empty map.
     */
    private Map<Long, String> cacheCoverUrl(Collection<Long> ids) {
        Map<Long, String> cache = new HashMap<Long, String>();
        if (CollectionUtils.isNotEmpty(ids)) {
            Map<Long, OrgStorage> storageMap = orgStorageDao.getOrgStorageMapByIds(ids);
            if (storageMap != null && storageMap.size() > 0) {
                for (Long id : ids) {
                    if (storageMap.containsKey(id)) {
                        OrgStorage storage = storageMap.get(id);
                        cache.put(id, StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType()));
                    } else {
                        cache.put(id, "https://static.example/images/news-cover.png");
                    }
                }
            }
        }
        return cache;
    }

    /**
     * Key 0 always maps to the org's contacts field, so operator id 0 shows the organization
     * contact. Credential names for the given ids are then added, with Long keys converted to int;
     * a returned credential with id 0 would overwrite that entry.
     */
    private Map<Integer, String> cacheOperator(Long orgId, Collection<Integer> ids) {
        Map<Integer, String> cache = new HashMap<Integer, String>();
        OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue(), "id", "contacts");
        // Missing org info throws here, which fails the whole detail or list request, not just the
        // operator names.
        if (orgInfo == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "机构信息不存在");
        }
        cache.put(0, orgInfo.getContacts());
        if (CollectionUtils.isNotEmpty(ids)) {
            Map<Long, String> map = txCascadeCredentialDao.getTxCascadCredentialListByCascdeIds(ids);
            if (map != null && map.size() > 0) {
                for (Long id : map.keySet()) {
                    cache.put(id.intValue(), map.get(id));
                }
            }
        }
        return cache;
    }

    @Override
    public List<WxNewsBaseDto> getBaseListByIds(Long orgId, Collection<Long> newsIds) {
        // Unlike getBaseList, there is no orgId precondition. Results are limited to published,
        // not-deleted rows of this org, so ids that are drafts or deleted are silently dropped.
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgId);
        condition.put("id", newsIds);
        condition.put("status", PublishStatus.PUBLISH.getCode());
        condition.put("isDel", DeleteStatus.NORMAL.getValue());

        List<WxNews> list = wxNewsDao.queryByCondition(condition, null);
        List<WxNewsBaseDto> data = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(list)) {
            Set<Long> coverIds = new HashSet<>();
            Set<Integer> operatorIds = new HashSet<>();
            for (WxNews po : list) {
                if (po.getCoverId() != null && po.getCoverId() > 0) {
                    coverIds.add(po.getCoverId());
                }
                if (po.getOperatorId() != null && po.getOperatorId() >= 0) {
                    operatorIds.add(po.getOperatorId());
                }
            }
            //封面，分类，操作人
            Map<Long, WxCategory> categoryMap = cacheNewsCategory(orgId);
            Map<Long, String> coverMap = null;
            if (CollectionUtils.isNotEmpty(coverIds)) {
                coverMap = cacheCoverUrl(coverIds);
            }
            Map<Integer,String> operatorMap = null;
            if ( CollectionUtils.isNotEmpty(operatorIds) ) {
                operatorMap = cacheOperator(orgId, operatorIds);
            }

            for (WxNews po : list) {
                WxNewsBaseDto dto = WxNewsDto.getFromPo(po, categoryMap, coverMap, operatorMap);
                data.add(dto);
            }
        }
        return data;
    }

    @Override
    public Map<Long,WxNewsBaseDto> getBaseMapByIds(Long orgId, Collection<Long> newsIds) {
        List<WxNewsBaseDto> list = getBaseListByIds(orgId, newsIds);
        Map<Long,WxNewsBaseDto> map = Maps.newHashMap();
        for(WxNewsBaseDto dto : list) {
            map.put(dto.getId(), dto);
        }
        return map;
    }

    @Override
    public List<WxNewsBaseDto> getBaseListOrderByIds(Long orgId, Collection<Long> newsIds) {
        Map<Long,WxNewsBaseDto> maps = getBaseMapByIds(orgId, newsIds);
        List<WxNewsBaseDto> list = Lists.newArrayList();
        for(Long newsId : newsIds) {
            WxNewsBaseDto dto = maps.get(newsId);
            if ( dto != null ) {
                list.add(dto);
            }
        }
        return list;
    }
}
