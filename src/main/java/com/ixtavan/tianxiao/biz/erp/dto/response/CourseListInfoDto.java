/*
 * Holds one row of course list data as a mutable bean: course identity, enrollment counts,
 * schedule times, pricing, room, teacher and student names, status codes, consumption figures, and
 * fields for one student and sign-up course. Most members are plain accessors, but three setters
 * derive a second value as they store the first: setOrgCourseId copies its argument into courseId,
 * setStatus fills statusStr through OrgCourseStatus, and setCoverUrl swaps a blank argument for a
 * fixed fallback. getEnrollState builds a count string from studentCount and maxStudent on every
 * call instead of storing one. equals, hashCode and toString each read every stored field through
 * its getter in declared order, so a new field has to be added to all three.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.annotation.Show;
import com.ixtavan.tianxiao.constants.OrgCourseStatus;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * There is no explicit constructor and every field is a wrapper or reference type, so each field
 * starts as null and each plain getter returns null until its setter has run. The derived pairs
 * (orgCourseId/courseId and status/statusStr) depend on which setters were called and in what
 * order.
 */
public class CourseListInfoDto {
    /**
     * Stored and compared as given; no code here relates it to arrangedMinutes or to lessonCount.
     */
    private Integer arranged;
    private String color;

    /**
     * Written through setOrgCourseId, which also overwrites courseId with the same value. equals
     * and hashCode check the two fields separately, so they only agree while setCourseId is not
     * called after setOrgCourseId.
     */
    private Long orgCourseId;
    /**
     * Has its own setter, so the last call wins. setOrgCourseId(7) followed by setCourseId(9)
     * leaves 7 and 9. setCourseId(9) followed by setOrgCourseId(7) leaves both at 7.
     */
    private Long courseId;

    /**
     * A separate numeric value from orgCourseId. No setter here copies one into the other.
     */
    private Long orgCourseNumber;


    private String courseUrl;
    /**
     * Filled through setCoverUrl, which stores a fixed fallback for null, empty or whitespace-only
     * input. The field is still null if that setter is never called.
     */
    @Show(name = "封面", lock = 1, operate = 0)
    private String coverUrl;

    @Show(name = "课程名称", poName = "name")
    private String courseName;
    /**
     * Kept beside courseName but never derived from it here. Whoever fills courseName must also
     * fill this field if it is needed, since equals compares both.
     */
    private String courseNamePinYin;

    /**
     * Feeds getEnrollState together with studentCount. A null here does not hide the count: it is
     * printed as a capacity of 0.
     */
    private Integer maxStudent;
    /**
     * When this is null, getEnrollState returns "-" whatever maxStudent holds. It is stored
     * independently of studentNameList, so its value need not match that list's size.
     */
    private Integer studentCount;
    private Integer teacherCount;
    private Integer roomCount;

    @Show(name = "上课次数", type = 1, operate = 0)
    private Integer freq;

    private Integer lessonCount;
    private Integer lessonFinish;

    /**
     * java.util.Date is mutable, and the getter hands out this same reference. A caller that
     * changes the returned Date changes this object's equality and hash as well.
     */
    @Show(name = "开课时间", poName = "beginTime", type = 2)
    private Date startTime;

    @Show(name = "添加时间", poName = "createTime", type = 2)
    private Date createTime;
    /**
     * Stored on its own. Nothing here checks that it falls after startTime.
     */
    private Date endTime;

    /**
     * 签到
     */
    private Double attendanceRate;

    /**
     * Boxed Double, so equals and hashCode use Double semantics rather than ==, and a null price
     * hashes to the same 43 as any other null field.
     */
    @Show(name = "价格", type = 1)
    private Double price;

    @Show(name = "上课地址", operate = 0, viewType = 0)
    private String address;

    /**
     * Kept apart from roomNameList. No code here builds one from the other, so a caller that fills
     * only one leaves the other null, and both take part in equals and hashCode.
     */
    @Show(name = "教室", operate = 0, viewType = 0)
    private String roomNames;
    /**
     * Stored by reference as passed to the setter. Later changes to the caller's list show up here
     * and alter the hash of this object.
     */
    private List<String> roomNameList;

    /**
     * Like roomNames, independent of teacherNameList and of teacherCount. Each must be set on its
     * own.
     */
    @Show(name = "老师", operate = 0)
    private String teacherNames;
    private List<String> teacherNameList;

    /**
     * Independent of studentNameList and studentCount. No setter here joins or splits the names.
     */
    private String studentNames;
    private List<String> studentNameList;

    // 课消规则展示
    @Show(name = "课消规则", operate = 0)
    private String consumerRule;

    /**
     * Normally filled by setStatus through OrgCourseStatus.getNote. setStatusStr can override it,
     * but a later setStatus call replaces that value again.
     */
    @Show(name = "状态", poName = "status")
    private String statusStr;
    /**
     * Written through setStatus, which also rewrites statusStr. There is no setter that changes
     * status alone.
     */
    private Integer status;
    private Integer courseType;
    private Integer cascadeId;
    private Integer isClass;// 1.是班课
    private Integer isCourse;
    private Integer isFinish;// 是否结束
    @Show(name = "班主任", poName = "cascadeId")
    private String cascadeIdStr;
    /**
     * Stored as the raw Integer code. No lookup to a label happens in this class.
     */
    @Show(name = "付费类型", poName = "chargeType")
    private Integer chargeType;
    @Show(name = "计费单位", poName = "chargeUnit")
    private Integer chargeUnit;

