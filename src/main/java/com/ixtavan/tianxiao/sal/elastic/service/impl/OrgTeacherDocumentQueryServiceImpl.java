/*
 * Finds the user ids of an org's teachers whose name contains a search key, using a single search
 * on the teachers index. The search combines an exact org term with a wildcard on the name's
 * keyword sub-field and fetches only teacherUserId. It returns the ids without duplicates, in hit
 * order.
 */
package com.ixtavan.tianxiao.sal.elastic.service.impl;

import com.ixtavan.tianxiao.sal.elastic.service.OrgTeacherDocumentQueryService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.springframework.stereotype.Service;

/**
 * Reads the teacher documents that OrgTeacherDocumentImportService writes (one per org teacher,
 * fields orgId, teacherUserId, name). Before any teacher is written the index is absent: no match.
 */
@Service
public class OrgTeacherDocumentQueryServiceImpl extends AbstractEsBaseServiceImpl implements OrgTeacherDocumentQueryService {

    /**
     * Hits beyond this many are never read, so an org with more matching documents gets only the
     * first 10000.
     */
    private static final int MAX_SIZE = 10000;

    @Override
    public List<Long> quertTeacherUserIds(Long orgId, String searchKey) {
        // The wildcard runs on name.keyword, the whole unanalysed name, so "li" also matches
        // inside "Zhang Li". A null search key becomes the pattern "*null*".
        BoolQueryBuilder query = QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("orgId", orgId))
                .must(getWildcardQuery("name.keyword", searchKey));
        SearchResponse response = getClient().prepareSearch("teachers").setTypes("teacher")
                .setIndicesOptions(IndicesOptions.lenientExpandOpen())
                .setQuery(query).setFetchSource("teacherUserId", null).setSize(MAX_SIZE).get();
        // LinkedHashSet keeps the first-hit order and drops a user id that several documents
        // carry.
        Set<Long> userIds = new LinkedHashSet<>();
        for (SearchHit hit : response.getHits().getHits()) {
            Object userId = hit.getSource().get("teacherUserId");
            if (userId != null) {
                // The value is cast through Number because a JSON number can come out of the
                // source map as either Integer or Long.
                userIds.add(((Number) userId).longValue());
            }
        }
        return new ArrayList<>(userIds);
    }
}
