/*
 * Carries the filter, paging, sorting and display options of a student list query, and decides in
 * needFilter whether any filter condition is actually set. needFilter first tests specific field
 * combinations, then reads each field that BeanInvokeUtils reports for this class and returns true
 * on the first non-null, non-blank value, ignoring an opType of 0. Lombok @Data generates the
 * accessors, except for the hand-written setSex.
 */
package com.ixtavan.tianxiao.sal.student.dto.request;

import com.ixtavan.tianxiao.beanCopy.BeanInvokeUtils;
import com.ixtavan.tianxiao.beanCopy.BeanMethodInvoke;
import com.ixtavan.tianxiao.beanCopy.InvokeExclude;
import com.ixtavan.tianxiao.beanCopy.Invoker;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class StudentListRequestDto implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(StudentListRequestDto.class);

    private static final long serialVersionUID = 547521844640451760L;

    // 课程
    @InvokeExclude
    private Long courseNumber;

    // 课程分类
    @InvokeExclude
    private Integer courseType;

    // 检索关键字
    private String searchKey;

    // 学生状态
    @InvokeExclude
    private Integer studentStatus;

    // 首字母
    @InvokeExclude
    private String initial;

    // 操作类型
    private Integer opType;

    // 是否排课
    private Integer isSchedule;

    // 最小剩余课时
    private Integer leftMinClassHour;

    // 最大剩余课时
    private Integer leftMaxClassHour;

    // 跟进时间
    private Integer followDate;

    // 创建时间
    private Integer createDate;

    // 入读时间
    private Integer enrollDate;

    // 页号
    @InvokeExclude
    private Integer pageNum = 1;

    // 页大小
    @InvokeExclude
    private Integer pageSize = 20;

    // 性别
    private Integer sex;

    @InvokeExclude
    private String queryStr;

    @InvokeExclude
    private String queryValue;

    private String cascadeIds;

    @InvokeExclude
    private Integer signupQuery = 0;

    @InvokeExclude
    private Integer cascadeId;

    @InvokeExclude
    private Integer orderType = 0;

    private String orderName;

    @InvokeExclude
    private boolean needAvatar = true;

    @InvokeExclude
    private boolean needClassInfo = true;

    @InvokeExclude
    private Integer infoFillStatus = 1;// 信息填充状态

    //创建时间
    @InvokeExclude
    private Date createTime;
    //最后提醒时间
    @InvokeExclude
    private Date lastRemindTime;

    @InvokeExclude
    private String dateFieldKey;

    //起始时间
    @InvokeExclude
    private Date start;

    //结束时间
    @InvokeExclude
    private Date end;

    @InvokeExclude
    private String selectFieldKey;

    @InvokeExclude
    private String selectFieldValue;

    private Integer source;
    
    @InvokeExclude
    private Integer scheduleStatus;
    @InvokeExclude
    private Integer refundClassStatus;
    
    @InvokeExclude
    private Integer stuCenterBindStatus;
    
    //班课id
    @InvokeExclude
    private Long classId;
    
    // 生日查询年
    private  Integer birthYear;
    //生日查询月
    private Integer birthMonth;
    //生日查询日
    private Integer birthDayOfMonth;


    /**
     * A null argument returns early, so the previous value is kept. Otherwise the stored value is
     * one less than the input, e.g. 2 is stored as 1.
     */
    public void setSex(Integer sex) {
        if (sex == null) {
            return;
        }
        this.sex = sex - 1;
    }
    
    
    @InvokeExclude
    private Integer lessonStatType;
    @InvokeExclude
    private Integer maxNum;
    @InvokeExclude
    private Integer minNum;

    /**
     * A shared zero-length argument array passed to every field reader in needFilter, so no new
     * array is created per call.
     */
    public static final Object[] EMPTY_ARGUS = new Object[0];


    /**
     * Returns at the first matching condition. The explicit combinations come first because each
     * pair counts only when its parts are set together. The generic field scan runs last.
     */
    public boolean needFilter() {
        log.info("[ES] param={}", this);
        if (lessonStatType != null && lessonStatType > 0) {
            // Any non-null maxNum qualifies, even 0, but minNum must be positive. For example,
            // lessonStatType=1 with minNum=0 and maxNum=null falls through to the later checks.
            if (maxNum != null || ((minNum != null) && (minNum > 0))) {
                return Boolean.TRUE;
            }
        }
        // Zero and null both mean the status filter is off.
        if (gtZero(this.scheduleStatus) || gtZero(this.refundClassStatus) || gtZero(stuCenterBindStatus)) {
            return Boolean.TRUE;
        }
        if (StringUtils.isNotBlank(selectFieldKey) && StringUtils.isNotBlank(selectFieldValue)) {
            return Boolean.TRUE;
        }
        // A query key with a blank value, or the reverse, does not count as a filter.
        if (StringUtils.isNotBlank(queryStr) && StringUtils.isNotBlank(queryValue)) {
            return Boolean.TRUE;
        }
        // One bound is enough, so an open-ended range such as start only still filters.
        if (StringUtils.isNotBlank(dateFieldKey) && (start != null || end != null)) {
            return Boolean.TRUE;
        }
        // 其余未排除的字段只要有有效值即需要过滤
        BeanMethodInvoke<StudentListRequestDto> findBeanMethodInovker = BeanInvokeUtils.findBeanMethodInovker(getClass());
        List<String> fieldNames = findBeanMethodInovker.getFieldNames();
        if (GenericsUtils.notNullAndEmpty(fieldNames)) {
            for (String fieldName : fieldNames) {
                Invoker<StudentListRequestDto> fieldReader = findBeanMethodInovker.getFieldReader(fieldName);
                Object value = null;
                // The value is assigned inside the condition. A field without a reader, or with a
                // null value, is skipped.
                if (fieldReader != null && (value = fieldReader.invoke(this, EMPTY_ARGUS)) != null) {
                    // An opType of 0 is treated as unset, like null.
                    if (fieldName.equals("opType") && value.equals(0)) {
                        continue;
                    }
                    // Blank strings, such as a searchKey of spaces, count as empty.
                    if (value instanceof String && StringUtils.isBlank((String) value)) {
                        continue;
                    }
                    log.info("find field:{} has value :{} ", fieldName, value);
                    return true;
                }
            }
        }
        // Reached when no condition matched and every scanned field was null, blank or opType 0.
        return false;
    }

    /**
     * A null-safe test for a strictly positive value.
     */
    private boolean gtZero(Integer value) {
        if (value != null && value > 0) {
            return true;
        }
        return false;
    }
}
