/*
 * Reads student documents from Elasticsearch and bulk-copies every student row from the database
 * into an index. A lookup fetches one document by index, type and id and returns its stored source
 * as a map. The import pages through OrgStudentDao and serializes each OrgStudent to JSON with the
 * inherited objectMapper. It queues each result on a BulkProcessor, which groups the writes into
 * batched requests. The processor is flushed after the last page and closed in a finally block.
 */
package com.ixtavan.tianxiao.dal.es.dao.impl;

import com.ixtavan.tianxiao.dal.es.dao.EsStudentsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class EsStudentDaoImpl extends AbstractEsBaseDao implements EsStudentsDao{
    private static final Logger log = LoggerFactory.getLogger(EsStudentDaoImpl.class);

    @Autowired
    OrgStudentDao orgStudentDao;


    @Override
    public Map<String,Object> getStudentByIndexTypeId(String indexName,String indexType,String id){
        TransportClient client = this.getClient();
        // Blocks until the get request completes, using the shared client from the base class.
        GetResponse response = client.prepareGet(indexName, indexType, id).get();
        return response.getSource();
    }

    //允许多个并发线程
    @Override
    @SneakyThrows
    @Transactional(readOnly = true)
    public void importAllOrgStudentFromDbToEs(String indexName, String indexType) {
        long startTime = System.currentTimeMillis();
        // A batch is sent when 10000 actions or 10 MB have accumulated, whichever comes first,
        // with up to 3 batches in flight while rows keep being added.
        BulkProcessor bulkProcessor = BulkProcessor.builder(
                getClient(),
                new BulkProcessor.Listener() {
                    public void beforeBulk(long executionId, BulkRequest request) {
                        log.info("going to bulk, executionId:{}, numOfActions:{}",executionId,request.numberOfActions());
                    }

                    // hasFailures only reports that some items in the batch were rejected; nothing
                    // here retries them.
                    public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {
                        log.info("bulk ok, executionId:{}, numOfActions:{}, costs:{}ms, hasFailures:{}",executionId, request.numberOfActions(), response.getTookInMillis(),response.hasFailures());
                    }

                    // Called when the whole bulk request fails, for example on a transport error;
                    // those documents are only logged.
                    public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
                        log.error("bulk failed!, error:{}", failure);
                    }
                })
                .setConcurrentRequests(3)
                .setBulkActions(10000)
                .setBulkSize(new ByteSizeValue(10, ByteSizeUnit.MB))
                .build();

        // Pages are 3000 rows starting at page 1, so the 10000-action limit is reached partway
        // through the fourth page.
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(3000);

        try {
            List<OrgStudent> orgStudentList = orgStudentDao.getByPage(page);

            // The loop stops at the first empty page; a null list would throw on size().
            while (orgStudentList.size() > 0) {

                for (OrgStudent orgStudent : orgStudentList) {
                    // The student id is used as the document id, so a repeated import overwrites
                    // existing documents instead of duplicating them.
                    bulkProcessor.add(new IndexRequest().index(indexName).type(indexType).id(orgStudent.getId().toString()).
                            source(objectMapper.writeValueAsBytes(orgStudent)));
                }
                page.setPageNum(page.getPageNum() + 1);
                orgStudentList = orgStudentDao.getByPage(page);

            }
            // Sends the final partial batch that neither the count limit nor the size limit has
            // triggered.
            bulkProcessor.flush();
        } finally {
            // Closing in finally releases the processor even when paging or serialization throws.
            bulkProcessor.close();
        }
        log.info("import {} data costs:{}", page.getCount(), System.currentTimeMillis() - startTime);
    }


}
