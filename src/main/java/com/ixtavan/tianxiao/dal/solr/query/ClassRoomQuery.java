/*
 * Declares classroom lookups on top of the inherited SolrService operations: a search filtered by
 * a ClassRoomQueryParam and a PageDto, plus row insertion.
 */
package com.ixtavan.tianxiao.dal.solr.query;

import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomQueryParam;
import com.ixtavan.tianxiao.dal.solr.dto.ClassRoomSolrDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;

/**
 * insertNewRow takes String field values, while the inherited SolrService.add takes Object values.
 */
public interface ClassRoomQuery extends SolrService{
    /**
     * Both checked exceptions are declared, so every caller must catch or rethrow them.
     */
    public List<ClassRoomSolrDto> queryClassRoom(ClassRoomQueryParam param, PageDto pageDto) throws IOException, SolrServerException; 
    
    public void insertNewRow(Map<String, String> rs) throws SolrServerException, IOException;
}