    // 消课添加时间
    private Date kexiaoTime;
    // 消课的账户
    private Integer kexiaoCascadeId;
    /**
     * Set independently of kexiaoCascadeId. No code here looks the name up from the id.
     */
    private String kexiaoCascadeName;

    /**
     * Stored exactly as given. No code here computes it from lessonCount, lessonFinish or the
     * minute fields.
     */
    private Integer remainClassHour;
    private Integer remainClassTime;
    /**
     * The three minute counts below are stored as given. No code here checks them against each
     * other, for example that finished minutes stay within arranged or paid minutes.
     */
    private Integer finishedMinutes;
    private Integer arrangedMinutes;
    private Integer paidMinutes;

    /**
     * These fields describe a single student and that student's sign-up course. They sit alongside
     * the course-level counts and name lists, and the class does not link them.
     */
    private Long studentId;
    private String studentName;
    /**
     * Stored as a plain String without format checks. toString prints it along with every other
     * field.
     */
    private String studentMobile;

    private Long signUpCourseId;
    private String signUpCourseName;

    /**
     * Stored as given and compared in equals. No code here derives it from studentCount or
     * maxStudent.
     */
    private Integer fullStatus;
    private Integer fullEnrollRule;

    // 课程是否结束
    private Integer finishStatus;

    /**
     * Stores the id and copies it into courseId in the same call, so a caller that only sets
     * orgCourseId still gets a matching courseId. A null argument is copied into both fields.
     */
    public void setOrgCourseId(Long orgCourseId) {
        this.orgCourseId = orgCourseId;
        // courseId 与 orgCourseId 保持一致
        this.courseId = orgCourseId;
    }

