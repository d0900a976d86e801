/*
 * Builds a class schedule grouped by calendar day, plus the earliest and latest lesson start
 * times. Each addLessonInfo call compares the new start time with lastLessonStartTime. It then
 * either opens a new InfoDay or appends to the newest one. Calls must therefore come in
 * non-decreasing day order. Each LessonInfo derives a status and a comment-timeout flag from the
 * current clock when it is built.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.util.date.DateUtil;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * 学生账户中心接口 我的课表TAB
 *
 */
@Getter @Setter @EqualsAndHashCode(of = {"firstLessonStartTime","lastLessonStartTime","list"})
@ToString
public class StudentCenterLessonListDto {

    private Date firstLessonStartTime = null;
    private Date lastLessonStartTime = null;
    private List<InfoDay> list = Lists.newArrayList();
    
    public void addLessonInfo(Date startTime, Date endTime, Integer lessonId, Integer index, String courseName, 
            String teacherName, String roomName, Integer status, Integer signStatus, Integer commentStatus){
        
        // Defaults to 1 so the very first call, with no previous lesson, opens a day.
        int dayDiff = 1;
        if(lastLessonStartTime != null){
            dayDiff = DateUtil.getDateDiff(lastLessonStartTime, startTime);
        }

        if(dayDiff > 0){
            //新的一天，准备插一个新的节点
            InfoDay infoDay = new InfoDay();
            infoDay.setDate(startTime);
            infoDay.getLessons().add(buildLessonInfo(startTime, endTime, lessonId, index, courseName, teacherName, roomName, status, signStatus, commentStatus));
            list.add(infoDay);
        }else if(dayDiff == 0){
            //还是这一天
            InfoDay infoDay = list.get(list.size() -1);
            infoDay.getLessons().add(buildLessonInfo(startTime, endTime, lessonId, index, courseName, teacherName, roomName, status, signStatus, commentStatus));
        }else{
            // Rejected before any field changes, so list and bounds stay as they were.
            throw new IllegalArgumentException("startTime 必须按时间递增顺序");
        }
        
        // Same-day lessons may arrive in any time order, so both bounds use real comparisons
        // instead of assuming the first and last calls. For example, 10:00 followed by 09:00 on
        // the same day moves firstLessonStartTime to 09:00.
        if(firstLessonStartTime == null || firstLessonStartTime.getTime() > startTime.getTime()){
            firstLessonStartTime = startTime;
        }
        
        if(lastLessonStartTime == null || lastLessonStartTime.getTime() < startTime.getTime()){
            lastLessonStartTime = startTime;
        }
    }
    
    public LessonInfo buildLessonInfo(Date startTime, Date endTime, Integer lessonId, Integer index, String courseName, 
            String teacherName, String roomName, Integer status, Integer signStatus, Integer commentStatus){
        LessonInfo lessonInfo = new LessonInfo();
        // Status and commentTimeout are computed against the time of this call.
        lessonInfo.setStartAndEndTime(startTime, endTime);
        lessonInfo.setLessonId(lessonId);
        lessonInfo.setIndex(index);
        lessonInfo.setCourseName(courseName);
        lessonInfo.setTeacherName(teacherName);
        lessonInfo.setRoomName(roomName);
        // The caller's status replaces the time-derived status, so only commentTimeout keeps its
        // computed value.
        lessonInfo.setStatus(status);
        lessonInfo.setSignStatus(signStatus);
        lessonInfo.setCommentStatus(commentStatus);
        
        return lessonInfo;
    }
    
    @Getter @Setter 
    @FieldDefaults(level=AccessLevel.PRIVATE)
    @EqualsAndHashCode
    @ToString
    public static class LessonInfo{
        Date startTime;
        Date endTime;
        Integer lessonId;
        Integer index;
        String courseName;
        String teacherName;
        String roomName;
        Integer status = 0;
        Integer commentTimeout = 0;
        Integer signStatus = 0;
        Integer commentStatus = 0;
        
        public void setStartAndEndTime(Date startTime, Date endTime){
            Date now = new Date();
            this.endTime = endTime;
            this.startTime = startTime;
            
            //现在比上课时间晚7天
            if(DateUtil.getDateDiff(endTime, now) > 7){
                this.commentTimeout = 1;
            }else{
                this.commentTimeout = 0;
            }
            
            // 0 means ended, 1 means in progress and 2 means not yet started. An endTime exactly
            // equal to now passes neither check and falls through to 2.
            if(endTime.before(now)){
                //上完课的
                status = 0;
            }else if(endTime.after(now) && startTime.before(now)){
                //正在上课的
                status = 1;
            }else{
                //马上要上课的
                status = 2;
            }
            

        }
    }
    
    @Getter @Setter 
    @FieldDefaults(level=AccessLevel.PRIVATE)
    @EqualsAndHashCode
    @ToString
    public static class InfoDay{
        // yyyy-MM-dd
        String date;
        Integer weekDay;
        List<LessonInfo> lessons = Lists.newArrayList();
        
        /**
         * Accepts a Date but stores it as a yyyy-MM-dd string, with weekDay taken from the same
         * Date.
         */
        public void setDate(Date date) {
            this.weekDay = DateUtil.getWeekDay(date);
            this.date = DateUtil.getStrByDateFormate(date, "yyyy-MM-dd");
        }
    }
}
