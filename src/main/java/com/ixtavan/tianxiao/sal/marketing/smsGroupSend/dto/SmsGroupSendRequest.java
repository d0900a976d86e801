/*
 * Carries the parameters of an SMS group-send: the target students and courses, the content, the
 * org and creator ids, and paging. The comma-separated id strings are parsed into id lists when
 * they are set, checkParams rejects a request that selects nothing, and buildPo turns the request
 * plus the resolved students into a record waiting to be sent. The static helpers join student ids
 * with commas and student names with 、, and SmsGroupSendListDto also uses the name helper.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import com.ixtavan.tianxiao.dal.activity.enums.SendStatus;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 群发的参数对象
 */


@ToString
@EqualsAndHashCode
public class SmsGroupSendRequest {
    
    private static final Logger log = LoggerFactory.getLogger(SmsGroupSendRequest.class);
    
    
    /**
     * In the two status fields, 0 means only the listed ids count and any other value means all.
     */
    public static final Integer NOT_ALL = 0;
    public static final Integer IS_ALL = 1;
    public static final String splitSymbol = "、";
    
    /**
     * 群发记录id
     */
    @Getter
    @Setter
    private Long recordId;
    
    /**
     * 逗号分隔的学员id字符串，设置时同时解析到studentIdList
     */
    @Getter
    private String studentIds;
    
    /**
     * Comma-separated course ids, parsed into courseIdList by the setter below.
     */
    @Getter
    private String courseIds;
    
    @Getter
    @Setter
    private Integer studentStatus = NOT_ALL;
    
    @Getter
    @Setter
    private Integer courseStatus = NOT_ALL;
    
    @Getter
    @Setter
    private String content;
    
    @Getter
    @Setter
    private Long orgId;          // 机构id
    
    @Getter
    @Setter
    private Long cascadeId;
    
    @Getter
    @Setter
    private PageDto pageDto;
    
    /**
     * Both lists start empty and each setter call appends to them, so setting ids twice
     * accumulates both sets, duplicates included.
     */
    @Getter
    @Setter
    private List<Long> studentIdList = Lists.newArrayList();
    
    @Getter
    @Setter
    private List<Long> courseIdList = Lists.newArrayList();
    
    @Setter
    @Getter
    private boolean needDistinct;
    
    /**
     * A null or empty string is stored but leaves the list unchanged.
     */
    public void setStudentIds(String studentIds) {
        this.studentIds = studentIds;
        if (GenericsUtils.notNullAndEmpty(studentIds)) {
            studentIdList.addAll(getIdsFromString(studentIds));
        }
    }
    
    public void setCourseIds(String courseIds) {
        this.courseIds = courseIds;
        if (GenericsUtils.notNullAndEmpty(courseIds)) {
            courseIdList.addAll(getIdsFromString(courseIds));
        }
    }
    
    
    /**
     * Splits on commas and skips any part that is not a Long, logging it at debug level: "3,x,5"
     * gives [3, 5], and "3, 5" gives [3] because " 5" does not parse.
     */
    private List<Long> getIdsFromString(String idsStr) {
        log.debug("idStr is : {} ", idsStr);
        String[] ids = idsStr.split(",");
        List<Long> idList = Lists.newArrayListWithCapacity(ids.length);
        for (String idStr : ids) {
            try {
                idList.add(Long.parseLong(idStr));
            } catch (NumberFormatException e) {
                log.debug("error whhile parseLong from str: {} ", idStr);
            }
        }
        return idList;
    }
    
    public boolean isAllStudent() {
        return studentStatus != NOT_ALL;
    }
    
    public boolean isAllCourse() {
        return courseStatus != NOT_ALL;
    }
    
    /*------------------------后处理的方法---------------------*/
    
    /**
     * 检查必备参数是否为空
     */
    public void checkParams() {
        // Throws PARAM_ERROR only when there are no student ids, no course ids and neither all
        // flag is set; any one of these is enough to pass.
        if (GenericsUtils.isNullOrEmpty(studentIdList) && !isAllStudent()
                && GenericsUtils.isNullOrEmpty(courseIdList) && !isAllCourse()) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未选定任何学员");
        }
    }
    
    /**
     * 构造po 应该插入数据库的对象
     */
    public SmsGroupSendRecord buildPo(List<StudentDto> studentDtos) {
        // No students means no record, and null is returned.
        if (GenericsUtils.isNullOrEmpty(studentDtos)) {
            return null;
        }
        // Create and update time share one timestamp.
        Timestamp nowTimestamp = new Timestamp(new Date().getTime());
        
        SmsGroupSendRecord record = new SmsGroupSendRecord();
        record.setOrgId(orgId);
        record.setContent(content);
        // The id comes from recordId and may be null.
        record.setId(recordId);
        record.setCreateCascadeId(cascadeId);
        record.setCreateTime(nowTimestamp);
        record.setUpdateTime(nowTimestamp);
        // Every record built here starts in WAIT_TO_SEND.
        record.setSendStatus(SendStatus.WAIT_TO_SEND.code);
        String allReceivers = extractReceivers(studentDtos);
        record.setAllReceiver(allReceivers);
        // The total equals the number of students passed in, duplicates included.
        record.setTotalCount(studentDtos.size());
        return record;
    }
    
    
    /*------------------------工具方法-----------------------*/
    
    public static String extractReceivers(List<StudentDto> studentDtos) {
        // Ids 7 and 9 give "7,9", because the trailing comma is removed by deleteLastCharToString.
        StringBuilder sb = new StringBuilder();
        for (StudentDto sd : studentDtos) {
            sb.append(sd.getId()).append(",");
        }
        String allReceivers = GenericsUtils.deleteLastCharToString(sb);
        return allReceivers;
    }
    
    /**
     * Names are joined with 、, and the trailing separator is removed the same way.
     */
    public static String extractReceiverNames(List<StudentDto> studentDtos) {
        StringBuilder sb = new StringBuilder();
        for (StudentDto sd : studentDtos) {
            sb.append(sd.getName()).append(splitSymbol);
        }
        String allReceivers = GenericsUtils.deleteLastCharToString(sb);
        return allReceivers;
    }
    
    
}
