package com.ixtavan.tianxiao.sal.display.service.impl;

import com.ixtavan.tianxiao.constants.DataProcType;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomField;
import com.ixtavan.tianxiao.dal.show.dao.FieldShowInfoDao;
import com.ixtavan.tianxiao.dal.show.po.FieldShowInfo;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.field.FieldOption;
import com.ixtavan.tianxiao.sal.display.dto.annotation.FieldProp;
import com.ixtavan.tianxiao.sal.display.dto.response.crm.DefaultClueField;
import com.ixtavan.tianxiao.sal.display.dto.response.crm.DefaultStudentField;
import com.ixtavan.tianxiao.sal.display.service.FieldShowInfoService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Which columns an org's clue and student lists show, in which order, under which names. One
 * tx_field_show_info row per column and list type: system columns come from the @FieldProp fields of
 * DefaultClueField / DefaultStudentField (field_id = their 1-based position), custom columns carry
 * the custom field id (field_id 0). An org's system rows are written on first use.
 */
@Service
public class FieldShowInfoServiceImpl implements FieldShowInfoService {

    /** show_status: shown, hidden (may be shown), never shown (FieldProp showStatus 2), custom field paused */
    static final int SHOW = 0;
    static final int HIDE = 1;
    static final int NEVER = 2;
    static final int PAUSED = 3;
    static final int LOCKED = 1;

    @Autowired
    private FieldShowInfoDao fieldShowInfoDao;

    @Autowired
    private CustomFieldDao customFieldDao;

    /** The @FieldProp fields of the list type's column class, in declaration order. */
    static List<FieldProp> systemFields(DataProcType type) {
        List<FieldProp> props = new ArrayList<>();
        Class<?> clazz = type == DataProcType.CONSULT ? DefaultClueField.class
                : type == DataProcType.ORG_STUDENT ? DefaultStudentField.class : null;
        if (clazz != null) {
            for (Field field : clazz.getDeclaredFields()) {
                FieldProp prop = field.getAnnotation(FieldProp.class);
                if (prop != null) {
                    props.add(prop);
                }
            }
        }
        return props;
    }

    /** Writes the org's system rows of the list type unless they are there. */
    private void init(Long orgId, DataProcType type) {
        if (fieldShowInfoDao.hasInit(orgId, type.getType(), LOCKED)) {
            return;
        }
        Date now = new Date();
        List<FieldProp> props = systemFields(type);
        for (int i = 0; i < props.size(); i++) {
            FieldProp prop = props.get(i);
            FieldShowInfo info = new FieldShowInfo();
            info.setOrgId(orgId);
            info.setShowType(type.getType());
            info.setFieldId(i + 1);
            info.setCustomId(0L);
            info.setShowName(prop.showName());
            info.setShowStatus(prop.showStatus());
            info.setLockType(prop.lock() ? LOCKED : 0);
            info.setSort(i + 1);
            info.setCreateTime(now);
            info.setUpdateTime(now);
            fieldShowInfoDao.save(info);
        }
    }

    /** The org's shown and hidden rows, in display order. */
    private List<FieldShowInfo> choosable(Long orgId, DataProcType type) {
        List<FieldShowInfo> rows = new ArrayList<>(fieldShowInfoDao.getOrgFieldShow(orgId, type.getType(), SHOW, null));
        rows.addAll(fieldShowInfoDao.getOrgFieldShow(orgId, type.getType(), HIDE, null));
        return rows;
    }

    private List<FieldOption> toOptions(Long orgId, DataProcType type, List<FieldShowInfo> rows, Set<String> customFieldIds) {
        List<FieldProp> props = systemFields(type);
        Map<Long, CustomField> customFields = new HashMap<>();
        for (CustomField field : customFieldDao.getCustomFieldList(orgId, null)) {
            customFields.put(field.getId(), field);
        }
        List<FieldOption> options = new ArrayList<>();
        Long preId = null;
        for (FieldShowInfo row : rows) {
            FieldOption option = new FieldOption();
            if (row.getCustomId() != null && row.getCustomId() > 0) {
                CustomField field = customFields.get(row.getCustomId());
                if (field == null || (customFieldIds != null && !customFieldIds.contains(String.valueOf(row.getCustomId())))) {
                    continue;
                }
                option.setName(field.getName());
                option.setQueryProp(field.getName());
                option.setCustomId(row.getCustomId());
                option.setFieldType(field.getType());
            } else {
                if (row.getFieldId() == null || row.getFieldId() < 1 || row.getFieldId() > props.size()) {
                    continue;
                }
                FieldProp prop = props.get(row.getFieldId() - 1);
                option.setName(prop.name());
                option.setQueryProp(prop.queryProp());
                option.setSort(prop.sort());
            }
            option.setFieldShowId(row.getId());
            option.setPreId(preId);
            option.setShowName(row.getShowName());
            option.setLock(row.getLockType() != null && row.getLockType() == LOCKED);
            option.setHidden(row.getShowStatus() != SHOW);
            options.add(option);
            preId = row.getId();
        }
        return options;
    }

