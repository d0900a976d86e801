/*
 * Reads and writes follow-up record values against a template's keys. build loads the template,
 * checks that it belongs to the org and lists its keys, optionally filtered by their disable flag.
 * getRecord then fills in each key's value for one comment, and getEmptyRecord returns the keys
 * alone. saveNewRecord inserts one value row per filled item.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordKeyDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordTemplateDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxCustomRecordValueDao;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordKey;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordTemplate;
import com.ixtavan.tianxiao.dal.roster.po.TxCustomRecordValue;
import com.ixtavan.tianxiao.sal.student.api.TxCustomRecordService;
import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Follow-up records written on a template (tx_custom_record_template): the template's keys and a comment's
 * values of them (tx_custom_record_value). Callers pass (orgId, templateId, commentId) to getRecord,
 * (orgId, templateId) to getEmptyRecord and (orgId, commentId, record) to saveNewRecord.
 */
@Service
public class TxCustomRecordServiceImpl implements TxCustomRecordService {

    /**
     * The disable-flag value that getEmptyRecord passes to select only enabled keys. getRecord
     * passes null instead, so no flag filter applies.
     */
    private static final int ENABLED = 0;

    @Autowired
    private TxCustomRecordTemplateDao templateDao;
    @Autowired
    private TxCustomRecordKeyDao keyDao;
    @Autowired
    private TxCustomRecordValueDao valueDao;

    /** The template's keys (disabled ones too) with the values the comment holds for them. */
    @Override
    public TxCustomRecordDto getRecord(Long orgId, Long templateId, Long commentId) {
        TxCustomRecordDto record = build(orgId, templateId, null);
        List<Long> keyIds = new ArrayList<>();
        for (TxCustomRecordDto.Item item : record.getItems()) {
            keyIds.add(item.getKeyId());
        }
        Map<Long, String> values = new HashMap<>();
        // Values are matched by key id. If the comment has two rows for one key, the later one
        // listed wins, and a key with no row keeps a null value.
        for (TxCustomRecordValue value : valueDao.listByOrgCommentKeyIds(orgId, commentId, keyIds)) {
            values.put(value.getKeyId(), value.getValue());
        }
        for (TxCustomRecordDto.Item item : record.getItems()) {
            item.setValue(values.get(item.getKeyId()));
        }
        return record;
    }

    /** A blank record of the template: its enabled keys. */
    @Override
    public TxCustomRecordDto getEmptyRecord(Long orgId, Long templateId) {
        return build(orgId, templateId, ENABLED);
    }

    /** Saves the record's filled values for the comment. */
    @Override
    public void saveNewRecord(Long orgId, Long commentId, TxCustomRecordDto record) {
        if (record == null || record.getItems() == null) {
            return;
        }
        Date now = new Date();
        for (TxCustomRecordDto.Item item : record.getItems()) {
            // Items lacking a key id or a value are skipped, so an empty string is saved but null
            // is not. Each kept item is inserted as a new row; no existing value of the comment is
            // looked up.
            if (item.getKeyId() == null || item.getValue() == null) {
                continue;
            }
            TxCustomRecordValue value = new TxCustomRecordValue();
            value.setOrgId(orgId);
            value.setCommentId(commentId);
            value.setKeyId(item.getKeyId());
            value.setValue(item.getValue());
            value.setCreateTime(now);
            value.setUpdateTime(now);
            valueDao.save(value);
        }
    }

    private TxCustomRecordDto build(Long orgId, Long templateId, Integer disable) {
        TxCustomRecordDto record = new TxCustomRecordDto();
        TxCustomRecordTemplate template = templateId == null ? null : templateDao.getByTemplateId(templateId);
        // An empty record (no template id, name or items) comes back when the template id is null,
        // the template is missing or it belongs to another org. orgId must not be null once a
        // template is found.
        if (template == null || !orgId.equals(template.getOrgId())) {
            return record;
        }
        record.setTemplateId(template.getId());
        record.setTemplateName(template.getName());
        for (TxCustomRecordKey key : keyDao.getKeysByOrgId(orgId, templateId, disable)) {
            TxCustomRecordDto.Item item = new TxCustomRecordDto.Item();
            item.setKeyId(key.getId());
            item.setKeyName(key.getName());
            record.getItems().add(item);
        }
        return record;
    }
}
