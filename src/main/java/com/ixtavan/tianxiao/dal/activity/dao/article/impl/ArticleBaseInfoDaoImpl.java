/*
 * Reads and writes article documents in the MongoDB "article" collection, reached through
 * MongoTemplate.getConnection. Each read runs a driver query and sends every returned document
 * through parseDocument, which copies the shared fields onto an ArticleBaseInfo or ArticleDetail.
 * Detail reads then add the content field. Writes either set the image of one article or bulk
 * insert new articles that have been converted to documents through Gson.
 */
package com.ixtavan.tianxiao.dal.activity.dao.article.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.activity.dao.article.ArticleBaseInfoDao;
import com.ixtavan.tianxiao.dal.activity.mongo.MongoTemplate;
import com.ixtavan.tianxiao.dal.activity.po.ArticleBaseInfo;
import com.ixtavan.tianxiao.dal.activity.po.ArticleDetail;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.mongodb.BasicDBObject;
import com.mongodb.Block;
import com.mongodb.DBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.WriteModel;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class ArticleBaseInfoDaoImpl implements ArticleBaseInfoDao {
    private static final Logger log = LoggerFactory.getLogger(ArticleBaseInfoDaoImpl.class);
    private static final String COLLECTION = "article";

    @Override
    public List<ArticleBaseInfo> findArticleBaseInfoListByPage(int type, PageDto pageDto) {
        // Zero-based offset for the page, for example pageNum 3 with pageSize 10 skips 20
        // documents; pageNum is expected to be 1 or more.
        int first = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
        BasicDBObject query = new BasicDBObject();
        query.put("category", type);
        // Only articles that have an articleImg field are listed, and the count below uses the
        // same filter.
        query.put("articleImg", new Document("$exists", 1));
        // The total is written into pageDto as a side effect, so callers read the result count
        // from the object they passed in.
        long totalCount = MongoTemplate.getConnection(COLLECTION).count(query);
        // MongoDB applies sort before skip and limit whatever the call order, so pages follow
        // newest pushTime first; pushTime is read as a string, so its stored form decides the
        // order.
        FindIterable<Document> iterable =
            MongoTemplate.getConnection(COLLECTION).find(query).skip(first)
                .sort(new Document("pushTime", -1)).limit(pageDto.getPageSize());
        pageDto.setCount((int) totalCount);
        final List<ArticleBaseInfo> list = new ArrayList<ArticleBaseInfo>();
        Block<Document> block = new Block<Document>() {
            @Override
            public void apply(final Document document) {
                ArticleBaseInfo baseInfo = new ArticleBaseInfo();
                parseDocument(document, baseInfo);
                list.add(baseInfo);
            }
        };
        iterable.forEach(block);
        return list;
    }

    @Override
    public Map<String, ArticleDetail> findArticleBaseInfoListByIds(List<String> ids) {
        // Null or empty input returns an empty map without touching the database.
        if (ids == null || ids.size() < 1) {
            return Collections.emptyMap();
        }
        List<ObjectId> objectIds = CollectionUtils.extractList(ids, new CollectionUtils.Extracter<ObjectId, String>() {
            @Override
            public ObjectId extract(String s) {
                log.info("[ObjectId] ObjectId==={}", s);
                // A string that is not a 24-character hex ObjectId makes the ObjectId constructor
                // throw IllegalArgumentException, which aborts the whole lookup.
                return new ObjectId(s);
            }
        });
        FindIterable<Document> iterable =
            MongoTemplate.getConnection(COLLECTION).find(Filters.in("_id", objectIds));
        final List<ArticleDetail> list = new ArrayList<ArticleDetail>();
        Block<Document> block = new Block<Document>() {
            @Override
            public void apply(final Document document) {
                ArticleDetail detail = new ArticleDetail();
                parseDocument(document, detail);
                detail.setContent(document.getString("content"));
                list.add(detail);
            }
        };
        iterable.forEach(block);
        Map<String, ArticleDetail> map = new HashMap<String, ArticleDetail>();
        if (list != null && list.size() > 0) {
            // Entries are keyed by the hex form of _id, the same form the caller passed in, so
            // callers can look up their own ids directly.
            map = CollectionUtils.extractMap(list, new CollectionUtils.Extracter<String, ArticleDetail>() {
                @Override
                public String extract(ArticleDetail articleBaseInfo) {
                    return articleBaseInfo.getId();
                }
            });
        }
        return map;
    }

    @Override
    public ArticleDetail findArticleDetailById(String articleId) {
        // A new object is returned even when no document matches, so the caller gets empty fields
        // rather than null.
        final ArticleDetail detail = new ArticleDetail();
        FindIterable<Document> iterable =
            MongoTemplate.getConnection(COLLECTION).find(Filters.eq("_id", new ObjectId(articleId)));
        Block<Document> block = new Block<Document>() {
            @Override
            public void apply(final Document document) {
                parseDocument(document, detail);
                detail.setContent(document.getString("content"));
            }
        };
        iterable.forEach(block);
        return detail;
    }

    @Override
    public ArticleBaseInfo findArticleBaseInfoById(String articleId) {
        FindIterable<Document> iterable =
            MongoTemplate.getConnection(COLLECTION).find(Filters.eq("_id", new ObjectId(articleId)));
        final ArticleBaseInfo baseInfo = new ArticleBaseInfo();
        Block<Document> block = new Block<Document>() {
            @Override
            public void apply(final Document document) {
                // When no document matches, the block never runs, and the caller gets an
                // ArticleBaseInfo whose fields are all unset.
                if (document != null) {
                    ArticleBaseInfoDaoImpl.this.parseDocument(document, baseInfo);
                }
            }
        };
        iterable.forEach(block);
        return baseInfo;
    }

    /**
     * Fills the given object in place and returns it, so the ArticleDetail callers can reuse it
     * before adding content.
     */
    private ArticleBaseInfo parseDocument(Document document, ArticleBaseInfo baseInfo) {
        baseInfo.setId(document.getObjectId("_id").toHexString());
        baseInfo.setAbstractContent(document.getString("abstractContent"));
        baseInfo.setArticleImg(document.getString("articleImg"));
        baseInfo.setArticleTitle(document.getString("articleTitle"));
        baseInfo.setCategory(document.getInteger("category"));
        baseInfo.setArticleUrl(document.getString("articleUrl"));
        baseInfo.setPushTime(document.getString("pushTime"));
        // counts may be stored either as integers or as strings
        try {
            // getInteger casts the stored value, so a string count throws ClassCastException and
            // the catch reads it as text; a missing field gives null, which String.valueOf turns
            // into the text "null".
            baseInfo.setThumbUpCount(String.valueOf(document.getInteger("thumbUpCount")));
        } catch (ClassCastException e) {
            baseInfo.setThumbUpCount(document.getString("thumbUpCount"));
        }
        try {
            baseInfo.setVisitCount(String.valueOf(document.getInteger("visitCount")));
        } catch (ClassCastException e) {
            baseInfo.setVisitCount(document.getString("visitCount"));
        }
        baseInfo.setThumbUpRate(document.getString("thumbUpRate"));
        baseInfo.setAuthor(document.getString("author"));
        return baseInfo;
    }

    @Override
    public void updateArticle(ArticleBaseInfo abi) {
        // Only articleImg is changed, and a missing id matches nothing, so nothing is inserted.
        MongoTemplate.getConnection(COLLECTION).updateOne(new Document("_id", new ObjectId(abi.getId())),
            new Document("$set", new Document("articleImg", abi.getArticleImg())));
    }

    @Override
    public void insertArticles(List<ArticleBaseInfo> articles) {
        List<WriteModel<Document>> insert = Lists.newArrayList();
        Gson gson = new Gson();
        for (Object obj : articles) {
            // Gson emits the object's Java field names and leaves out null fields, so the stored
            // keys follow ArticleBaseInfo's fields.
            DBObject parse = (DBObject) JSON.parse(gson.toJson(obj));
            insert.add(new InsertOneModel<Document>(new Document(parse.toMap())));
        }
        MongoCollection<Document> connection = MongoTemplate.getConnection(COLLECTION);
        BulkWriteOptions options = new BulkWriteOptions();
        // An unordered bulk write lets the server go on with the remaining inserts after one
        // fails, and the failures are reported together in the exception.
        options.ordered(false);
        // The driver refuses an empty list of write requests, so an empty input returns here
        // without a write.
        if (insert.isEmpty()) {
            return;
        }
        try{
			// Failures are logged and rethrown, so the caller does not move its sync time on.
			connection.bulkWrite(insert, options);
        }catch(Exception e){
        	log.error("encount a error : {} ", e);
        	throw e;
        }
    }
}