    /**
     * All choosable columns ("fields": shown ones first, then hidden ones) and the time they were read
     * ("version"), which setShowConfig takes back to detect changes made meanwhile.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> getShowConfig(Long orgId, DataProcType dataProcType) {
        init(orgId, dataProcType);
        // Taken after init, so the system rows that init writes are not seen as a later change.
        long version = System.currentTimeMillis();
        Map<String, Object> config = new HashMap<>();
        config.put("fields", toOptions(orgId, dataProcType, choosable(orgId, dataProcType), null));
        config.put("version", version);
        return config;
    }

    /**
     * Shows the columns of fieldShowIds (comma-separated row ids) in that order and hides the other
     * choosable ones; locked columns stay shown (after the listed ones when not listed). Refused when
     * the org's columns changed after version (the read time of getShowConfig).
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setShowConfig(Long orgId, DataProcType dataProcType, Long version, String fieldShowIds) {
        init(orgId, dataProcType);
        if (version != null && !fieldShowInfoDao.consistencyCheck(orgId, dataProcType.getType(), new Date(version))) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "列表显示设置已被修改,请刷新后重试");
        }
        List<Long> ids = new ArrayList<>();
        if (StringUtils.isNotBlank(fieldShowIds)) {
            for (String id : fieldShowIds.split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
        }
        Date now = new Date();
        int next = ids.size() + 1;
        for (FieldShowInfo row : choosable(orgId, dataProcType)) {
            int index = ids.indexOf(row.getId());
            if (index >= 0) {
                row.setShowStatus(SHOW);
                row.setSort(index + 1);
            } else if (row.getLockType() != null && row.getLockType() == LOCKED) {
                row.setShowStatus(SHOW);
                row.setSort(next++);
            } else {
                row.setShowStatus(HIDE);
                row.setSort(next++);
            }
            row.setUpdateTime(now);
            fieldShowInfoDao.update(row, "showStatus", "sort", "updateTime");
        }
    }

    /**
     * The shown columns in display order; with customFieldIds, of the custom columns only those
     * ids.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<FieldOption> getHeader(Long orgId, DataProcType dataProcType, Set<String> customFieldIds) {
        init(orgId, dataProcType);
        List<FieldShowInfo> rows = fieldShowInfoDao.getOrgFieldShow(orgId, dataProcType.getType(), SHOW, null);
        return toOptions(orgId, dataProcType, rows, customFieldIds);
    }

    /** Adds the custom field as a shown column at the end (once). */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addCustomField(Long orgId, DataProcType dataProcType, Long customFieldId) {
        init(orgId, dataProcType);
        if (fieldShowInfoDao.getByCustomId(orgId, dataProcType.getType(), customFieldId) != null) {
            return;
        }
        CustomField field = customFieldDao.getCustomFieldById(orgId, customFieldId);
        Date now = new Date();
        FieldShowInfo info = new FieldShowInfo();
        info.setOrgId(orgId);
        info.setShowType(dataProcType.getType());
        info.setFieldId(0);
        info.setCustomId(customFieldId);
        info.setShowName(field == null ? null : field.getLabel());
        info.setShowStatus(SHOW);
        info.setLockType(0);
        info.setSort(lastSort(orgId, dataProcType) + 1);
        info.setCreateTime(now);
        info.setUpdateTime(now);
        fieldShowInfoDao.save(info);
    }

    private int lastSort(Long orgId, DataProcType type) {
        int max = 0;
        for (FieldShowInfo row : choosable(orgId, type)) {
            if (row.getSort() != null && row.getSort() > max) {
                max = row.getSort();
            }
        }
        return max;
    }

    /** A paused custom field's column is neither shown nor offered until enabled. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pauseCustomField(Long orgId, DataProcType dataProcType, Long customFieldId) {
        FieldShowInfo row = fieldShowInfoDao.getByCustomId(orgId, dataProcType.getType(), customFieldId);
        if (row != null && row.getShowStatus() != PAUSED) {
            row.setShowStatus(PAUSED);
            row.setUpdateTime(new Date());
            fieldShowInfoDao.update(row, "showStatus", "updateTime");
        }
    }

    /** An enabled custom field's column is shown again, at the end; added when it has none. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enableCustomField(Long orgId, DataProcType dataProcType, Long customFieldId) {
        FieldShowInfo row = fieldShowInfoDao.getByCustomId(orgId, dataProcType.getType(), customFieldId);
        if (row == null) {
            addCustomField(orgId, dataProcType, customFieldId);
        } else if (row.getShowStatus() == PAUSED) {
            row.setShowStatus(SHOW);
            row.setSort(lastSort(orgId, dataProcType) + 1);
            row.setUpdateTime(new Date());
            fieldShowInfoDao.update(row, "showStatus", "sort", "updateTime");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteCustomField(Long orgId, DataProcType dataProcType, Long customFieldId) {
        FieldShowInfo row = fieldShowInfoDao.getByCustomId(orgId, dataProcType.getType(), customFieldId);
        if (row != null) {
            fieldShowInfoDao.delById(row.getId());
        }
    }

    /** The column takes the custom field's current label. */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modCustomShowName(Long orgId, DataProcType dataProcType, Long customFieldId) {
        FieldShowInfo row = fieldShowInfoDao.getByCustomId(orgId, dataProcType.getType(), customFieldId);
        CustomField field = customFieldDao.getCustomFieldById(orgId, customFieldId);
        if (row != null && field != null) {
            row.setShowName(field.getLabel());
            row.setUpdateTime(new Date());
            fieldShowInfoDao.update(row, "showName", "updateTime");
        }
    }
}
