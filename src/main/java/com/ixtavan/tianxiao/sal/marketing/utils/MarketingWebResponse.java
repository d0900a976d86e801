/*
 * Builds a JSON-ready response whose payload is either a list or a string-keyed map made by
 * flattening objects' readable properties, plus a separate map of top-level entries. Callers chain
 * build or a constructor with addData, the inner and outer add, remove and move calls,
 * nullToRemove and dataToList, then finish with toWebResponse or toWebResponseWithLog. Those merge
 * code, msg and data into the outer map and copy it into a MarketingWebResponseMap. The dataIsList
 * flag, shared by every method, decides whether inner-map calls work or throw
 * UnsupportedOperationException. Instances are mutable and hold no locks.
 */
package com.ixtavan.tianxiao.sal.marketing.utils;

import com.ixtavan.tianxiao.dto.UniverseErrorCode;
import com.ixtavan.tianxiao.dto.WebResponse;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.CourseDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendResp;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketingWebResponse extends WebResponse<Object> {
    private static final long serialVersionUID = 6851388595876586409L;
    private static final Logger log = LoggerFactory.getLogger(MarketingWebResponse.class);
    /**
     * True unless Config.SYSTEM_ENV equals online ignoring case, so a null environment also
     * enables logging; being public and non-final, it can be changed at runtime by any caller.
     */
    public static boolean canLogWithResponse = false;
    
    static {
        String env = Config.SYSTEM_ENV;
        if(env == null || !env.equalsIgnoreCase("online")){
            canLogWithResponse =true;
        }
    }
    /**
     * True while the base data holds a collection, array or other Iterable instead of the
     * flattened map; inner-map add and remove calls throw while it is set.
     */
    private boolean dataIsList = false;
    /**
     * When non-null, toWebResponse emits this value as data in place of the base data.
     */
    private Object dataToListValue = null;
    /**
     * When set, toWebResponse drops null-valued entries from copies of the outer and inner maps.
     */
    private boolean nullToRemove;
    
    /**
     * Entries emitted at the top level beside code, msg and data; toWebResponse writes code, msg
     * and possibly data into this map, overwriting caller keys of those names.
     */
    private Map<String, Object> outerDataMap = Maps.newHashMap();//redundant field from data
    private MarketingWebResponse() {}

    public MarketingWebResponse(Object data) {
        paddingData(data);
    }

    public MarketingWebResponse(UniverseErrorCode errorCode) {
        super(errorCode);
    }

    public MarketingWebResponse(UniverseErrorCode errorCode, String msg) {
        super(errorCode, msg);
    }

    /**
     * Merges into the existing map when one is held, otherwise starts over. Trace: addData(list)
     * stores the list and sets dataIsList; a following addData(bean) sees dataIsList, discards the
     * list and flattens the bean into a new map; a further addData(bean2) adds bean2's properties,
     * overwriting same-named keys. A first call with null ends with an empty map, because
     * flattening null yields no entries.
     */
    private void paddingData(Object data) {
        if (super.getData() != null && !dataIsList) {
            paddingDataFromObj(data);
        } else if (!checkoutIsArray(data)) { //未填充之前是否是list
            super.setData(new HashMap<String, Object>());
            dataIsList = false;
            paddingDataFromObj(data);
        } else {
            super.setData(data);
            dataIsList = true;
        }
    }

    /**
     * Every Collection is also Iterable, so the Iterable test covers both; arrays need the
     * separate getClass check.
     */
    private boolean checkoutIsArray(Object data) {
        if (data == null) {
            return false;
        }
        return data instanceof Collection
                || data.getClass().isArray()
                || data instanceof Iterable;
    }

    /**
     * Same-named keys from earlier objects are overwritten; relies on the base data being a Map,
     * which paddingData ensures whenever dataIsList is false.
     */
    private void paddingDataFromObj(Object data) {
        getSuperDataMap().putAll(ObjectReflectUtil.getFieldValues(data));
    }

    /**
     * Routes the inherited setter through the merging logic, so setData adds to an existing map
     * instead of replacing it.
     */
    @Override
    public void setData(Object data) {
        addData(data);
    }

    public MarketingWebResponse addData(Object data) {
        paddingData(data);
        return this;
    }

    /**
     * A non-Map base data, such as null, is left untouched without error.
     */
    public MarketingWebResponse addInnerData(String key, Object data) {
        if (dataIsList) {
            throw new UnsupportedOperationException("当前数据为列表数据，无法进行其余数据的填充");
        }
        if (super.getData() instanceof Map) {
            ((Map) super.getData()).put(key, data);
        }
        return this;
    }

    public MarketingWebResponse addOuterData(String key, Object data) {
        outerDataMap.put(key, data);
        return this;
    }

    public MarketingWebResponse removeInnerData(String key) {
        if (dataIsList) {
            throw new UnsupportedOperationException("当前数据为列表数据，无法进行其余数据的填充");
        }
        if (super.getData() instanceof Map) {
            ((Map) super.getData()).remove(key);
        }
        return this;
    }

    public MarketingWebResponse removeInnerDatas(String... keys) {
        removeKey(false, keys);
        return this;
    }

    public MarketingWebResponse removeOutterDatas(String... keys) {
        removeKey(true, keys);
        return this;
    }

    /**
     * Inner removals throw on the first key when data is a list, so no inner key is removed in
     * that state.
     */
    private void removeKey(boolean isOutter, String... keys) {
        if (GenericsUtils.notNullAndEmpty(keys)) {
            for (String key : keys) {
                if(isOutter) {
                    removeOuterData(key);
                } else{
                    removeInnerData(key);
                }
            }
        }
    }

    public MarketingWebResponse nullToRemove(boolean nullToRemove) {
        this.nullToRemove = nullToRemove;
        return this;
    }

    /**
     * Moves an entry from the data map to the outer map; a missing or null-valued key still adds
     * that key with a null value to the outer map.
     */
    public MarketingWebResponse replcaeFromInnerData(String key) {
        Object innerData = removeKey(key, false);
        addOuterData(key, innerData);
        return this;
    }

    /**
     * Moves an outer entry into the data map, throwing when data is a list; an absent outer key
     * yields a null inner value.
     */
    public MarketingWebResponse replaceFromOutterData(String key) {
        Object outterData = removeKey(key, true);
        addInnerData(key, outterData);
        return this;
    }

    /**
     * Picks a data-map entry to emit as the whole data field; ignored while data is a list, and a
     * missing key sets the choice back to null so the base data is emitted again.
     */
    public MarketingWebResponse dataToList(String key) {
        if(!dataIsList) {
            dataToListValue = getKey(key, false);
        }
        return this;
    }

    /**
     * Overload of the varargs removeKey, told apart by parameter order; it removes only when the
     * value is non-null and returns that value.
     */
    private Object removeKey(String key, boolean isOutter) {
        Object keyValue = getKey(key, isOutter);
        if(keyValue != null) {
            if (isOutter) {
                removeOuterData(key);
            } else {
                removeInnerData(key);
            }
        }
        return keyValue;
    }

    /**
     * When data is a list, inner lookups fall through to the outer map, so isOutter false still
     * reads outer entries in that state.
     */
    private Object getKey(String key, boolean isOutter) {
        if (!isOutter && !dataIsList) {
            Map<String, Object> dataMap = getSuperDataMap();
            return dataMap.get(key);
        } else {
            return outerDataMap.get(key);
        }
    }

    /**
     * Unchecked cast; callers must ensure the base data is a Map, otherwise ClassCastException is
     * thrown.
     */
    private Map<String, Object> getSuperDataMap() {
        Map<String, Object> dataMap = (Map) super.getData();
        return dataMap;
    }

    /**
     * Unlike dataToList, this works regardless of dataIsList.
     */
    public MarketingWebResponse dataToListFromOuter(String key) {
        dataToListValue = getKey(key, true);
        return this;
    }

    public MarketingWebResponse removeOuterData(String key) {
        outerDataMap.remove(key);
        return this;
    }

    /**
     * Null removal runs before data is added, so a null data value still appears in the output.
     * Example with nullToRemove: outer {tag=null} plus code 0 and msg ok becomes {code=0, msg=ok},
     * then gains data. Without nullToRemove the outer map itself receives data, so repeated calls
     * keep mutating the same map.
     */
    public MarketingWebResponseMap toWebResponse() {
        outerDataMap.put("code", super.getCode());
        outerDataMap.put("msg", super.getMsg());
        Object superData = super.getData();
        Map<String, Object> tempOuterMap = outerDataMap;
        if (nullToRemove) {
            tempOuterMap = removeNullKeys(outerDataMap);
            if (!dataIsList && superData != null) {
                superData = removeNullKeys(getSuperDataMap());
            }
        }

        // A chosen dataToList value replaces the base data entirely in the output.
        if(dataToListValue != null) {
            tempOuterMap.put("data", dataToListValue);
        } else {
            tempOuterMap.put("data", superData);
        }
        return MarketingWebResponseMap.newInstance(tempOuterMap);
    }
    
    /**
     * Serializes the finished map with Jackson and logs it pretty-printed only when
     * canLogWithResponse is set; a serialization failure logs the map's toString instead and the
     * result is still returned.
     */
    public MarketingWebResponseMap toWebResponseWithLog(){
        MarketingWebResponseMap respMap = toWebResponse();
        if(canLogWithResponse){
            ObjectMapper objectMapper = new ObjectMapper();
            StringWriter writer = new StringWriter();
            try {
                objectMapper.writeValue(writer, respMap);
                log.info("[response : ] {}", JsonFormatUtil.formatJson(writer.toString()));
                writer.close();
            } catch (IOException e) {
                log.info("can not writeValue from obj: {} ", respMap);
            }
        }
        return respMap;
    }

    /**
     * Returns a filtered copy and leaves the input map unchanged; keys are gathered first and
     * removed in a second loop because removing through the map while iterating its key set would
     * throw ConcurrentModificationException.
     */
    private Map<String, Object> removeNullKeys(Map<String, Object> valueMap) {
        Map<String, Object> tempMap = Maps.newHashMap(valueMap);
        try {
            List<String> removeKeys = Lists.newArrayList();//空值key列表
            for(String key: tempMap.keySet()) {
                if(tempMap.get(key) == null) {
                    removeKeys.add(key);
                }
            }
            for(String key : removeKeys) {
                tempMap.remove(key);
            }
        } catch (Exception e) {
            log.error("error while removeNullKey L {}", e);
        }
        return tempMap;
    }

    public MarketingWebResponse addMsg(String msg) {
        super.setMsg(msg);
        return this;
    }

    public MarketingWebResponse addCode(UniverseErrorCode code) {
        super.setErrorCode(code);
        return this;
    }

    public MarketingWebResponse addCode(int code) {
        super.setCode(code);
        return this;
    }

    public static MarketingWebResponse build() {
        return new MarketingWebResponse();
    }

    public static MarketingWebResponse build(Object data) {
        return new MarketingWebResponse(data);
    }

    /**
     * Demonstrates the chain: a response object holding two three-element lists is flattened into
     * the data map, null properties are dropped, and the result is logged when logging is enabled.
     */
    public static void main(String[] args) {
        SmsGroupSendResp dto = new SmsGroupSendResp();
        List<CourseDto> courseDtos = Lists.newArrayList();
        courseDtos.add(new CourseDto());
        courseDtos.add(new CourseDto());
        courseDtos.add(new CourseDto());
        dto.setCourses(courseDtos);

        List<StudentDto> studentDtos = Lists.newArrayList();
        studentDtos.add(new StudentDto());
        studentDtos.add(new StudentDto());
        studentDtos.add(new StudentDto());
        dto.setStudents(studentDtos);
        MarketingWebResponse resp = MarketingWebResponse.build()
                .addData(dto)
                .nullToRemove(true);
        resp.toWebResponseWithLog();
    }
}
