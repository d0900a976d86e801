/*
 * Base Solr access contract extended by ConsultUserQuery and CrmStudentQuery: it exposes the cloud
 * client plus raw search, add, update and delete against a named collection.
 */
package com.ixtavan.tianxiao.dal.solr.query;

import java.io.IOException;
import java.util.Map;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.common.SolrDocumentList;

public interface SolrService {
    CloudSolrClient getSolr();
    SolrDocumentList getDocumentList(String collectionName, String queryString);
    void add(String collectionName, Map<String, Object> fields) throws SolrServerException, IOException;
    void update(String collectionName, Map<String, Object> fields) throws SolrServerException, IOException;
    /**
     * Delete takes only a document id, whereas add and update take a full field map.
     */
    void delete(String collectionName, String id) throws SolrServerException, IOException;
}
