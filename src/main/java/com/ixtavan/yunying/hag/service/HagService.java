package com.ixtavan.yunying.hag.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.yunying.hag.common.web.WebResponse;
import com.ixtavan.yunying.hag.dal.bo.Entity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of HAG, the resource (entity list) service, at the URLs of hag.properties (hag.http.url.addEntity,
 * hag.http.url.delEntity, hag.http.url.downloadList): form posts of the resource name and an entity name.
 */
public class HagService {

    private static final TypeReference<WebResponse<String>> STRING_ANSWER = new TypeReference<WebResponse<String>>() {
    };

    private static final TypeReference<WebResponse<List<String>>> LIST_ANSWER =
            new TypeReference<WebResponse<List<String>>>() {
            };

    /**
     * Adds each entity to the resource; the answer of the first failed entity, else of the last one.
     */
    public WebResponse<String> addEntitiesToResource(Long tokenId, String token, List<Entity> entities, String resource) {
        return eachEntity(PropertiesReader.getValue("hag", "hag.http.url.addEntity"), tokenId, token, entities, resource);
    }

    /**
     * Removes each entity from the resource; the answer of the first failed entity, else of the last one.
     */
    public WebResponse<String> delEntitiesOfResource(Long tokenId, String token, List<Entity> entities, String resource) {
        return eachEntity(PropertiesReader.getValue("hag", "hag.http.url.delEntity"), tokenId, token, entities, resource);
    }

    /**
     * Whether the resource lists this entity (e.g. an org number in a switch list).
     */
    public boolean hasPermission(long entityName, int type, String resource) {
        Map<String, Object> params = new HashMap<>();
        params.put("resource", resource);
        params.put("type", type);
        WebResponse<List<String>> answer = read(
                HttpClientUtils.doPost(PropertiesReader.getValue("hag", "hag.http.url.downloadList"), params), LIST_ANSWER);
        return answer.getStatus() == 0 && answer.getData() != null
                && answer.getData().contains(String.valueOf(entityName));
    }

    private WebResponse<String> eachEntity(String url, Long tokenId, String token, List<Entity> entities, String resource) {
        WebResponse<String> answer = new WebResponse<>();
        for (Entity entity : entities) {
            Map<String, Object> params = new HashMap<>();
            params.put("token_id", tokenId);
            params.put("token", token);
            params.put("resource", resource);
            params.put("name", entity.getName());
            answer = read(HttpClientUtils.doPost(url, params), STRING_ANSWER);
            if (answer.getStatus() != 0) {
                return answer;
            }
        }
        return answer;
    }

    private static <T> WebResponse<T> read(String body, TypeReference<WebResponse<T>> type) {
        try {
            return JacksonUtil.str2Obj(body, type);
        } catch (IOException | IllegalArgumentException e) {
            throw new WebServiceException(e);
        }
    }
}
