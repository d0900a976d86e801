/*
 * Maps student lesson-status codes to constants that carry a label, a visibility flag, a sort key
 * and an optional description. getStatus resolves a code by linear scan and falls back to
 * UN_KNOW_TYPE. findSubStatus expands aggregate statuses such as ALL or CURRENT_STU into the
 * concrete codes they cover. listAllStatus returns every code except the unknown one. The four
 * constructors chain into the five-argument one, which stores every field; needShow defaults to
 * true and desc to an empty string.
 */
package com.ixtavan.tianxiao.dal.solr.enums;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

public enum StudentLessonStatus {
    NOT_ENROLL(-1, "未报名学员", 1),
    ALL(0, "全部学员", false, -50),
    STUDYING(1, "在读学员", 2),
    PAST(2, "往期学员", 3),
    TO_CHARGE(3, "待续费学员", 4),
    CURRENT_STU(4, "当期学员", 0, "即未报名和在读学员"),

    BACKLOG_STU(5, "今日待办关联学员", false, 0),
    
    UN_KNOW_TYPE(-100, "未知类型", false, -100);
    
    private int status;
    private String name;
    private boolean needShow;
    private int sort;
    private String desc = "";
    
    /**
     * Both null and any unmatched code yield UN_KNOW_TYPE rather than null, so callers can switch
     * on the result without a null check.
     */
    public static StudentLessonStatus getStatus(Integer status){
        if (status == null) {
            return UN_KNOW_TYPE;
        }
        
        for (StudentLessonStatus studentLessonStatus : values()) {
            if ( studentLessonStatus.getStatus() == status) {
                return studentLessonStatus;
            }
        }
        return UN_KNOW_TYPE;
    }
    
    StudentLessonStatus(int status, String name, int sort){
        this(status, name, true, sort);
    }
    
    StudentLessonStatus(int status, String name, int sort, String desc){
        this(status, name, true, sort, desc);
    }
    
    StudentLessonStatus(int status, String name, boolean needShow, int sort){
        this(status, name, needShow, sort, "");
    }
    
    StudentLessonStatus(int status, String name, boolean needShow, int sort, String desc){
        this.status = status;
        this.name = name;
        this.needShow = needShow;
        this.sort = sort;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public boolean needShow() {
        return needShow;
    }

    public int getSort() {
        return sort;
    }
    
    /**
     * Codes without a match resolve to UN_KNOW_TYPE and reach the default branch: findSubStatus(0)
     * gives [1, 3, 2, -1], while findSubStatus(7) gives [-100].
     */
    public static List<Integer> findSubStatus(int status) {
        StudentLessonStatus statusEnum = StudentLessonStatus.getStatus(status);
        List<Integer> allSubStatus = Lists.newArrayList();
        
        switch (statusEnum) {
            case ALL:
                allSubStatus.add(STUDYING.status);
                allSubStatus.add(TO_CHARGE.status);
                allSubStatus.add(PAST.status);
                allSubStatus.add(NOT_ENROLL.status);
                break;
            // Querying STUDYING also covers TO_CHARGE students, so the result is [1, 3].
            case STUDYING:
                allSubStatus.add(STUDYING.status);
                allSubStatus.add(TO_CHARGE.status);
                break;
            case CURRENT_STU:
                allSubStatus.add(STUDYING.status);
                allSubStatus.add(TO_CHARGE.status);
                allSubStatus.add(NOT_ENROLL.status);
                break;
            case BACKLOG_STU:
                allSubStatus.add(STUDYING.status);
                allSubStatus.add(TO_CHARGE.status);
                allSubStatus.add(NOT_ENROLL.status);
                allSubStatus.add(PAST.status);
                break;
            // Concrete statuses such as PAST or NOT_ENROLL return a single-element list containing
            // their own code.
            default:
                allSubStatus.add(statusEnum.status);
        }
        
        return allSubStatus;
    }

    /**
     * The result includes the aggregate codes 0, 4 and 5 as well as the concrete ones, in
     * declaration order, and a new list is built on each call.
     */
    public static Collection<? extends Integer> listAllStatus() {
        List<Integer> status = Lists.newArrayList();
        for (StudentLessonStatus sls : StudentLessonStatus.values()) {
            if (sls == UN_KNOW_TYPE) {
                continue;
            }
            status.add(sls.status);
        }
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Enum constants are singletons, so this changes the description seen by every user of the
     * constant.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
