package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryAction;
import org.elasticsearch.index.reindex.DeleteByQueryRequestBuilder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * What the Elasticsearch services share: the program's client and bulk processor (config.ElasticConfig), and
 * the query pieces they build their searches from. Times are held in the indices as epoch milliseconds.
 */
public abstract class AbstractEsBaseServiceImpl {

    @Autowired
    private TransportClient esTransportClient;

    @Autowired
    private BulkProcessor esBulkProcessor;

    protected TransportClient getClient() {
        return esTransportClient;
    }

    /** Index, update and delete requests added here are sent in bulks, asynchronously. */
    protected BulkProcessor getDefaultBulkProcessor() {
        return esBulkProcessor;
    }

    /** Deletes the documents of the index and type that the query matches; the number deleted. */
    protected int batchDeleteByQuery(String index, String type, QueryBuilder query) {
        DeleteByQueryRequestBuilder builder = DeleteByQueryAction.INSTANCE.newRequestBuilder(getClient())
                .source(index).filter(query).refresh(true);
        builder.source().setTypes(type);
        BulkByScrollResponse response = builder.get();
        return (int) response.getDeleted();
    }

    /** The field holds the value (its .keyword sub-field for the keyword fields of {@link #isKeywordField}). */
    protected QueryBuilder getMatchQuery(String field, Object value) {
        if (isKeywordField(field)) {
            return QueryBuilders.termQuery(field + ".keyword", value);
        }
        return QueryBuilders.matchPhraseQuery(field, value);
    }

    /** The field contains the text (as *text*). */
    protected QueryBuilder getWildcardQuery(String field, String text) {
        return QueryBuilders.wildcardQuery(field, "*" + text + "*");
    }

    /** The field (epoch milliseconds) lies between start and end, both included; a null bound is open. */
    protected QueryBuilder getTimestampRangeQueryBuilder(String field, Date start, Date end) {
        RangeQueryBuilder range = QueryBuilders.rangeQuery(field);
        if (start != null) {
            range.gte(start.getTime());
        }
        if (end != null) {
            range.lte(end.getTime());
        }
        return range;
    }

    /** The field of a custom field's value (custom_field.{id}), matched whole. */
    protected String getCustomFieldKey(String customFieldId, Long orgId) {
        return "custom_field." + customFieldId + ".content.keyword";
    }

    /** The tags by their owner: the consult user id for clues, the user id for students. */
    protected Map<Long, List<TxStudentTag>> toMap(List<TxStudentTag> tags, StudentType type) {
        Map<Long, List<TxStudentTag>> map = new HashMap<>();
        for (TxStudentTag tag : tags) {
            Long owner = type == StudentType.CONSULT_USER ? tag.getConsultUserId() : tag.getUserId();
            map.computeIfAbsent(owner, k -> new ArrayList<>()).add(tag);
        }
        return map;
    }

    /** Whether the field is text whose whole value is matched on its .keyword sub-field; none by default. */
    protected boolean isKeywordField(String field) {
        return false;
    }
}
