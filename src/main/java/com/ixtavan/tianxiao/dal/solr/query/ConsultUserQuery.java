/*
 * Declares consulter search over Solr: queryConsulter returns one page of ConsulterListDto
 * matching the subject ids and filter parameters, and countConsulter returns the total for the
 * same filters. Three row methods write field maps, and the interface inherits raw collection
 * access from SolrService.
 */
package com.ixtavan.tianxiao.dal.solr.query;

import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListDto;
import com.ixtavan.tianxiao.dal.solr.dto.ConsulterListQueryParam;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;

public interface ConsultUserQuery extends SolrService{

    List<ConsulterListDto> queryConsulter(Collection<Integer> subjectIds,
            ConsulterListQueryParam param, PageDto pageDto);

    Integer countConsulter(Collection<Integer> subjectIds,
            ConsulterListQueryParam param);

    /**
     * The row methods take string-valued field maps, unlike SolrService's Object-valued ones, and
     * surface Solr and I/O failures as checked exceptions.
     */
    void insertNewRow(Map<String, String> fields) throws SolrServerException, IOException;

    void updateOldRow(Map<String, String> fields) throws SolrServerException, IOException;
    
    void deleteOldRow(Map<String, String> fields) throws SolrServerException, IOException;
}
