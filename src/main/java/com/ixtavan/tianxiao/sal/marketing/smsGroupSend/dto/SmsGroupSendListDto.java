/*
 * Builds list rows for SMS group-send records from a stored record and, optionally, the students
 * who received it, and derives shortened previews of the content and the name list. newInstance
 * copies the id, the send time as epoch milliseconds, the content and the total count, then fills
 * receivers with the student names joined by 、. buildTurncatureResp then clones each row and swaps
 * in a preview wherever one was computed, so the returned rows carry short text while the input
 * rows keep the full text.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 群发记录列表
 *
 */

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class SmsGroupSendListDto implements Cloneable {
    
    /**
     * Content longer than this many characters gets a preview of its first 20 characters: 25
     * characters give a 20-character preview, exactly 20 give none.
     */
    public static final Integer truncatureContentLength = 20;
    /**
     * With more than 20 students, the name preview holds only the first 20 names.
     */
    public static final Integer truncatureNameLength = 20;
    public static final String splitSymbol = "、";
    
    private Long recordId;
    
    private Long sendTime;
    
    private String receivers;
    
    private String content;
    
    private Integer count;
    
    /*----------------------名字和内容的截取字符串--------------------*/
    @JsonIgnore
    private String truncatureNamesStr;
    /**
     * Both previews are left out of JSON and stay null unless a limit was exceeded, which is how
     * buildTurncatureResp decides whether to swap them in.
     */
    @JsonIgnore
    private String truncatureContentStr;
    
    
    /**
     * Without students, receivers and the name preview stay null and the count comes only from the
     * record.
     */
    public static SmsGroupSendListDto newInstance(SmsGroupSendRecord record) {
        return newInstance(record, null);
    }
    
    /*--------------------Util ------------------------------------*/
    public static SmsGroupSendListDto newInstance(SmsGroupSendRecord record, List<StudentDto> studentLists) {
        SmsGroupSendListDto ret = new SmsGroupSendListDto();
        ret.setRecordId(record.getId());
        Timestamp time = record.getSendTime();
        if (time != null) {
            ret.setSendTime(time.getTime());
        }
        String content = record.getContent();
        // A null or empty content becomes a placeholder for the length check below, so that check
        // never sees null.
        content = GenericsUtils.isNullOrEmpty(content) ? "EMPTY CONTENT" : content;
        ret.setContent(record.getContent());
        ret.setCount(record.getTotalCount());
        if (content.length() > truncatureContentLength) {
            ret.setTruncatureContentStr(content.substring(0, truncatureContentLength));
        }
        
        if (GenericsUtils.notNullAndEmpty(studentLists)) {
            // A missing or zero stored total falls back to the number of students passed in.
            if (ret.getCount() == null || ret.getCount() == 0 ) {
                ret.setCount(studentLists.size());
            }
            String extractReceiverNames = SmsGroupSendRequest.extractReceiverNames(studentLists);
            ret.setReceivers(extractReceiverNames);
            if (studentLists.size() > truncatureNameLength) {
                StringBuilder sb = new StringBuilder();
                // With 25 students, the first 20 names are each followed by 、 and the trailing
                // separator is then removed by deleteLastCharToString.
                for (int i = 0; i < truncatureNameLength; i++) {
                    sb.append(studentLists.get(i).getName()).append(splitSymbol);
                }
                ret.setTruncatureNamesStr(GenericsUtils.deleteLastCharToString(sb));
            }
        }
        return ret;
    }
    
    public static List<SmsGroupSendListDto> buildTurncatureResp(List<SmsGroupSendListDto> dtos) {
        if (GenericsUtils.isNullOrEmpty(dtos)) {
            return Collections.emptyList();
        }
        List<SmsGroupSendListDto> retDtos = new ArrayList<>(dtos.size());
        for (SmsGroupSendListDto dto : dtos) {
            // The clone is shallow, but only the clone's fields are reassigned, so the caller's
            // rows are not changed.
            SmsGroupSendListDto newDto = (SmsGroupSendListDto) dto.clone();
            if (GenericsUtils.notNullAndEmpty(newDto.getTruncatureContentStr())) {
                newDto.setContent(newDto.getTruncatureContentStr());
            }
            if (GenericsUtils.notNullAndEmpty(dto.getTruncatureNamesStr())) {
                newDto.setReceivers(newDto.getTruncatureNamesStr());
            }
            retDtos.add(newDto);
        }
        return retDtos;
    }
    
    /**
     * super.clone copies every field by reference; on CloneNotSupportedException the stack trace
     * is printed and null is returned.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