    /**
     * StringUtils.isBlank is true for null, "" and whitespace such as "   ", and each of those
     * stores the fallback. So after this setter runs, getCoverUrl never returns null or blank.
     */
    public void setCoverUrl(String coverUrl) {
        // 为空时使用默认封面
        if (StringUtils.isBlank(coverUrl)) {
            this.coverUrl = "https://img.example/default_cover.png";
        } else {
            // A non-blank value is kept exactly as passed, including any leading or trailing
            // spaces, because only the blank test is applied.
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Computed on every call from studentCount and maxStudent, and not stored. That is why equals,
     * hashCode and toString leave it out: it can only change when those two fields change.
     */
    @Show(name = "招生情况", operate = 0)
    public String getEnrollState() {
        // Known count with missing capacity: studentCount 5 and maxStudent null give "5/0".
        if (maxStudent == null && studentCount != null) {
            return studentCount + "/" + 0;
        } else if (maxStudent != null && studentCount != null) {
            // Both present: 5 and 20 give "5/20". There is no check that the count stays within
            // the capacity, so 25 and 20 give "25/20".
            return studentCount + "/" + maxStudent;
        } else {
            // Reached whenever studentCount is null, including when maxStudent is set. For
            // example, null and 20 give "-".
            return "-";
        }
    }

    /**
     * Writes status and recomputes statusStr in one step, so the two stay in step unless
     * setStatusStr is called afterwards. Whatever OrgCourseStatus.getNote returns for null or an
     * unrecognised code is stored unchanged.
     */
    public void setStatus(Integer status) {
        this.status = status;
        this.statusStr = OrgCourseStatus.getNote(status);
    }

    public Integer getArranged() {
        return arranged;
    }

    public String getColor() {
        return color;
    }

    public Long getOrgCourseId() {
        return orgCourseId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public Long getOrgCourseNumber() {
        return orgCourseNumber;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    /**
     * Returns null only when setCoverUrl has never been called, because that setter never stores a
     * blank.
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseNamePinYin() {
        return courseNamePinYin;
    }

    public Integer getMaxStudent() {
        return maxStudent;
    }

    public Integer getStudentCount() {
        return studentCount;
    }

    public Integer getTeacherCount() {
        return teacherCount;
    }

    public Integer getRoomCount() {
        return roomCount;
    }

    public Integer getFreq() {
        return freq;
    }

    public Integer getLessonCount() {
        return lessonCount;
    }

    public Integer getLessonFinish() {
        return lessonFinish;
    }

    /**
     * Returns the stored Date itself. Mutating it alters this object's equals and hashCode
     * results.
     */
    public Date getStartTime() {
        return startTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Double getAttendanceRate() {
        return attendanceRate;
    }

    public Double getPrice() {
        return price;
    }

    public String getAddress() {
        return address;
    }

    public String getRoomNames() {
        return roomNames;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen here.
     */
    public List<String> getRoomNameList() {
        return roomNameList;
    }

    public String getTeacherNames() {
        return teacherNames;
    }

    public List<String> getTeacherNameList() {
        return teacherNameList;
    }

    public String getStudentNames() {
        return studentNames;
    }

    public List<String> getStudentNameList() {
        return studentNameList;
    }

    public String getConsumerRule() {
        return consumerRule;
    }

    /**
     * Reflects the most recent of setStatus or setStatusStr, whichever ran last.
     */
    public String getStatusStr() {
        return statusStr;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getCourseType() {
        return courseType;
    }

    public Integer getCascadeId() {
        return cascadeId;
    }

    public Integer getIsClass() {
        return isClass;
    }

    public Integer getIsCourse() {
        return isCourse;
    }

    public Integer getIsFinish() {
        return isFinish;
    }

    public String getCascadeIdStr() {
        return cascadeIdStr;
    }

    public Integer getChargeType() {
        return chargeType;
    }

    public Integer getChargeUnit() {
        return chargeUnit;
    }

    public Date getKexiaoTime() {
        return kexiaoTime;
    }

    public Integer getKexiaoCascadeId() {
        return kexiaoCascadeId;
    }

    public String getKexiaoCascadeName() {
        return kexiaoCascadeName;
    }

    public Integer getRemainClassHour() {
        return remainClassHour;
    }

    public Integer getRemainClassTime() {
        return remainClassTime;
    }

    public Integer getFinishedMinutes() {
        return finishedMinutes;
    }

    public Integer getArrangedMinutes() {
        return arrangedMinutes;
    }

    public Integer getPaidMinutes() {
        return paidMinutes;
    }

    public Long getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentMobile() {
        return studentMobile;
    }

    public Long getSignUpCourseId() {
        return signUpCourseId;
    }

    public String getSignUpCourseName() {
        return signUpCourseName;
    }

    public Integer getFullStatus() {
        return fullStatus;
    }

    public Integer getFullEnrollRule() {
        return fullEnrollRule;
    }

    public Integer getFinishStatus() {
        return finishStatus;
    }

    public void setArranged(Integer arranged) {
        this.arranged = arranged;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Overwrites only courseId. A later setOrgCourseId call replaces this value again.
     */
    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public void setOrgCourseNumber(Long orgCourseNumber) {
        this.orgCourseNumber = orgCourseNumber;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseNamePinYin(String courseNamePinYin) {
        this.courseNamePinYin = courseNamePinYin;
    }

    public void setMaxStudent(Integer maxStudent) {
        this.maxStudent = maxStudent;
    }

    public void setStudentCount(Integer studentCount) {
        this.studentCount = studentCount;
    }

    public void setTeacherCount(Integer teacherCount) {
        this.teacherCount = teacherCount;
    }

    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }

    public void setFreq(Integer freq) {
        this.freq = freq;
    }

    public void setLessonCount(Integer lessonCount) {
        this.lessonCount = lessonCount;
    }

    public void setLessonFinish(Integer lessonFinish) {
        this.lessonFinish = lessonFinish;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setAttendanceRate(Double attendanceRate) {
        this.attendanceRate = attendanceRate;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRoomNames(String roomNames) {
        this.roomNames = roomNames;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the list's contents remain under
     * the caller's control.
     */
    public void setRoomNameList(List<String> roomNameList) {
        this.roomNameList = roomNameList;
    }

    public void setTeacherNames(String teacherNames) {
        this.teacherNames = teacherNames;
    }

    public void setTeacherNameList(List<String> teacherNameList) {
        this.teacherNameList = teacherNameList;
    }

    public void setStudentNames(String studentNames) {
        this.studentNames = studentNames;
    }

    public void setStudentNameList(List<String> studentNameList) {
        this.studentNameList = studentNameList;
    }

    public void setConsumerRule(String consumerRule) {
        this.consumerRule = consumerRule;
    }

    /**
     * Overrides the label derived by setStatus without touching status. Calling it before
     * setStatus has no lasting effect.
     */
    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setCourseType(Integer courseType) {
        this.courseType = courseType;
    }

    /**
     * Changes only the numeric id. cascadeIdStr keeps whatever value it had.
     */
    public void setCascadeId(Integer cascadeId) {
        this.cascadeId = cascadeId;
    }

    public void setIsClass(Integer isClass) {
        this.isClass = isClass;
    }

    public void setIsCourse(Integer isCourse) {
        this.isCourse = isCourse;
    }

    public void setIsFinish(Integer isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * Must be called separately whenever cascadeId changes, since setCascadeId does not refresh
     * it.
     */
    public void setCascadeIdStr(String cascadeIdStr) {
        this.cascadeIdStr = cascadeIdStr;
    }

    public void setChargeType(Integer chargeType) {
        this.chargeType = chargeType;
    }

    public void setChargeUnit(Integer chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    public void setKexiaoTime(Date kexiaoTime) {
        this.kexiaoTime = kexiaoTime;
    }

    public void setKexiaoCascadeId(Integer kexiaoCascadeId) {
        this.kexiaoCascadeId = kexiaoCascadeId;
    }

    public void setKexiaoCascadeName(String kexiaoCascadeName) {
        this.kexiaoCascadeName = kexiaoCascadeName;
    }

    public void setRemainClassHour(Integer remainClassHour) {
        this.remainClassHour = remainClassHour;
    }

    public void setRemainClassTime(Integer remainClassTime) {
        this.remainClassTime = remainClassTime;
    }

    public void setFinishedMinutes(Integer finishedMinutes) {
        this.finishedMinutes = finishedMinutes;
    }

    public void setArrangedMinutes(Integer arrangedMinutes) {
        this.arrangedMinutes = arrangedMinutes;
    }

    public void setPaidMinutes(Integer paidMinutes) {
        this.paidMinutes = paidMinutes;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentMobile(String studentMobile) {
        this.studentMobile = studentMobile;
    }

    public void setSignUpCourseId(Long signUpCourseId) {
        this.signUpCourseId = signUpCourseId;
    }

    public void setSignUpCourseName(String signUpCourseName) {
        this.signUpCourseName = signUpCourseName;
    }

    public void setFullStatus(Integer fullStatus) {
        this.fullStatus = fullStatus;
    }

    public void setFullEnrollRule(Integer fullEnrollRule) {
        this.fullEnrollRule = fullEnrollRule;
    }

    public void setFinishStatus(Integer finishStatus) {
        this.finishStatus = finishStatus;
    }

    /**
     * Two objects are equal only when every stored field matches, field by field in declared
     * order, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        // Identity check: an object is always equal to itself without reading any fields.
        if (o == this)
            return true;
        // instanceof is false for null, so equals(null) returns false here before any getter is
        // called.
        if (!(o instanceof CourseListInfoDto))
            return false;
        final CourseListInfoDto other = (CourseListInfoDto) o;
        // Asks the other object whether it accepts this type. A subclass that overrides canEqual
        // to require its own type then makes equality fail in both directions, which keeps equals
        // symmetric.
        if (!other.canEqual((Object) this))
            return false;
        Object this$arranged = this.getArranged();
        Object other$arranged = other.getArranged();
        // Two nulls match, null against non-null fails, and otherwise the value's own equals
        // decides. Every block below applies this same rule to its field.
        if (this$arranged == null ? other$arranged != null : !this$arranged.equals(other$arranged))
            return false;
        Object this$color = this.getColor();
        Object other$color = other.getColor();
        if (this$color == null ? other$color != null : !this$color.equals(other$color))
            return false;
        Object this$orgCourseId = this.getOrgCourseId();
        Object other$orgCourseId = other.getOrgCourseId();
        // orgCourseId and courseId are both compared even though setOrgCourseId normally makes
        // them equal. Objects whose courseId was later changed by setCourseId differ here.
        if (this$orgCourseId == null ? other$orgCourseId != null : !this$orgCourseId.equals(other$orgCourseId))
            return false;
        Object this$courseId = this.getCourseId();
        Object other$courseId = other.getCourseId();
        if (this$courseId == null ? other$courseId != null : !this$courseId.equals(other$courseId))
            return false;
        Object this$orgCourseNumber = this.getOrgCourseNumber();
        Object other$orgCourseNumber = other.getOrgCourseNumber();
        if (this$orgCourseNumber == null ? other$orgCourseNumber != null : !this$orgCourseNumber
                .equals(other$orgCourseNumber))
            return false;
        Object this$courseUrl = this.getCourseUrl();
        Object other$courseUrl = other.getCourseUrl();
        if (this$courseUrl == null ? other$courseUrl != null : !this$courseUrl.equals(other$courseUrl))
            return false;
        Object this$coverUrl = this.getCoverUrl();
        Object other$coverUrl = other.getCoverUrl();
        // Because setCoverUrl maps null, "" and "  " all to the same fallback, two objects given
        // different blank covers compare equal on this field.
        if (this$coverUrl == null ? other$coverUrl != null : !this$coverUrl.equals(other$coverUrl))
            return false;
        Object this$courseName = this.getCourseName();
        Object other$courseName = other.getCourseName();
        if (this$courseName == null ? other$courseName != null : !this$courseName.equals(other$courseName))
            return false;
        Object this$courseNamePinYin = this.getCourseNamePinYin();
        Object other$courseNamePinYin = other.getCourseNamePinYin();
        if (this$courseNamePinYin == null ? other$courseNamePinYin != null : !this$courseNamePinYin
                .equals(other$courseNamePinYin))
            return false;
        Object this$maxStudent = this.getMaxStudent();
        Object other$maxStudent = other.getMaxStudent();
        if (this$maxStudent == null ? other$maxStudent != null : !this$maxStudent.equals(other$maxStudent))
            return false;
        Object this$studentCount = this.getStudentCount();
        Object other$studentCount = other.getStudentCount();
        // Integer.equals compares values, so two separately boxed 1000s match here even though ==
        // might not.
        if (this$studentCount == null ? other$studentCount != null : !this$studentCount.equals(other$studentCount))
            return false;
        Object this$teacherCount = this.getTeacherCount();
        Object other$teacherCount = other.getTeacherCount();
        if (this$teacherCount == null ? other$teacherCount != null : !this$teacherCount.equals(other$teacherCount))
            return false;
        Object this$roomCount = this.getRoomCount();
        Object other$roomCount = other.getRoomCount();
        if (this$roomCount == null ? other$roomCount != null : !this$roomCount.equals(other$roomCount))
            return false;
        Object this$freq = this.getFreq();
        Object other$freq = other.getFreq();
        if (this$freq == null ? other$freq != null : !this$freq.equals(other$freq))
            return false;
        Object this$lessonCount = this.getLessonCount();
        Object other$lessonCount = other.getLessonCount();
        if (this$lessonCount == null ? other$lessonCount != null : !this$lessonCount.equals(other$lessonCount))
            return false;
        Object this$lessonFinish = this.getLessonFinish();
        Object other$lessonFinish = other.getLessonFinish();
        if (this$lessonFinish == null ? other$lessonFinish != null : !this$lessonFinish.equals(other$lessonFinish))
            return false;
        Object this$startTime = this.getStartTime();
        Object other$startTime = other.getStartTime();
        // Date.equals compares the millisecond instant, so two distinct Date objects for the same
        // moment match.
        if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime))
            return false;
        Object this$createTime = this.getCreateTime();
        Object other$createTime = other.getCreateTime();
        if (this$createTime == null ? other$createTime != null : !this$createTime.equals(other$createTime))
            return false;
        Object this$endTime = this.getEndTime();
        Object other$endTime = other.getEndTime();
        if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime))
            return false;
        Object this$attendanceRate = this.getAttendanceRate();
        Object other$attendanceRate = other.getAttendanceRate();
        // Double.equals compares bit patterns, so NaN matches NaN while 0.0 and -0.0 do not,
        // unlike the == operator.
        if (this$attendanceRate == null ? other$attendanceRate != null : !this$attendanceRate
                .equals(other$attendanceRate))
            return false;
        Object this$price = this.getPrice();
        Object other$price = other.getPrice();
        if (this$price == null ? other$price != null : !this$price.equals(other$price))
            return false;
        Object this$address = this.getAddress();
        Object other$address = other.getAddress();
        if (this$address == null ? other$address != null : !this$address.equals(other$address))
            return false;
        Object this$roomNames = this.getRoomNames();
        Object other$roomNames = other.getRoomNames();
        if (this$roomNames == null ? other$roomNames != null : !this$roomNames.equals(other$roomNames))
            return false;
        Object this$roomNameList = this.getRoomNameList();
        Object other$roomNameList = other.getRoomNameList();
        // List.equals compares element by element in order: ["A","B"] and ["B","A"] differ, and an
        // empty list does not match null.
        if (this$roomNameList == null ? other$roomNameList != null : !this$roomNameList.equals(other$roomNameList))
            return false;
        Object this$teacherNames = this.getTeacherNames();
        Object other$teacherNames = other.getTeacherNames();
        if (this$teacherNames == null ? other$teacherNames != null : !this$teacherNames.equals(other$teacherNames))
            return false;
        Object this$teacherNameList = this.getTeacherNameList();
        Object other$teacherNameList = other.getTeacherNameList();
        if (this$teacherNameList == null ? other$teacherNameList != null : !this$teacherNameList
                .equals(other$teacherNameList))
            return false;
        Object this$studentNames = this.getStudentNames();
        Object other$studentNames = other.getStudentNames();
        if (this$studentNames == null ? other$studentNames != null : !this$studentNames.equals(other$studentNames))
            return false;
        Object this$studentNameList = this.getStudentNameList();
        Object other$studentNameList = other.getStudentNameList();
        if (this$studentNameList == null ? other$studentNameList != null : !this$studentNameList
                .equals(other$studentNameList))
            return false;
        Object this$consumerRule = this.getConsumerRule();
        Object other$consumerRule = other.getConsumerRule();
        if (this$consumerRule == null ? other$consumerRule != null : !this$consumerRule.equals(other$consumerRule))
            return false;
        Object this$statusStr = this.getStatusStr();
        Object other$statusStr = other.getStatusStr();
        // statusStr is compared on top of status. Two objects with the same status can still
        // differ if one had setStatusStr called afterwards.
        if (this$statusStr == null ? other$statusStr != null : !this$statusStr.equals(other$statusStr))
            return false;
        Object this$status = this.getStatus();
        Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status))
            return false;
        Object this$courseType = this.getCourseType();
        Object other$courseType = other.getCourseType();
        if (this$courseType == null ? other$courseType != null : !this$courseType.equals(other$courseType))
            return false;
        Object this$cascadeId = this.getCascadeId();
        Object other$cascadeId = other.getCascadeId();
        if (this$cascadeId == null ? other$cascadeId != null : !this$cascadeId.equals(other$cascadeId))
            return false;
        Object this$isClass = this.getIsClass();
        Object other$isClass = other.getIsClass();
        if (this$isClass == null ? other$isClass != null : !this$isClass.equals(other$isClass))
            return false;
        Object this$isCourse = this.getIsCourse();
        Object other$isCourse = other.getIsCourse();
        if (this$isCourse == null ? other$isCourse != null : !this$isCourse.equals(other$isCourse))
            return false;
        Object this$isFinish = this.getIsFinish();
        Object other$isFinish = other.getIsFinish();
        if (this$isFinish == null ? other$isFinish != null : !this$isFinish.equals(other$isFinish))
            return false;
        Object this$cascadeIdStr = this.getCascadeIdStr();
        Object other$cascadeIdStr = other.getCascadeIdStr();
        if (this$cascadeIdStr == null ? other$cascadeIdStr != null : !this$cascadeIdStr.equals(other$cascadeIdStr))
            return false;
        Object this$chargeType = this.getChargeType();
        Object other$chargeType = other.getChargeType();
        if (this$chargeType == null ? other$chargeType != null : !this$chargeType.equals(other$chargeType))
            return false;
        Object this$chargeUnit = this.getChargeUnit();
        Object other$chargeUnit = other.getChargeUnit();
        if (this$chargeUnit == null ? other$chargeUnit != null : !this$chargeUnit.equals(other$chargeUnit))
            return false;
        Object this$kexiaoTime = this.getKexiaoTime();
        Object other$kexiaoTime = other.getKexiaoTime();
        if (this$kexiaoTime == null ? other$kexiaoTime != null : !this$kexiaoTime.equals(other$kexiaoTime))
            return false;
        Object this$kexiaoCascadeId = this.getKexiaoCascadeId();
        Object other$kexiaoCascadeId = other.getKexiaoCascadeId();
        if (this$kexiaoCascadeId == null ? other$kexiaoCascadeId != null : !this$kexiaoCascadeId
                .equals(other$kexiaoCascadeId))
            return false;
        Object this$kexiaoCascadeName = this.getKexiaoCascadeName();
        Object other$kexiaoCascadeName = other.getKexiaoCascadeName();
        if (this$kexiaoCascadeName == null ? other$kexiaoCascadeName != null : !this$kexiaoCascadeName
                .equals(other$kexiaoCascadeName))
            return false;
        Object this$remainClassHour = this.getRemainClassHour();
        Object other$remainClassHour = other.getRemainClassHour();
        if (this$remainClassHour == null ? other$remainClassHour != null : !this$remainClassHour
                .equals(other$remainClassHour))
            return false;
        Object this$remainClassTime = this.getRemainClassTime();
        Object other$remainClassTime = other.getRemainClassTime();
        if (this$remainClassTime == null ? other$remainClassTime != null : !this$remainClassTime
                .equals(other$remainClassTime))
            return false;
        Object this$finishedMinutes = this.getFinishedMinutes();
        Object other$finishedMinutes = other.getFinishedMinutes();
        if (this$finishedMinutes == null ? other$finishedMinutes != null : !this$finishedMinutes
                .equals(other$finishedMinutes))
            return false;
        Object this$arrangedMinutes = this.getArrangedMinutes();
        Object other$arrangedMinutes = other.getArrangedMinutes();
        if (this$arrangedMinutes == null ? other$arrangedMinutes != null : !this$arrangedMinutes
                .equals(other$arrangedMinutes))
            return false;
        Object this$paidMinutes = this.getPaidMinutes();
        Object other$paidMinutes = other.getPaidMinutes();
        if (this$paidMinutes == null ? other$paidMinutes != null : !this$paidMinutes.equals(other$paidMinutes))
            return false;
        Object this$studentId = this.getStudentId();
        Object other$studentId = other.getStudentId();
        if (this$studentId == null ? other$studentId != null : !this$studentId.equals(other$studentId))
            return false;
        Object this$studentName = this.getStudentName();
        Object other$studentName = other.getStudentName();
        if (this$studentName == null ? other$studentName != null : !this$studentName.equals(other$studentName))
            return false;
        Object this$studentMobile = this.getStudentMobile();
        Object other$studentMobile = other.getStudentMobile();
        if (this$studentMobile == null ? other$studentMobile != null : !this$studentMobile.equals(other$studentMobile))
            return false;
        Object this$signUpCourseId = this.getSignUpCourseId();
        Object other$signUpCourseId = other.getSignUpCourseId();
        if (this$signUpCourseId == null ? other$signUpCourseId != null : !this$signUpCourseId
                .equals(other$signUpCourseId))
            return false;
        Object this$signUpCourseName = this.getSignUpCourseName();
        Object other$signUpCourseName = other.getSignUpCourseName();
        if (this$signUpCourseName == null ? other$signUpCourseName != null : !this$signUpCourseName
                .equals(other$signUpCourseName))
            return false;
        Object this$fullStatus = this.getFullStatus();
        Object other$fullStatus = other.getFullStatus();
        if (this$fullStatus == null ? other$fullStatus != null : !this$fullStatus.equals(other$fullStatus))
            return false;
        Object this$fullEnrollRule = this.getFullEnrollRule();
        Object other$fullEnrollRule = other.getFullEnrollRule();
        if (this$fullEnrollRule == null ? other$fullEnrollRule != null : !this$fullEnrollRule
                .equals(other$fullEnrollRule))
            return false;
        Object this$finishStatus = this.getFinishStatus();
        Object other$finishStatus = other.getFinishStatus();
        if (this$finishStatus == null ? other$finishStatus != null : !this$finishStatus.equals(other$finishStatus))
            return false;
        // Reached only when every field above matched. getEnrollState is not compared, because it
        // depends solely on fields already checked.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass that adds fields should override it
     * so that its instances are not treated as equal to plain instances.
     */
    protected boolean canEqual(Object other) {
        return other instanceof CourseListInfoDto;
    }

    /**
     * Combines every field that equals compares, in the same order, so equal objects always
     * produce equal hashes. Because all fields are mutable, an instance stored in a hash-based
     * collection can become unfindable once a field changes.
     */
    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 before adding the next field's hash, so
        // the position of a field changes its effect on the result.
        final int PRIME = 59;
        // Starting at 1 rather than 0 means the first field's contribution is still multiplied by
        // 59.
        int result = 1;
        Object $arranged = this.getArranged();
        // First step: arranged null gives 1*59+43 = 102, and arranged 3 gives 1*59+3 = 62, since
        // Integer.hashCode is the value itself.
        result = result * PRIME + ($arranged == null ? 43 : $arranged.hashCode());
        Object $color = this.getColor();
        // Second step: continuing from 102 with color null gives 102*59+43 = 6061. A non-null
        // String adds its String.hashCode instead.
        result = result * PRIME + ($color == null ? 43 : $color.hashCode());
        Object $orgCourseId = this.getOrgCourseId();
        result = result * PRIME + ($orgCourseId == null ? 43 : $orgCourseId.hashCode());
        Object $courseId = this.getCourseId();
        // courseId is hashed as well as orgCourseId, which matches equals comparing both fields.
        result = result * PRIME + ($courseId == null ? 43 : $courseId.hashCode());
        Object $orgCourseNumber = this.getOrgCourseNumber();
        result = result * PRIME + ($orgCourseNumber == null ? 43 : $orgCourseNumber.hashCode());
        Object $courseUrl = this.getCourseUrl();
        result = result * PRIME + ($courseUrl == null ? 43 : $courseUrl.hashCode());
        Object $coverUrl = this.getCoverUrl();
        // Every blank cover ends up as the same fallback string, so such objects contribute the
        // same value here.
        result = result * PRIME + ($coverUrl == null ? 43 : $coverUrl.hashCode());
        Object $courseName = this.getCourseName();
        result = result * PRIME + ($courseName == null ? 43 : $courseName.hashCode());
        Object $courseNamePinYin = this.getCourseNamePinYin();
        result = result * PRIME + ($courseNamePinYin == null ? 43 : $courseNamePinYin.hashCode());
        Object $maxStudent = this.getMaxStudent();
        result = result * PRIME + ($maxStudent == null ? 43 : $maxStudent.hashCode());
        Object $studentCount = this.getStudentCount();
        result = result * PRIME + ($studentCount == null ? 43 : $studentCount.hashCode());
        Object $teacherCount = this.getTeacherCount();
        result = result * PRIME + ($teacherCount == null ? 43 : $teacherCount.hashCode());
        Object $roomCount = this.getRoomCount();
        result = result * PRIME + ($roomCount == null ? 43 : $roomCount.hashCode());
        Object $freq = this.getFreq();
        result = result * PRIME + ($freq == null ? 43 : $freq.hashCode());
        Object $lessonCount = this.getLessonCount();
        result = result * PRIME + ($lessonCount == null ? 43 : $lessonCount.hashCode());
        Object $lessonFinish = this.getLessonFinish();
        result = result * PRIME + ($lessonFinish == null ? 43 : $lessonFinish.hashCode());
        Object $startTime = this.getStartTime();
        // Date.hashCode is derived from the millisecond time, so it agrees with Date.equals above.
        result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
        Object $createTime = this.getCreateTime();
        result = result * PRIME + ($createTime == null ? 43 : $createTime.hashCode());
        Object $endTime = this.getEndTime();
        result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
        Object $attendanceRate = this.getAttendanceRate();
        // Double.hashCode is derived from the value's bits, so NaN hashes consistently and 0.0 and
        // -0.0 hash differently, matching Double.equals.
        result = result * PRIME + ($attendanceRate == null ? 43 : $attendanceRate.hashCode());
        Object $price = this.getPrice();
        result = result * PRIME + ($price == null ? 43 : $price.hashCode());
        Object $address = this.getAddress();
        result = result * PRIME + ($address == null ? 43 : $address.hashCode());
        Object $roomNames = this.getRoomNames();
        result = result * PRIME + ($roomNames == null ? 43 : $roomNames.hashCode());
        Object $roomNameList = this.getRoomNameList();
        // List.hashCode depends on element order and contents, so reordering or editing the stored
        // list changes this object's hash.
        result = result * PRIME + ($roomNameList == null ? 43 : $roomNameList.hashCode());
        Object $teacherNames = this.getTeacherNames();
        result = result * PRIME + ($teacherNames == null ? 43 : $teacherNames.hashCode());
        Object $teacherNameList = this.getTeacherNameList();
        result = result * PRIME + ($teacherNameList == null ? 43 : $teacherNameList.hashCode());
        Object $studentNames = this.getStudentNames();
        result = result * PRIME + ($studentNames == null ? 43 : $studentNames.hashCode());
        Object $studentNameList = this.getStudentNameList();
        result = result * PRIME + ($studentNameList == null ? 43 : $studentNameList.hashCode());
        Object $consumerRule = this.getConsumerRule();
        result = result * PRIME + ($consumerRule == null ? 43 : $consumerRule.hashCode());
        Object $statusStr = this.getStatusStr();
        // statusStr is included even though setStatus derives it from status, which keeps the hash
        // consistent with equals when the two have been set apart.
        result = result * PRIME + ($statusStr == null ? 43 : $statusStr.hashCode());
        Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        Object $courseType = this.getCourseType();
        result = result * PRIME + ($courseType == null ? 43 : $courseType.hashCode());
        Object $cascadeId = this.getCascadeId();
        result = result * PRIME + ($cascadeId == null ? 43 : $cascadeId.hashCode());
        Object $isClass = this.getIsClass();
        result = result * PRIME + ($isClass == null ? 43 : $isClass.hashCode());
        Object $isCourse = this.getIsCourse();
        result = result * PRIME + ($isCourse == null ? 43 : $isCourse.hashCode());
        Object $isFinish = this.getIsFinish();
        result = result * PRIME + ($isFinish == null ? 43 : $isFinish.hashCode());
        Object $cascadeIdStr = this.getCascadeIdStr();
        result = result * PRIME + ($cascadeIdStr == null ? 43 : $cascadeIdStr.hashCode());
        Object $chargeType = this.getChargeType();
        result = result * PRIME + ($chargeType == null ? 43 : $chargeType.hashCode());
        Object $chargeUnit = this.getChargeUnit();
        result = result * PRIME + ($chargeUnit == null ? 43 : $chargeUnit.hashCode());
        Object $kexiaoTime = this.getKexiaoTime();
        result = result * PRIME + ($kexiaoTime == null ? 43 : $kexiaoTime.hashCode());
        Object $kexiaoCascadeId = this.getKexiaoCascadeId();
        result = result * PRIME + ($kexiaoCascadeId == null ? 43 : $kexiaoCascadeId.hashCode());
        Object $kexiaoCascadeName = this.getKexiaoCascadeName();
        result = result * PRIME + ($kexiaoCascadeName == null ? 43 : $kexiaoCascadeName.hashCode());
        Object $remainClassHour = this.getRemainClassHour();
        result = result * PRIME + ($remainClassHour == null ? 43 : $remainClassHour.hashCode());
        Object $remainClassTime = this.getRemainClassTime();
        result = result * PRIME + ($remainClassTime == null ? 43 : $remainClassTime.hashCode());
        Object $finishedMinutes = this.getFinishedMinutes();
        result = result * PRIME + ($finishedMinutes == null ? 43 : $finishedMinutes.hashCode());
        Object $arrangedMinutes = this.getArrangedMinutes();
        result = result * PRIME + ($arrangedMinutes == null ? 43 : $arrangedMinutes.hashCode());
        Object $paidMinutes = this.getPaidMinutes();
        result = result * PRIME + ($paidMinutes == null ? 43 : $paidMinutes.hashCode());
        Object $studentId = this.getStudentId();
        result = result * PRIME + ($studentId == null ? 43 : $studentId.hashCode());
        Object $studentName = this.getStudentName();
        result = result * PRIME + ($studentName == null ? 43 : $studentName.hashCode());
        Object $studentMobile = this.getStudentMobile();
        result = result * PRIME + ($studentMobile == null ? 43 : $studentMobile.hashCode());
        Object $signUpCourseId = this.getSignUpCourseId();
        result = result * PRIME + ($signUpCourseId == null ? 43 : $signUpCourseId.hashCode());
        Object $signUpCourseName = this.getSignUpCourseName();
        result = result * PRIME + ($signUpCourseName == null ? 43 : $signUpCourseName.hashCode());
        Object $fullStatus = this.getFullStatus();
        result = result * PRIME + ($fullStatus == null ? 43 : $fullStatus.hashCode());
        Object $fullEnrollRule = this.getFullEnrollRule();
        result = result * PRIME + ($fullEnrollRule == null ? 43 : $fullEnrollRule.hashCode());
        Object $finishStatus = this.getFinishStatus();
        result = result * PRIME + ($finishStatus == null ? 43 : $finishStatus.hashCode());
        // The int arithmetic wraps silently after many fields, so the result can be negative or
        // any other int value. No exception is thrown.
        return result;
    }

    /**
     * Prints every stored field through its getter in declared order. Nulls print as "null", lists
     * use their own toString, Dates use Date.toString, and getEnrollState is left out.
     */
    @Override
    public String toString() {
        return "CourseListInfoDto(arranged=" + this.getArranged() + ", color=" + this.getColor() + ", orgCourseId=" + this.getOrgCourseId() + ", courseId=" + this.getCourseId() + ", orgCourseNumber=" + this.getOrgCourseNumber() + ", courseUrl=" + this.getCourseUrl() + ", coverUrl=" + this.getCoverUrl() + ", courseName=" + this.getCourseName() + ", courseNamePinYin=" + this.getCourseNamePinYin() + ", maxStudent=" + this.getMaxStudent() + ", studentCount=" + this.getStudentCount() + ", teacherCount=" + this.getTeacherCount() + ", roomCount=" + this.getRoomCount() + ", freq=" + this.getFreq() + ", lessonCount=" + this.getLessonCount() + ", lessonFinish=" + this.getLessonFinish() + ", startTime=" + this.getStartTime() + ", createTime=" + this.getCreateTime() + ", endTime=" + this.getEndTime() + ", attendanceRate=" + this.getAttendanceRate() + ", price=" + this.getPrice() + ", address=" + this.getAddress() + ", roomNames=" + this.getRoomNames() + ", roomNameList=" + this.getRoomNameList() + ", teacherNames=" + this.getTeacherNames() + ", teacherNameList=" + this.getTeacherNameList() + ", studentNames=" + this.getStudentNames() + ", studentNameList=" + this.getStudentNameList() + ", consumerRule=" + this.getConsumerRule() + ", statusStr=" + this.getStatusStr() + ", status=" + this.getStatus() + ", courseType=" + this.getCourseType() + ", cascadeId=" + this.getCascadeId() + ", isClass=" + this.getIsClass() + ", isCourse=" + this.getIsCourse() + ", isFinish=" + this.getIsFinish() + ", cascadeIdStr=" + this.getCascadeIdStr() + ", chargeType=" + this.getChargeType() + ", chargeUnit=" + this.getChargeUnit() + ", kexiaoTime=" + this.getKexiaoTime() + ", kexiaoCascadeId=" + this.getKexiaoCascadeId() + ", kexiaoCascadeName=" + this.getKexiaoCascadeName() + ", remainClassHour=" + this.getRemainClassHour() + ", remainClassTime=" + this.getRemainClassTime() + ", finishedMinutes=" + this.getFinishedMinutes() + ", arrangedMinutes=" + this.getArrangedMinutes() + ", paidMinutes=" + this.getPaidMinutes() + ", studentId=" + this.getStudentId() + ", studentName=" + this.getStudentName() + ", studentMobile=" + this.getStudentMobile() + ", signUpCourseId=" + this.getSignUpCourseId() + ", signUpCourseName=" + this.getSignUpCourseName() + ", fullStatus=" + this.getFullStatus() + ", fullEnrollRule=" + this.getFullEnrollRule() + ", finishStatus=" + this.getFinishStatus() + ")";
    }
}
