/*
 * Lombok-backed key holder with a string main key, one secondary key or a list of them.
 */
package com.ixtavan.tianxiao.sal.wx.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class WxCommonCounterKey {

    /**
     * This is a plain String and is not bound to MainKeyType;
     * MainKeyType.course_order_count.name() is one possible value.
     */
    private String mainKey;
    private String secondaryKey;
    private List<String> secondaryKeyList;


    public static enum MainKeyType {
        course_order_count,
    }
}
