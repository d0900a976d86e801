package com.ixtavan.tianxiao.dal.vzhibo.dao.impl;

import com.ixtavan.tianxiao.constant.OrderEnums;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoMessageDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoMessage;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the chat messages of micro-live lessons (one area type per message list).
 */
@Repository
public class TxVZhiBoMessageDaoImpl extends JdbcTemplateDaoSupport<TxVZhiBoMessage> implements TxVZhiBoMessageDao {

    public TxVZhiBoMessageDaoImpl() {
        super(TxVZhiBoMessage.class);
    }

    /**
     * Deletes the lesson's messages of the area type with these unique ids; returns how many.
     */
    @Override
    public int deleteByUniqueIdsAndAreaType(long lessonId, Collection<String> uniqueIds, Integer areaType) {
        if (CollectionUtils.isEmpty(uniqueIds)) {
            return 0;
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("lessonId", lessonId);
        condition.put("uniqueId", uniqueIds);
        condition.put("areaType", areaType);
        return delByCondition(condition);
    }

    /**
     * The lesson's last count messages of the area type, oldest first.
     */
    @Override
    public List<TxVZhiBoMessage> getLatestMsgFromDB(long lessonId, int count, int areaType) {
        SingleSqlBuilder<TxVZhiBoMessage> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        builder.eq("areaType", areaType);
        builder.desc("id");
        builder.setMaxSize(count);
        List<TxVZhiBoMessage> messages = queryList(builder);
        Collections.reverse(messages);
        return messages;
    }

    @Override
    public TxVZhiBoMessage getByUniqueId(String uniqueId) {
        SingleSqlBuilder<TxVZhiBoMessage> builder = createSqlBuilder();
        builder.eq("uniqueId", uniqueId);
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * At most count of the lesson's messages of the area type next to the cursor id: with order DESC
     * those below it, newest first; otherwise those above it, oldest first. A null or non-positive id
     * starts from the newest (DESC) or the oldest message.
     */
    @Override
    public List<TxVZhiBoMessage> history(Long lessonId, Long id, Integer count, Integer areaType, Integer order) {
        boolean desc = order != null && order == OrderEnums.DESC.getCode();
        SingleSqlBuilder<TxVZhiBoMessage> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        builder.eq("areaType", areaType);
        if (id != null && id > 0) {
            if (desc) {
                builder.lt("id", id);
            } else {
                builder.gt("id", id);
            }
        }
        if (desc) {
            builder.desc("id");
        } else {
            builder.asc("id");
        }
        if (count != null) {
            builder.setMaxSize(count);
        }
        return queryList(builder);
    }
}
