/*
 * Stores plain Java objects as MongoDB documents and reads them back, converting objects through
 * Gson JSON and the driver's JSON parser. The constructor takes a snapshot of existing collection
 * names into a synchronized list once MongoTemplate reports that its setup is over. If setup is
 * not over, or listing fails, the operator is marked unusable and every getTableCollection call
 * throws. Inserts, searches, updates and deletes all get their collection through
 * getTableCollection, which creates a missing collection and its unique indexes the first time
 * this instance sees that name.
 */
package com.ixtavan.tianxiao.dal.activity.mongo;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 请注意：该类的使用需要使用单例模式。
 *
 */
@Service
public class MongoDBOperator {
    private static final Logger log = LoggerFactory.getLogger(MongoDBOperator.class);
    /**
     * Collection names this instance already knows exist. It is filled by the constructor,
     * appended to by initTable, and read without a lock by getTableCollection.
     */
    private List<String> tables;
    private MongoDatabase database = null;
    /**
     * Starts true and is only ever set to false, in the constructor, when setup is not over or
     * listing the collections fails.
     */
    private volatile boolean isInitSucc = true;
    
    /**
     * Runs the MongoDB lookup once per instance. The class comment asks for a single instance, so
     * the snapshot and index handling are not repeated.
     */
    public MongoDBOperator() {
        tables = Collections.synchronizedList(Lists.<String>newArrayList());
        try {
            if (MongoTemplate.isInitOver()) {
                database = MongoTemplate.getMongoDatabase();
                MongoIterable<String> collections = database.listCollectionNames();
                MongoCursor<String> iterator = collections.iterator();
                while (iterator.hasNext()) {
                    tables.add(iterator.next());
                }
            } else {
                isInitSucc = false;
                log.info(" can not init MongoDBOperator ");
            }
        } catch (Exception e) {
            // The database field may already be assigned when listing fails, so getTableCollection
            // checks this flag as well as the null reference.
            isInitSucc = false;
            log.info(" can not init MongoDBOperator ");
            log.warn("exception is:{} ", e);
        }
    }
    
    private void checkIndex(String[] uniqueKeys) {
        
    }
    
    /**
     * Unique indexes are created only when the name is missing from the list. For example, if
     * "order" already existed when the constructor ran, getTableCollection("order", "orderNo")
     * never creates the orderNo index.
     */
    private void initTable(String tableName, String[] uniqueKeys) {
        // The contains check is repeated under the lock, so two threads that both missed the name
        // outside the lock create the collection and indexes only once.
        synchronized (tables) {
            if (!tables.contains(tableName)) {
                //创建文档
                if (!database.listCollectionNames().into(new ArrayList<String>()).contains(tableName)) {
                    database.createCollection(tableName);
                }
                MongoCollection<Document> collection = database.getCollection(tableName);
                //创建唯一约束索引
                if (GenericsUtils.notNullAndEmpty(uniqueKeys)) {
                    for (String uniqueKey : uniqueKeys) {
                        log.info("create unique index : {} ", uniqueKey);
                        // Each key gets its own single-field ascending unique index, so several
                        // keys are unique separately, not as a combination.
                        Document key = new Document(uniqueKey, 1); //1-升序，-1-降序
                        IndexOptions indexOption = new IndexOptions();
                        indexOption.unique(true);
                        collection.createIndex(key, indexOption);
                    }                    
                }
                tables.add(tableName);
            }
        }
    }
    
    public MongoCollection<Document> getTableCollection(String tableName, String... uniqueKeys) {
        if (!isInitSucc || database == null) {
            throw new RuntimeException("mongodbserver is not init ");
        }
        // This is a fast check without a lock. initTable settles races on the same name.
        if (!tables.contains(tableName)) {
            log.info("table {} not exists!", tableName);
            initTable(tableName, uniqueKeys);
        }
        checkIndex(uniqueKeys);
        MongoCollection<Document> collection = database.getCollection(tableName);
        return collection;
    }
    
    public void insertDocument(String tableName, Object obj, String... uniqueKeys) {
        // Wraps the object in a one-element list, so single inserts get the same conversion and
        // error handling.
        insertDocuments(tableName, Arrays.asList(obj), uniqueKeys);
    }
    
    public void insertDocuments(String tableName, Collection<? extends Object> objs, String... uniqueKeys) {
        // A null or empty collection returns before the init check, so it succeeds even when the
        // operator is unusable.
        if (GenericsUtils.isNullOrEmpty(objs)) return;
        
        MongoCollection<Document> tableCollection = getTableCollection(tableName, uniqueKeys);
        List<Document> documents = new ArrayList<>();
        Gson gson = new Gson();
        for (Object obj : objs) {
            if (obj instanceof Document) {
                documents.add((Document) obj);
            } else {
                // Non-Document objects take the Gson JSON form. Stored field names therefore
                // follow Gson's mapping, and null fields are left out by a default Gson.
                DBObject parse = (DBObject) JSON.parse(gson.toJson(obj));
                documents.add(new Document(parse.toMap()));
            }            
        }
        
        try {
            // insertMany is ordered by default, so it stops at the first failing document, such as
            // a duplicate on a unique index. Earlier documents stay stored. Errors are logged and
            // rethrown to the caller.
            tableCollection.insertMany(documents);
        } catch (MongoBulkWriteException e) {
            log.error("dub document ");
            throw e;
        } catch (Exception e) {
            log.error("error exception : {} ", e);
            throw e;
        }        
    }
    
