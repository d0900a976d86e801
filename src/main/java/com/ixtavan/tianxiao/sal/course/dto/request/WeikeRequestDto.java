/*
 * Holds the filters for a paged course search, received as JSON text strings, together with typed
 * fields parsed from them. Callers set the string fields and then call build() before reading the
 * lists, price bounds or order map. A source string that is blank leaves its typed field as it
 * was, which is null unless it was set directly.
 */
package com.ixtavan.tianxiao.sal.course.dto.request;

import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class WeikeRequestDto extends PageDto {
    private static final Logger log = LoggerFactory.getLogger(WeikeRequestDto.class);
    private String searchKey; // 搜索 课程码、课程名、关键词
    private String teacherIds; // 老师user_ids
    private String groupIds; // 课程分类，多位id 内置分类
    private String exGroupIds; // 课程类型，多位id 自定义分类
    private List<Long> teacherIdList; // 老师user_ids
    private List<Integer> groupIdList; // 课程分类id 内置分类
    private List<Integer> exGroupIdList; // 课程类型id 自定义分类
    private String price; // [50,2500]
    private String orderCondition; // {"createTime":"1"}
    private Map<String, String> orderConditionMap; // 排序条件
    // 由price解析出的价格上下限
    private Double hPrice;
    private Double lPrice;
    private Integer status; // 状态
    /**
     * Defaults to false, so this flag reads as null only if a caller sets it to null.
     */
    private Boolean loadTeacherList = false; // 是否加载老师列表

    private Integer courseType;
    private Integer chargeType;

    /**
     * @功能描述: 根据传入的字符串参数解析出列表、价格区间和排序条件，返回当前WeikeRequestDto对象
     * @throws JsonMappingException
     * @throws JsonParseException
     * @throws IOException
     */
    public WeikeRequestDto build() throws JsonParseException, JsonMappingException, IOException {

        // 反序列化price 应该包含两个值，若只有下限，则传一个值
        if (StringUtils.isNoneBlank(price)) {
            List<Double> priceList = JacksonUtil.str2List(price, Double.class);
            if (CollectionUtils.isNotEmpty(priceList)) {
                // A single value sets only the lower bound: "[50]" gives lPrice 50 and leaves
                // hPrice unset. "[50,2500]" gives lPrice 50 and hPrice 2500, and any values after
                // the second are ignored. An empty array leaves both bounds unchanged.
                if (priceList.size() == 1) {
                    lPrice = priceList.get(0);
                }
                if (priceList.size() >= 2) {
                    lPrice = priceList.get(0);
                    hPrice = priceList.get(1);
                }

            }
        }

        // 反序列化orderCondition
        if (StringUtils.isNoneBlank(orderCondition)) {
            // Parses a JSON object into a key-to-value map, for example {"createTime":"1"} becomes
            // createTime mapped to "1".
            orderConditionMap = (Map<String, String>) JacksonUtil.str2Obj(orderCondition, Map.class);

        }

        // 反序列化groupIds
        if (StringUtils.isNoneBlank(groupIds)) {
            groupIdList = JacksonUtil.str2List(groupIds, Integer.class);

        }
        // 反序列化exGroupIds
        if (StringUtils.isNoneBlank(exGroupIds)) {
            exGroupIdList = JacksonUtil.str2List(exGroupIds, Integer.class);

        }
        // 反序列化teacherIds
        if (StringUtils.isNoneBlank(teacherIds)) {
            teacherIdList = JacksonUtil.str2List(teacherIds, Long.class);

        }

        // Returning this lets a caller pass dto.build() straight on as the filled request.
        return this;

    }

    public static void main(String[] args) throws JsonParseException, JsonMappingException, IOException {
        // Parses a fixed sample object with the same str2Obj call that build() uses, then logs it
        // at debug level.
        Map<String, String> m = (Map<String, String>) JacksonUtil.str2Obj("{\"sss\":\"ttt\"}", Map.class);
        log.debug("m={}", m);
    }

}
