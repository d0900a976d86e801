/*
 * Sends GET requests to remote endpoints and turns their JSON replies into RestfulResult objects
 * or typed collections. rest builds baseUrl/controller/method, fetches it through HttpClientUtils,
 * and maps a blank or literal "null" body to a result with code 1. callReturnListData builds on
 * rest and treats code 1 as "no data", so empty replies become empty lists. callReturnData instead
 * goes through CommonUtils.rest directly and returns only the data.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.util;

import com.ixtavan.doorgod.dto.RestfulResult;
import com.ixtavan.doorgod.utils.CommonUtils;
import com.ixtavan.tianxiao.assignment.common.enums.AssignmentErrorCode;
import com.ixtavan.tianxiao.assignment.common.exception.BusinessException;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.beust.jcommander.internal.Lists;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdCallUtil {

    private static final Logger log = LoggerFactory.getLogger(ThirdCallUtil.class);
    /**
     * 调用远程接口，并把返回数据转换为指定类型的集合；返回码为1时返回空集合
     */
    public static <T> Collection<T> callReturnListData(CommonUtils.RestMethod request, String callUrl,
                                                          String controller,String method, Map<String, String> params, Class<T> valueType)
            throws Exception {
        // Any code other than 1, including error codes, has its data converted. Only code 1
        // short-circuits to an empty list.
        RestfulResult result = rest(callUrl, controller, method, params);
        if(result.getCode()!=1){
            // json-lib builds the array from the untyped data, then toCollection maps each element
            // onto the bean properties of valueType.
            JSONArray jsonArray = JSONArray.fromObject(result.getData());
            Collection<T> classinfos = JSONArray.toCollection(jsonArray, valueType);
            return classinfos;
        }else{
            return Lists.newArrayList();
        }

    }

    /**
     * 通过 CommonUtils.rest 调用远程接口并返回其数据
     */
    public static <T> T callReturnData(CommonUtils.RestMethod request, String callUrl,
                                       String controller, String method, Map<String, String> params, Class<T> valueType)
            throws Exception {
        // Unlike the other two methods, this one passes the request method through, and it passes
        // null as the fifth argument.
        RestfulResult<T> result = CommonUtils
                .rest(request, callUrl, controller, method, null, params, valueType);
        return result.getData();
    }

    /**
     * 以 GET 方式请求 baseUrl/controller/method，并把返回的 JSON 解析为 RestfulResult
     */
    public static <T> RestfulResult<T> rest(String baseUrl, String controller, String method,Map<String, String> params) {
        RestfulResult<T> result = null;
        try {

            // The URL is plain concatenation with "/": base "B", controller "assignment" and
            // method "saveStudent" give "B/assignment/saveStudent". A trailing slash on baseUrl
            // yields a double slash.
            StringBuilder loginUrl = new StringBuilder();
            loginUrl.append(baseUrl);
            loginUrl.append("/").append(controller);
            loginUrl.append("/").append(method);
            log.debug("request url ={},param={}",loginUrl.toString(), params);
            String resultJson ;


            resultJson  = HttpClientUtils.doGet(loginUrl.toString(), params, "UTF-8");

            ObjectMapper mapper = new ObjectMapper();
            log.info("rest.resultJson:{}",resultJson);
            // Ignoring unknown properties lets replies carry extra fields without failing the
            // parse.
            mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
            // A blank body or the text "null" becomes code 1, the same code that
            // callReturnListData reads as empty.
            if(StringUtils.isNotBlank(resultJson)&&!resultJson.equals("null")){
                // The raw RestfulResult class is used, so the data stays untyped (maps, lists,
                // numbers) whatever T the caller expects.
                result = mapper.readValue(resultJson, (RestfulResult.class));
            }else{
                result = new RestfulResult<T>();
                result.setCode(1);
                result.setMsg("返回信息异常");
            }

        } catch (Exception e) {
            // Every failure, whether from HTTP or from JSON parsing, is logged and rethrown as a
            // SYSTEM_ERROR BusinessException, so callers never see the original exception type.
            log.info("httpclient catch {}", e);
            throw new BusinessException(AssignmentErrorCode.SYSTEM_ERROR, "502，erp挂了");

        }

        log.info("-------------------------");
        return result;
    }
}