    public <T> T searchObj(String tableName, Map<String, ? extends Object> searcher, Class<T> clazz, Gson... gsons) {
        // Fetches every match and keeps only the first. It returns null when nothing matches.
        List<T> searchObjs = searchObjs(tableName, searcher, clazz, gsons);
        if (GenericsUtils.notNullAndEmpty(searchObjs)) {
            return searchObjs.get(0);
        } else {
            return null;
        }
    }
    
    public <T> List<T> searchObjs(String tableName, Map<String, ? extends Object> searcher, Class<T> clazz, Gson... gsons) {
        if (searcher == null) {
            // A null searcher becomes an empty filter, which matches every document in the
            // collection.
            searcher = new HashMap<>();
        }
        MongoCollection<Document> tableCollection = getTableCollection(tableName);
        Document doc = new Document();
        for (Map.Entry<String, ? extends Object> entry : searcher.entrySet()) {
            doc.append(entry.getKey(), entry.getValue());
        }
        log.info("======= doc is :{} ", doc.toJson());
        FindIterable<Document> find = tableCollection.find(doc);
        MongoCursor<Document> iterator = find.iterator();
        List<T>ret = new ArrayList<>();
        Gson gson = null;
        // Only the first Gson passed is used, for example one with custom type adapters. Otherwise
        // a default Gson is used.
        if (GenericsUtils.isNullOrEmpty(gsons)) {
            gson = new Gson();
        } else {
            gson = gsons[0];
        }
        while (iterator.hasNext()) {
            Document next = iterator.next();
            ret.add(gson.fromJson(next.toJson(), clazz));
        }
        return ret;
    }
    
    public void updateDocument(Object obj, String tableName, Map<String, Object> updateQuery) {
        // A null or empty filter returns without writing, so a replace never targets an arbitrary
        // first document.
        if (GenericsUtils.isNullOrEmpty(updateQuery))
            return;
        MongoCollection<Document> tableCollection = getTableCollection(tableName);
        Document updateFilter = new Document();
        for (Map.Entry<String, ? extends Object> entry : updateQuery.entrySet()) {
            updateFilter.append(entry.getKey(), entry.getValue());
        }
        
        Gson gson = new Gson();
        Document document = new Document();
        if (obj instanceof Document) {
            document = (Document) obj;
        } else {
            DBObject parse = (DBObject) JSON.parse(gson.toJson(obj));
            document = new Document(parse.toMap());
        }
        
        // Replaces the whole first matching document, so fields absent from obj are dropped.
        // Nothing is inserted when no document matches.
        tableCollection.findOneAndReplace(updateFilter, document);
    }
    
    /**
     * Unlike updateDocument there is no guard here. An empty map becomes an empty filter, and
     * deleteMany removes every document in the collection.
     */
    public void delDocument(String tableName, Map<String, Object> updateQuery) {
        MongoCollection<Document> tableCollection = getTableCollection(tableName);
        Document updateFilter = new Document();
        for (Map.Entry<String, ? extends Object> entry : updateQuery.entrySet()) {
            updateFilter.append(entry.getKey(), entry.getValue());
        }
        
        DeleteResult result = tableCollection.deleteMany(updateFilter);
        log.info("del document param:{} with updateFilter:{}, result:{} ", updateQuery, updateFilter, result);
    }
    
    public <T> List<T> searchObjs(String tableName, Map<String, ? extends Object> searcher, PageDto pageDto, BasicDBObject orderByObject, Class<T> clazz) {
        if (searcher == null) {
            searcher = new HashMap<>();
        }
        MongoCollection<Document> tableCollection = getTableCollection(tableName);
        Document doc = new Document();
        for (Map.Entry<String, ? extends Object> entry : searcher.entrySet()) {
            doc.append(entry.getKey(), entry.getValue());
        }
        FindIterable<Document> find = tableCollection.find(doc);
        // The count uses the same filter before paging, so it is the total number of matches, not
        // the size of this page.
        long count = tableCollection.count(doc);
        if (pageDto != null) {
            // pageNum counts from 1. For example, pageNum 3 with pageSize 20 skips 40 documents
            // and returns at most 20. The count is stored as an int on pageDto.
            find.skip((pageDto.getPageNum() - 1) * pageDto.getPageSize());
            find.limit(pageDto.getPageSize());
            pageDto.setCount((int) count);
        }
        
        if (orderByObject != null) {
            // The sort is set after skip and limit, but the server sorts before skipping, so pages
            // follow this order.
            find.sort(orderByObject);
        }

        MongoCursor<Document> iterator = find.iterator();
        List<T> ret = new ArrayList<>();
        Gson gson = null;
        // This overload always converts with a default Gson and has no custom Gson parameter.
        gson = new Gson();
        while (iterator.hasNext()) {
            Document next = iterator.next();
            ret.add(gson.fromJson(next.toJson(), clazz));
        }
        return ret;        
    }
}
