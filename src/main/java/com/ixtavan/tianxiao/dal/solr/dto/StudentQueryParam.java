/*
 * Holds the filters, ranges, sort options and flags for a student query in one mutable bean.
 * Lombok @Data generates the getters, setters, equals and hashCode, and @ToString generates the
 * string form.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import com.ixtavan.tianxiao.dal.solr.enums.OpType;
import com.ixtavan.tianxiao.dal.solr.enums.StudentLessonStatus;
import com.ixtavan.tianxiao.dal.solr.enums.TimeType;

import lombok.Data;
import lombok.ToString;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Data
@ToString
public class StudentQueryParam {
    private StudentLessonStatus status;
    private String searchKey;
    private OpType opType;
    private Long number;
    private Integer lessonStatus;
    private Integer leftMinClassHour;
    private Integer leftMaxClassHour;
    private TimeType followTime;
    private TimeType createTime;
    private TimeType enrollTime;
    private Long orgId;
    private Integer cascadeId;
    private Integer gender;
    /**
     * Starts as an empty set rather than null, so callers can add ids without a null check, though
     * a setter can still replace it.
     */
    private Set<Long> studentIds = new HashSet<>();
    private String dateFieldKey;
    private Date start;
    private Date end;
    private String queryStr;//查询的字段
    private String queryValue;//查询的value
    /**
     * Primitive booleans default to false, so these flags stay off unless set.
     */
    private boolean needQueryByAuthority;//是否需要根据权限查询
    private boolean needSortLeftTimeWithAccount;//是否需要结合账户信息按剩余课时排序
    private Integer orgNumber;
    private List<Long> addCascadeIds;
    /**
     * Defaults to 0 when never set.
     */
    private int orderType = 0;
    private String orderName;
    private boolean needClassInfo;
    /**
     * Like studentIds, starts as an empty set instead of null.
     */
    private Set<Long> ownCourseIds = new HashSet<Long>();
    private Integer infoFillStatus;
    private Integer source;
    private Integer scheduleStatus;
    private Integer refundClassStatus;
    private Integer stuCenterBindStatus;
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDayOfMonth;
    private Integer lessonStatType;
    /**
     * Boxed, so null can mean no bound, separate from zero.
     */
    private Integer minNum;
    private Integer maxNum;
    private String selectFieldKey;
    private String selectFieldValue;

    /**
     * Returns false for every instance, whatever fields are set.
     */
    public boolean isNotFilterCondition(){
        return false;
    }
}
