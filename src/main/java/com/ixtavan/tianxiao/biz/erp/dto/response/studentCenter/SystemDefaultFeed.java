/*
 * A plain timeline entry: the base feed fields, plus a data block holding only the operator's name
 * and avatar, a time and a content text.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SystemDefaultFeed extends UCStudentFeed {

    private DefaultData data;

    @Data
    public static class DefaultData {
        private String opName;
        private String opAvatar;
        private Date createTime;
        private String content;
    }
}
