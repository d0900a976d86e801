package com.ixtavan.tianxiao.dal.solr.query.impl;

import com.ixtavan.tianxiao.dal.solr.constant.SolrConfig;
import com.ixtavan.tianxiao.dal.solr.dto.TimeRange;
import com.ixtavan.tianxiao.dal.solr.exceptions.SolrException;
import com.ixtavan.tianxiao.dal.solr.query.SolrService;
import com.ixtavan.tianxiao.dal.solr.utils.DateUtil;
import com.ixtavan.tianxiao.enums.CrmErrorCode;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Solr access shared by the query classes: one CloudSolrClient for the program, on the ZooKeeper that
 * config.properties zookeeper.servers names ("host:port[,host:port...][/chroot]"), made on first use; null when
 * the setting is missing. Writes are not committed here: the collections' soft commit makes them visible.
 */
public abstract class SolrAbstractServiceImpl implements SolrService {

    private static final Logger log = LoggerFactory.getLogger(SolrAbstractServiceImpl.class);

    private static volatile CloudSolrClient solr;

    @Override
    public CloudSolrClient getSolr() {
        if (solr == null && StringUtils.isNotBlank(SolrConfig.ZK)) {
            synchronized (SolrAbstractServiceImpl.class) {
                if (solr == null) {
                    String zk = SolrConfig.ZK.trim();
                    int slash = zk.indexOf('/');
                    Optional<String> chroot = slash < 0 ? Optional.empty() : Optional.of(zk.substring(slash));
                    List<String> hosts = Arrays.asList((slash < 0 ? zk : zk.substring(0, slash)).split(","));
                    solr = new CloudSolrClient.Builder(hosts, chroot).build();
                    log.info("[Solr] client on zookeeper {}", zk);
                }
            }
        }
        return solr;
    }

    /** Every document of the collection that the query matches. */
    @Override
    public SolrDocumentList getDocumentList(String collectionName, String queryString) {
        SolrQuery query = new SolrQuery(queryString);
        query.setRows(Integer.MAX_VALUE);
        try {
            return getSolr().query(collectionName, query, SolrRequest.METHOD.POST).getResults();
        } catch (SolrServerException | IOException e) {
            log.error("[Solr] query {} in {} failed", queryString, collectionName, e);
            throw new SolrException(CrmErrorCode.SOLR_EXCEPTION);
        }
    }

    /** Adds the document (field to value, "id" among them), replacing one with the same id. */
    @Override
    public void add(String collectionName, Map<String, Object> fields) throws SolrServerException, IOException {
        SolrInputDocument doc = new SolrInputDocument();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() != null) {
                doc.addField(field.getKey(), field.getValue());
            }
        }
        getSolr().add(collectionName, doc);
    }

    /**
     * Sets the given fields of the document with the map's "id", keeping its other fields (a document not
     * yet there comes into being with these fields).
     */
    @Override
    public void update(String collectionName, Map<String, Object> fields) throws SolrServerException, IOException {
        SolrInputDocument doc = new SolrInputDocument();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if ("id".equals(field.getKey())) {
                doc.addField("id", field.getValue());
            } else if (field.getValue() != null) {
                Map<String, Object> set = new HashMap<>();
                set.put("set", field.getValue());
                doc.addField(field.getKey(), set);
            }
        }
        getSolr().add(collectionName, doc);
    }

    /** Deletes what the query matches; callers name one document, e.g. "id:s_12". */
    @Override
    public void delete(String collectionName, String id) throws SolrServerException, IOException {
        getSolr().deleteByQuery(collectionName, id);
    }

    /** The same entries with upper-case keys, as the database-change rows name their columns. */
    protected Map<String, String> mapKeyToUpper(Map<String, String> row) {
        Map<String, String> upper = new HashMap<>();
        for (Map.Entry<String, String> entry : row.entrySet()) {
            upper.put(entry.getKey().toUpperCase(), entry.getValue());
        }
        return upper;
    }

    /**
     * Turns the text values of the comma-separated fields into the type (Integer, Long or Date); a blank value
     * becomes null. Dates are read as yyyy-MM-dd HH:mm:ss or as Date.toString() writes them, and are kept as
     * the indices hold times (see {@link DateUtil}).
     */
    protected void solveFields(String fieldNames, Map<String, Object> map, Class<?> type) throws ParseException {
        for (String name : fieldNames.split(",")) {
            Object value = map.get(name);
            if (value == null || !(value instanceof String)) {
                continue;
            }
            String text = ((String) value).trim();
            if (text.isEmpty() || "null".equals(text)) {
                map.put(name, null);
            } else if (type == Integer.class) {
                map.put(name, Integer.valueOf(text));
            } else if (type == Long.class) {
                map.put(name, Long.valueOf(text));
            } else if (type == Date.class) {
                map.put(name, toSolrTime(parseDate(text)));
            }
        }
    }

    /** " AND field:[start TO end}" (without " AND " when and is false); an open bound is "*". */
    protected String createTimeRangeSql(String field, TimeRange range, boolean and) {
        String start = range.getStartTime() == null ? "*" : DateUtil.getSolrDate(range.getStartTime());
        String end = range.getEndTime() == null ? "*" : DateUtil.getSolrDate(range.getEndTime());
        return (and ? " AND " : " ") + field + ":[" + start + " TO " + end + "}";
    }

    private static Date parseDate(String text) throws ParseException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
        }
    }

    /** The time whose UTC reading is the local wall-clock reading of the given one. */
    private static Date toSolrTime(Date date) {
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }
}
