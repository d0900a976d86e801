/*
 * Keeps the Solr classroom collection "erp_classroom" in step with database rows and searches it.
 * On insert, a row map keyed by upper-case column names is cut down to the columns in KEYS. It
 * then gets a prefixed ID plus ROOM_ID and MONTH, has its values typed field by field and its keys
 * lower-cased, and is passed to the inherited add. On query, a query string limited to undeleted
 * rows of the current month is built from the parameters, a sort and page window are applied, and
 * each document is mapped back to a ClassRoomSolrDto with its dates shifted by the local zone
 * offset. Indexing and searching share the "erp_" ID prefix and the current-month value.
 */
package com.ixtavan.tianxiao.dal.solr.query.impl;

import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomSolrDto;
import com.ixtavan.tianxiao.dal.solr.query.ClassRoomQuery;
import com.ixtavan.tianxiao.dal.solr.utils.SolrUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class ClassRoomQueryImpl extends SolrAbstractServiceImpl implements ClassRoomQuery{
    private static final Logger log = LoggerFactory.getLogger(ClassRoomQueryImpl.class);
    /**
     * Upper-case column names copied from each incoming row. A column absent from the row is still
     * put in the map, with a null value.
     */
    private static final String KEYS = "ID,ORG_ID,ROOM_NAME,ROOM_SIZE,DEL_STATUS,CREATE_TIME,RECYCLE_STATUS,RECYCLE_TIME,ARRANGED_COUNT,ARRANGED_MINUTES";
    @Override
    public void insertNewRow(Map<String, String> rs) throws SolrServerException, IOException {
        // A conversion failure surfaces here as IllegalArgumentException, before anything reaches
        // add.
        Map<String, Object> insertMap = getInsertMap(rs);
        add("erp_classroom", insertMap);
    }

    private Map<String, Object> getInsertMap(Map<String, String> rowMap) {
        Map<String, Object> upperKeyMap = getUpperKeyMap(rowMap);
        Map<String, Object> result = dealUpperKeyMap(upperKeyMap);
        return result;
    }

    private Map<String, Object> getUpperKeyMap(Map<String, String> rowMap) {
        Map<String, Object> upperKeyMap = Maps.newHashMap();
        List<String> keyList = Lists.newArrayList(Arrays.asList(KEYS.split(",")));
        for (String key : keyList) {
            String value = rowMap.get(key);
            upperKeyMap.put(key, value);
        }
        // The raw ID becomes ROOM_ID while the document key gets the "erp_" prefix: row ID "17" is
        // stored as "erp_17" with ROOM_ID "17", which the query's id:erp_* clause matches. MONTH
        // is stamped at index time, and queries only match the current month's value.
        String roomId = (String) upperKeyMap.get("ID");
        if (roomId != null) {
            upperKeyMap.put("ID", "erp_" + roomId);
            upperKeyMap.put("ROOM_ID", roomId);
            upperKeyMap.put("MONTH", DateUtil.getThisMonth());
        } else
            log.info("can not find id field ");
        return upperKeyMap;
    }

    /**
     * Field lists are upper-cased to match the map's keys. If any conversion throws, the error is
     * logged and rethrown as an IllegalArgumentException.
     */
    private Map<String, Object> dealUpperKeyMap(Map<String, Object> upperKeyMap) {
        Map<String, Object> result = Maps.newHashMap();
        try {
            // The conversions run on the upper-case map before the keys are lower-cased, since
            // these field lists name upper-case keys.
            solveFields("room_size,del_status,recycle_status,arranged_count,arranged_minutes,month".toUpperCase(),
                    upperKeyMap, Integer.class);
            solveFields("room_id,org_id".toUpperCase(), upperKeyMap, Long.class);
            solveFields("create_time,recycle_time".toUpperCase(), upperKeyMap, Date.class);
            for (Map.Entry<String, Object> entry : upperKeyMap.entrySet()) {
                // The lower-case keys are the Solr field names that buildClassRoomSolrDto, the
                // query string and the sort read back.
                result.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        } catch (Exception e) {
            log.error("can not insert new values cause by : {} ",e);
            throw new IllegalArgumentException("can not convert row values", e);
        }
        log.info("after populate , the valueMap is : {} ", result);
        return result;
    }

    @Override
    public List<ClassRoomSolrDto> queryClassRoom(ClassRoomQueryParam param,PageDto pageDto) throws IOException, SolrServerException {
        List<ClassRoomSolrDto> result = Lists.newArrayList();
        String querySql = getClassRoomListQueryString(param);
        log.info("[query string] is : {} ,param={}", querySql, param);
        SolrQuery query = new SolrQuery();
        query.setQuery(querySql);
        dealOrder(query, param.getOrder(), param.getRoomName());
        int start = 0;
        int limit = Integer.MAX_VALUE;
        // Pages are one-based: pageNum 3 with pageSize 20 gives start 40 and 20 rows. With no
        // PageDto, every match is requested from offset 0.
        if (pageDto != null){
            start= (pageDto.getPageNum() - 1) * pageDto.getPageSize();
            limit= pageDto.getPageSize();
        }
        query.setStart(start);
        query.setRows(limit);
        QueryResponse response = getSolr().query("erp_classroom", query, SolrRequest.METHOD.POST);
        SolrDocumentList documentList = response.getResults();
        Iterator<SolrDocument> iterator = documentList.iterator();
        while (iterator.hasNext()) {
            result.add(buildClassRoomSolrDto(iterator.next()));
        }
        // numFound is the total match count across all pages, not the size of this page; it is
        // narrowed to int for the PageDto.
        long total = documentList.getNumFound();
        log.debug("[solr query pageCount]={}", total);
        if (pageDto == null) {
            pageDto = new PageDto();
        }
        pageDto.setCount((int)total);
        return result;
    }

    private String getClassRoomListQueryString(ClassRoomQueryParam param) {
        StringBuilder sb = new StringBuilder();
        // Every query is limited to prefixed IDs, del_status 0 and the current month, and further
        // clauses are appended with AND. org_id is appended every time, unlike the optional
        // filters below.
        sb.append("id:erp_* AND del_status:0 AND month:" + DateUtil.getThisMonth());
        sb.append(createEquals("org_id", param.getOrgId()));
        if (param.getRecycleStatus() != null) {
            sb.append(createEquals("recycle_status", param.getRecycleStatus()));
        }
        if (param.getRoomName() != null){
            // The room name is wrapped in * for a substring match, so "A1" becomes *A1*. A blank
            // but non-null name still adds this clause.
            sb.append(createEquals("room_name", "*" + param.getRoomName() + "*"));
        }
        return sb.toString();
    }

    private String createEquals(String fieldName, Object value) {
        return " AND " + SolrUtil.equal(fieldName, value) + " ";
    }

    /**
     * A non-blank room name overrides order and sorts by recycle_time ascending. Otherwise, null
     * means newest created first. Codes 1 to 6 pick create_time, arranged_minutes or recycle_time,
     * descending for odd codes and ascending for even ones. Any other code adds no sort, leaving
     * Solr's default ordering.
     */
    private void dealOrder(SolrQuery query, Integer order,String roomName) {
        if (StringUtils.isNotBlank(roomName)){
            query.addSort("recycle_time", SolrQuery.ORDER.asc);
            return;
        }
        if (order == null){
            query.addSort("create_time",SolrQuery.ORDER.desc);
        }else{
            switch (order){
                case 1:
                    query.addSort("create_time",SolrQuery.ORDER.desc);
                    break;
                case 2:
                    query.addSort("create_time",SolrQuery.ORDER.asc);
                    break;
                case 3:
                    query.addSort("arranged_minutes",SolrQuery.ORDER.desc);
                    break;
                case 4:
                    query.addSort("arranged_minutes",SolrQuery.ORDER.asc);
                    break;
                case 5:
                    query.addSort("recycle_time",SolrQuery.ORDER.desc);
                    break;
                case 6:
                    query.addSort("recycle_time",SolrQuery.ORDER.asc);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The casts require Solr to return these fields as Long, Integer and Date; a differently typed
     * value throws ClassCastException, and an absent field gives null.
     */
    private ClassRoomSolrDto buildClassRoomSolrDto(SolrDocument doc) {
        ClassRoomSolrDto classRoom = new ClassRoomSolrDto();
        classRoom.setRoomId((Long)doc.get("room_id"));
        classRoom.setOrgId((Long)doc.get("org_id"));
        classRoom.setRoomName((String)doc.get("room_name"));
        classRoom.setRoomSize((Integer)doc.get("room_size"));
        classRoom.setDelStatus((Integer)doc.get("del_status"));
        classRoom.setRecycleStatus((Integer)doc.get("recycle_status"));
        classRoom.setCreateTime(getDateFromSolr((Date)doc.get("create_time")));
        classRoom.setRecycleTime(getDateFromSolr((Date)doc.get("recycle_time")));
        classRoom.setArrangedCount((Integer)doc.get("arranged_count"));
        classRoom.setArrangedMinutes((Integer)doc.get("arranged_minutes"));
        return classRoom;
    }

    /**
     * Subtracts the default zone's raw offset from the stored time, since GMT's raw offset is
     * zero; in a UTC+8 zone, for example, 8 hours are taken off. Raw offsets leave out daylight
     * saving. A null date stays null.
     */
    private Date getDateFromSolr(Date date) {
        if (date == null) {
            return null;
        }
        Long time = date.getTime();
        int timeDiff = TimeZone.getDefault().getRawOffset() - TimeZone.getTimeZone("GMT").getRawOffset();
        Long adjustedTime = (time - timeDiff);
        date = new Date(adjustedTime);
        return date;
    }
}
