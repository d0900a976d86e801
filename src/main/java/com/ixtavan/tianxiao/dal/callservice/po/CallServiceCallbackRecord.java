/*
 * Holds one row of call-service callback data: an organization, a status with connected and total
 * minute counts, two parallel groups of fifteen attributes prefixed called_ and caller_, an order
 * id and a recording address. Every field is reached through a plain getter and setter that
 * neither checks nor copies its value, so a caller may fill a record in any order. equals,
 * hashCode and toString each read all 37 fields through the getters, in declaration order, so
 * records that compare equal also hash alike and print alike. All three read mutable state, so
 * their results change with every setter call.
 */
package com.ixtavan.tianxiao.dal.callservice.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

/**
 * Rows live in table tx_callservice_record of catalog yunying and go through the yunyingDataSource
 * bean. Each column name below must match that table exactly as spelled, mixed case included.
 */
@Entity(dataSourceBeanName = "yunyingDataSource")
@Table(catalog = "yunying", name = "tx_callservice_record")
public class CallServiceCallbackRecord {

    /**
     * The id is generated on insert, so a new record leaves it null until then. equals, hashCode
     * and toString all read it, so their results for a record differ before and after it gets an
     * id.
     */
    @Id
    @GeneratedValue
    private Integer id;
    /**
     * All numeric fields are Integer rather than int, so null stands for an absent value. It stays
     * distinct from 0 in equals, hashCode and toString.
     */
    @Column(name = "org_id")
    private Integer orgId;
    /** 通话状态  */
    @Column(name = "call_status")
    private Integer callStatus;
    
    /** 接通分钟数  */
    @Column(name = "connect_minutes")
    private Integer connectMinutes;
    
    /** 总分钟数  */
    @Column(name = "total_minutes")
    private Integer totalMinutes;
    
    /**
     * The called_ columns are spelled differently from their caller_ counterparts, for example
     * "called_app_Id" against "caller_appId". No column name can be derived from its field name or
     * from its counterpart, so copy each one as written.
     */
    @Column(name = "called_app_Id")
    private String calledAppId;
    /**
     * This column and the two called_ringing columns keep their inner capitals after the prefix,
     * while called_endtime and called_starttime are lower case. A renamed field must keep its
     * column string unchanged, or the mapping points at a column the table lacks.
     */
    @Column(name = "called_beginCallTime")
    private Date calledBeginCallTime;
    @Column(name = "called_byetype")
    private String calledByetype;
    @Column(name = "called_callSid")
    private String calledCallSid;
    /**
     * calledCalled and calledCaller are Strings, so any number they carry is compared and hashed
     * as text, where leading zeros and spacing count: "010" and "10" make two records unequal.
     */
    @Column(name = "called_called")
    private String calledCalled;
    @Column(name = "called_caller")
    private String calledCaller;
    /**
     * An Integer hashes to its own value, so a calledDuration of 30 adds 30 at its step in
     * hashCode while null adds 43. A duration of exactly 43 and an absent one therefore contribute
     * the same amount at that step, though equals still tells them apart.
     */
    @Column(name = "called_duration")
    private Integer calledDuration;
    @Column(name = "called_endtime")
    private Date calledEndtime;
    @Column(name = "called_lineNumber")
    private String calledLineNumber;
    /**
     * The lost rate is kept as a String, so equals compares its text: "0.5" and "0.50" make two
     * records unequal even when they give the same rate.
     */
    @Column(name = "called_lostRate")
    private String calledLostRate;
    @Column(name = "called_ringingBeginTime")
    private Date calledRingingBeginTime;
    @Column(name = "called_ringingEndTime")
    private Date calledRingingEndTime;
    @Column(name = "called_starttime")
    private Date calledStarttime;
    @Column(name = "called_subId")
    private String calledSubId;
    /**
     * calledUserData is an Integer, unlike the String identifiers around it, so it holds values
     * from -2147483648 to 2147483647, or null when absent.
     */
    @Column(name = "called_userData")
    private Integer calledUserData;
    
    
    /**
     * The caller_ group holds the same fifteen attributes as the called_ group, with the same Java
     * types, one group per prefix. equals, hashCode and toString walk the called_ group first and
     * then the caller_ group.
     */
    @Column(name = "caller_appId")
    private String callerAppId;
    /**
     * After the prefix, each caller_ column is spelled the same as its called_ counterpart, this
     * one included. The only pair that differs is caller_appId against called_app_Id.
     */
    @Column(name = "caller_beginCallTime")
    private Date callerBeginCallTime;
    @Column(name = "caller_byetype")
    private String callerByetype;
    @Column(name = "caller_callSid")
    private String callerCallSid;
    @Column(name = "caller_called")
    private String callerCalled;
    @Column(name = "caller_caller")
    private String callerCaller;
    /**
     * callerDuration and calledDuration are separate columns. No setter in this class derives
     * either one from the other or from connectMinutes or totalMinutes, so they stay consistent
     * only if whoever fills the record sets them so.
     */
    @Column(name = "caller_duration")
    private Integer callerDuration;
    @Column(name = "caller_endtime")
    private Date callerEndtime;
    @Column(name = "caller_lineNumber")
    private String callerLineNumber;
    @Column(name = "caller_lostRate")
    private String callerLostRate;
    @Column(name = "caller_ringingBeginTime")
    private Date callerRingingBeginTime;
    @Column(name = "caller_ringingEndTime")
    private Date callerRingingEndTime;
    @Column(name = "caller_starttime")
    private Date callerStarttime;
    @Column(name = "caller_subId")
    private String callerSubId;
    @Column(name = "caller_userData")
    private Integer callerUserData;

    /**
     * The column names here are all lower case, "orderid" and "recordurl", unlike the Java field
     * names.
     */
    @Column(name = "orderid")
    private String orderId;
    
    /** 录音地址 */
    @Column(name = "recordurl")
    private String recordUrl;

    /**
     * equals and hashCode read the id through this getter rather than the field, so a subclass
     * that overrides it changes what both methods see.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns the boxed value as stored. Unboxing it into an int throws NullPointerException when
     * the value is absent, and the same holds for every Integer getter here.
     */
    public Integer getOrgId() {
        return orgId;
    }

    /**
     * Returns whatever status code was set or loaded. This class neither checks nor translates it.
     */
    public Integer getCallStatus() {
        return callStatus;
    }

    /**
     * No relation between connected and total minutes is enforced, so a record can report more
     * connected minutes than total minutes if it was set that way.
     */
    public Integer getConnectMinutes() {
        return connectMinutes;
    }

    public Integer getTotalMinutes() {
        return totalMinutes;
    }

    /**
     * Strings are immutable, so unlike the Date getters, handing out the stored reference lets no
     * caller change this record.
     */
    public String getCalledAppId() {
        return calledAppId;
    }

    /**
     * Date getters hand out the stored object itself, not a copy. Changing the returned Date
     * changes this record, its equality and its hash.
     */
    public Date getCalledBeginCallTime() {
        return calledBeginCallTime;
    }

    public String getCalledByetype() {
        return calledByetype;
    }

    public String getCalledCallSid() {
        return calledCallSid;
    }

    public String getCalledCalled() {
        return calledCalled;
    }

    public String getCalledCaller() {
        return calledCaller;
    }

    public Integer getCalledDuration() {
        return calledDuration;
    }

    public Date getCalledEndtime() {
        return calledEndtime;
    }

    public String getCalledLineNumber() {
        return calledLineNumber;
    }

    public String getCalledLostRate() {
        return calledLostRate;
    }

    public Date getCalledRingingBeginTime() {
        return calledRingingBeginTime;
    }

    public Date getCalledRingingEndTime() {
        return calledRingingEndTime;
    }

    public Date getCalledStarttime() {
        return calledStarttime;
    }

    public String getCalledSubId() {
        return calledSubId;
    }

    public Integer getCalledUserData() {
        return calledUserData;
    }

    public String getCallerAppId() {
        return callerAppId;
    }

    /**
     * As with the called_ Date getters, copy the result with new Date(d.getTime()) before changing
     * it if this record's equality and hash must stay as they are.
     */
    public Date getCallerBeginCallTime() {
        return callerBeginCallTime;
    }

    public String getCallerByetype() {
        return callerByetype;
    }

    public String getCallerCallSid() {
        return callerCallSid;
    }

    public String getCallerCalled() {
        return callerCalled;
    }

    public String getCallerCaller() {
        return callerCaller;
    }

    public Integer getCallerDuration() {
        return callerDuration;
    }

    public Date getCallerEndtime() {
        return callerEndtime;
    }

    public String getCallerLineNumber() {
        return callerLineNumber;
    }

    public String getCallerLostRate() {
        return callerLostRate;
    }

    public Date getCallerRingingBeginTime() {
        return callerRingingBeginTime;
    }

    public Date getCallerRingingEndTime() {
        return callerRingingEndTime;
    }

    public Date getCallerStarttime() {
        return callerStarttime;
    }

    public String getCallerSubId() {
        return callerSubId;
    }

    public Integer getCallerUserData() {
        return callerUserData;
    }

    /**
     * orderId is not the primary key. Two records may share an order id and still be unequal,
     * because equals compares the generated id and every other field as well.
     */
    public String getOrderId() {
        return orderId;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    /**
     * Setting the id changes hashCode, so a record already held in a HashSet or used as a HashMap
     * key must be removed before this call and put back after it.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Accepts null, which stores an absent value. No range check is made, so zero or negative
     * values are kept as given.
     */
    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    /**
     * Any Integer is stored as given, because this class defines no set of allowed status codes.
     */
    public void setCallStatus(Integer callStatus) {
        this.callStatus = callStatus;
    }

    public void setConnectMinutes(Integer connectMinutes) {
        this.connectMinutes = connectMinutes;
    }

    public void setTotalMinutes(Integer totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    /**
     * An empty string is kept as such and differs from null in equals, so "" and an absent app id
     * make two records unequal.
     */
    public void setCalledAppId(String calledAppId) {
        this.calledAppId = calledAppId;
    }

    /**
     * Date setters keep the passed object itself. Later changes the caller makes to that Date show
     * up in this record.
     */
    public void setCalledBeginCallTime(Date calledBeginCallTime) {
        this.calledBeginCallTime = calledBeginCallTime;
    }

    public void setCalledByetype(String calledByetype) {
        this.calledByetype = calledByetype;
    }

    public void setCalledCallSid(String calledCallSid) {
        this.calledCallSid = calledCallSid;
    }

    public void setCalledCalled(String calledCalled) {
        this.calledCalled = calledCalled;
    }

    public void setCalledCaller(String calledCaller) {
        this.calledCaller = calledCaller;
    }

    public void setCalledDuration(Integer calledDuration) {
        this.calledDuration = calledDuration;
    }

    /**
     * No check ties the end time to calledStarttime, so an end before the start is stored as
     * given. The same holds for the caller_ times.
     */
    public void setCalledEndtime(Date calledEndtime) {
        this.calledEndtime = calledEndtime;
    }

    public void setCalledLineNumber(String calledLineNumber) {
        this.calledLineNumber = calledLineNumber;
    }

    public void setCalledLostRate(String calledLostRate) {
        this.calledLostRate = calledLostRate;
    }

    public void setCalledRingingBeginTime(Date calledRingingBeginTime) {
        this.calledRingingBeginTime = calledRingingBeginTime;
    }

    public void setCalledRingingEndTime(Date calledRingingEndTime) {
        this.calledRingingEndTime = calledRingingEndTime;
    }

    public void setCalledStarttime(Date calledStarttime) {
        this.calledStarttime = calledStarttime;
    }

    public void setCalledSubId(String calledSubId) {
        this.calledSubId = calledSubId;
    }

    public void setCalledUserData(Integer calledUserData) {
        this.calledUserData = calledUserData;
    }

    public void setCallerAppId(String callerAppId) {
        this.callerAppId = callerAppId;
    }

    public void setCallerBeginCallTime(Date callerBeginCallTime) {
        this.callerBeginCallTime = callerBeginCallTime;
    }

    public void setCallerByetype(String callerByetype) {
        this.callerByetype = callerByetype;
    }

    public void setCallerCallSid(String callerCallSid) {
        this.callerCallSid = callerCallSid;
    }

    public void setCallerCalled(String callerCalled) {
        this.callerCalled = callerCalled;
    }

    public void setCallerCaller(String callerCaller) {
        this.callerCaller = callerCaller;
    }

    public void setCallerDuration(Integer callerDuration) {
        this.callerDuration = callerDuration;
    }

    public void setCallerEndtime(Date callerEndtime) {
        this.callerEndtime = callerEndtime;
    }

    public void setCallerLineNumber(String callerLineNumber) {
        this.callerLineNumber = callerLineNumber;
    }

    public void setCallerLostRate(String callerLostRate) {
        this.callerLostRate = callerLostRate;
    }

    public void setCallerRingingBeginTime(Date callerRingingBeginTime) {
        this.callerRingingBeginTime = callerRingingBeginTime;
    }

    public void setCallerRingingEndTime(Date callerRingingEndTime) {
        this.callerRingingEndTime = callerRingingEndTime;
    }

    public void setCallerStarttime(Date callerStarttime) {
        this.callerStarttime = callerStarttime;
    }

    public void setCallerSubId(String callerSubId) {
        this.callerSubId = callerSubId;
    }

    public void setCallerUserData(Integer callerUserData) {
        this.callerUserData = callerUserData;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Stored as given, and toString prints it in full, so the address appears wherever the
     * record's string form is written out.
     */
    public void setRecordUrl(String recordUrl) {
        this.recordUrl = recordUrl;
    }

    /**
     * Two records are equal only when every field matches, and a null field matches only another
     * null.
     */
    @Override
    public boolean equals(Object o) {
        // The same object is equal at once, without comparing the 37 fields.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here. Subclass instances
        // pass this check and are filtered by canEqual next.
        if (!(o instanceof CallServiceCallbackRecord)) return false;
        // The cast cannot fail, because the instanceof check above has already passed.
        CallServiceCallbackRecord other = (CallServiceCallbackRecord) o;
        // Both sides are asked, not just this one. This keeps equals symmetric when a subclass
        // narrows canEqual: such a subclass refuses to equal a plain record, even though the plain
        // record's instanceof check would accept the subclass.
        if (!other.canEqual(this)) return false;
        // All 37 columns take part, id included. A copy with a null id never equals the same call
        // data carrying an id, and two rows with identical call data but different ids are
        // unequal.
        Object this$id = this.getId();
        // Both sides are read through their getters, so a subclass that overrides a getter changes
        // what is compared.
        Object other$id = other.getId();
        // When this side is null, the test fails unless the other side is null too. Otherwise the
        // value's own equals decides, and it returns false for a null argument without throwing.
        // For example, ids 7 and 7 pass, 7 and null fail, and null and null pass.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$orgId = this.getOrgId();
        Object other$orgId = other.getOrgId();
        // Integer.equals compares values, not references, so two separately boxed 1000s still
        // match here, unlike == on two Integer objects.
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) return false;
        Object this$callStatus = this.getCallStatus();
        Object other$callStatus = other.getCallStatus();
        if (this$callStatus == null ? other$callStatus != null : !this$callStatus.equals(other$callStatus)) return false;
        Object this$connectMinutes = this.getConnectMinutes();
        Object other$connectMinutes = other.getConnectMinutes();
        if (this$connectMinutes == null ? other$connectMinutes != null : !this$connectMinutes.equals(other$connectMinutes)) return false;
        Object this$totalMinutes = this.getTotalMinutes();
        Object other$totalMinutes = other.getTotalMinutes();
        if (this$totalMinutes == null ? other$totalMinutes != null : !this$totalMinutes.equals(other$totalMinutes)) return false;
        Object this$calledAppId = this.getCalledAppId();
        Object other$calledAppId = other.getCalledAppId();
        // String.equals is case-sensitive, so app ids "abc" and "ABC" make two records unequal.
        if (this$calledAppId == null ? other$calledAppId != null : !this$calledAppId.equals(other$calledAppId)) return false;
        // If a Date field holds a java.sql.Timestamp, Timestamp.equals returns false against a
        // plain Date of the same instant. The result can then depend on which record is the
        // receiver.
        Object this$calledBeginCallTime = this.getCalledBeginCallTime();
        Object other$calledBeginCallTime = other.getCalledBeginCallTime();
        if (this$calledBeginCallTime == null ? other$calledBeginCallTime != null : !this$calledBeginCallTime.equals(other$calledBeginCallTime))
            return false;
        Object this$calledByetype = this.getCalledByetype();
        Object other$calledByetype = other.getCalledByetype();
        if (this$calledByetype == null ? other$calledByetype != null : !this$calledByetype.equals(other$calledByetype))
            return false;
        Object this$calledCallSid = this.getCalledCallSid();
        Object other$calledCallSid = other.getCalledCallSid();
        if (this$calledCallSid == null ? other$calledCallSid != null : !this$calledCallSid.equals(other$calledCallSid))
            return false;
        Object this$calledCalled = this.getCalledCalled();
        Object other$calledCalled = other.getCalledCalled();
        if (this$calledCalled == null ? other$calledCalled != null : !this$calledCalled.equals(other$calledCalled))
            return false;
        Object this$calledCaller = this.getCalledCaller();
        Object other$calledCaller = other.getCalledCaller();
        if (this$calledCaller == null ? other$calledCaller != null : !this$calledCaller.equals(other$calledCaller))
            return false;
        Object this$calledDuration = this.getCalledDuration();
        Object other$calledDuration = other.getCalledDuration();
        if (this$calledDuration == null ? other$calledDuration != null : !this$calledDuration.equals(other$calledDuration))
            return false;
        Object this$calledEndtime = this.getCalledEndtime();
        Object other$calledEndtime = other.getCalledEndtime();
        // Date.equals compares getTime() values, so two end times that differ by a single
        // millisecond make the records unequal.
        if (this$calledEndtime == null ? other$calledEndtime != null : !this$calledEndtime.equals(other$calledEndtime))
            return false;
        Object this$calledLineNumber = this.getCalledLineNumber();
        Object other$calledLineNumber = other.getCalledLineNumber();
        if (this$calledLineNumber == null ? other$calledLineNumber != null : !this$calledLineNumber.equals(other$calledLineNumber))
            return false;
        Object this$calledLostRate = this.getCalledLostRate();
        Object other$calledLostRate = other.getCalledLostRate();
        if (this$calledLostRate == null ? other$calledLostRate != null : !this$calledLostRate.equals(other$calledLostRate))
            return false;
        Object this$calledRingingBeginTime = this.getCalledRingingBeginTime();
        Object other$calledRingingBeginTime = other.getCalledRingingBeginTime();
        if (this$calledRingingBeginTime == null ? other$calledRingingBeginTime != null : !this$calledRingingBeginTime.equals(other$calledRingingBeginTime))
            return false;
        Object this$calledRingingEndTime = this.getCalledRingingEndTime();
        Object other$calledRingingEndTime = other.getCalledRingingEndTime();
        if (this$calledRingingEndTime == null ? other$calledRingingEndTime != null : !this$calledRingingEndTime.equals(other$calledRingingEndTime))
            return false;
        Object this$calledStarttime = this.getCalledStarttime();
        Object other$calledStarttime = other.getCalledStarttime();
        if (this$calledStarttime == null ? other$calledStarttime != null : !this$calledStarttime.equals(other$calledStarttime))
            return false;
        Object this$calledSubId = this.getCalledSubId();
        Object other$calledSubId = other.getCalledSubId();
        if (this$calledSubId == null ? other$calledSubId != null : !this$calledSubId.equals(other$calledSubId))
            return false;
        Object this$calledUserData = this.getCalledUserData();
        Object other$calledUserData = other.getCalledUserData();
        // The called_ group ends here. The caller_ group follows in the same attribute order, so a
        // mismatch in a called_ field returns before any caller_ field is read.
        if (this$calledUserData == null ? other$calledUserData != null : !this$calledUserData.equals(other$calledUserData))
            return false;
        Object this$callerAppId = this.getCallerAppId();
        Object other$callerAppId = other.getCallerAppId();
        if (this$callerAppId == null ? other$callerAppId != null : !this$callerAppId.equals(other$callerAppId))
            return false;
        Object this$callerBeginCallTime = this.getCallerBeginCallTime();
        Object other$callerBeginCallTime = other.getCallerBeginCallTime();
        if (this$callerBeginCallTime == null ? other$callerBeginCallTime != null : !this$callerBeginCallTime.equals(other$callerBeginCallTime))
            return false;
        Object this$callerByetype = this.getCallerByetype();
        Object other$callerByetype = other.getCallerByetype();
        if (this$callerByetype == null ? other$callerByetype != null : !this$callerByetype.equals(other$callerByetype))
            return false;
        Object this$callerCallSid = this.getCallerCallSid();
        Object other$callerCallSid = other.getCallerCallSid();
        if (this$callerCallSid == null ? other$callerCallSid != null : !this$callerCallSid.equals(other$callerCallSid))
            return false;
        Object this$callerCalled = this.getCallerCalled();
        Object other$callerCalled = other.getCallerCalled();
        if (this$callerCalled == null ? other$callerCalled != null : !this$callerCalled.equals(other$callerCalled))
            return false;
        Object this$callerCaller = this.getCallerCaller();
        Object other$callerCaller = other.getCallerCaller();
        if (this$callerCaller == null ? other$callerCaller != null : !this$callerCaller.equals(other$callerCaller))
            return false;
        Object this$callerDuration = this.getCallerDuration();
        Object other$callerDuration = other.getCallerDuration();
        if (this$callerDuration == null ? other$callerDuration != null : !this$callerDuration.equals(other$callerDuration))
            return false;
        Object this$callerEndtime = this.getCallerEndtime();
        Object other$callerEndtime = other.getCallerEndtime();
        if (this$callerEndtime == null ? other$callerEndtime != null : !this$callerEndtime.equals(other$callerEndtime))
            return false;
        Object this$callerLineNumber = this.getCallerLineNumber();
        Object other$callerLineNumber = other.getCallerLineNumber();
        if (this$callerLineNumber == null ? other$callerLineNumber != null : !this$callerLineNumber.equals(other$callerLineNumber))
            return false;
        Object this$callerLostRate = this.getCallerLostRate();
        Object other$callerLostRate = other.getCallerLostRate();
        if (this$callerLostRate == null ? other$callerLostRate != null : !this$callerLostRate.equals(other$callerLostRate))
            return false;
        Object this$callerRingingBeginTime = this.getCallerRingingBeginTime();
        Object other$callerRingingBeginTime = other.getCallerRingingBeginTime();
        if (this$callerRingingBeginTime == null ? other$callerRingingBeginTime != null : !this$callerRingingBeginTime.equals(other$callerRingingBeginTime))
            return false;
        Object this$callerRingingEndTime = this.getCallerRingingEndTime();
        Object other$callerRingingEndTime = other.getCallerRingingEndTime();
        if (this$callerRingingEndTime == null ? other$callerRingingEndTime != null : !this$callerRingingEndTime.equals(other$callerRingingEndTime))
            return false;
        Object this$callerStarttime = this.getCallerStarttime();
        Object other$callerStarttime = other.getCallerStarttime();
        if (this$callerStarttime == null ? other$callerStarttime != null : !this$callerStarttime.equals(other$callerStarttime))
            return false;
        Object this$callerSubId = this.getCallerSubId();
        Object other$callerSubId = other.getCallerSubId();
        if (this$callerSubId == null ? other$callerSubId != null : !this$callerSubId.equals(other$callerSubId))
            return false;
        Object this$callerUserData = this.getCallerUserData();
        Object other$callerUserData = other.getCallerUserData();
        // Each mismatch returns at once, so orderId and recordUrl are compared only when all 35
        // fields before them have matched.
        if (this$callerUserData == null ? other$callerUserData != null : !this$callerUserData.equals(other$callerUserData))
            return false;
        Object this$orderId = this.getOrderId();
        Object other$orderId = other.getOrderId();
        // Order ids are compared as text, so an order id that differs only in case or padding
        // makes the records unequal.
        if (this$orderId == null ? other$orderId != null : !this$orderId.equals(other$orderId)) return false;
        Object this$recordUrl = this.getRecordUrl();
        Object other$recordUrl = other.getRecordUrl();
        if (this$recordUrl == null ? other$recordUrl != null : !this$recordUrl.equals(other$recordUrl))
            return false;
        // This is reached only when all 37 fields have matched.
        return true;
    }

    /**
     * A subclass that adds state should override this to accept only its own type, along with
     * equals and hashCode. Left as is, any subclass instance equals a base record with the same 37
     * field values.
     */
    protected boolean canEqual(Object other) {
        // Returns true for this class and for any subclass that does not override it. equals calls
        // it on the other record with this one as the argument.
        return other instanceof CallServiceCallbackRecord;
    }

    /**
     * The hash is built from mutable fields, so it changes whenever a setter runs or a Date
     * returned by a getter is changed. A record put into a HashSet, or used as a HashMap key,
     * before setId or any other setter is called can no longer be found after that call.
     */
    @Override
    public int hashCode() {
        // The hash depends on the order of the steps below, so reordering them changes every hash
        // value, though not which records are equal.
        int PRIME = 59;
        // Starting at 1 means that a record whose id is null holds 1 * 59 + 43 = 102 after the
        // first step.
        int result = 1;
        Object $id = this.getId();
        // Each step multiplies by 59 and adds the field's hash, or 43 for null, and int overflow
        // wraps silently. With id 7 and every other field null, the first step gives 1 * 59 + 7 =
        // 66 and the second gives 66 * 59 + 43 = 3937.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $orgId = this.getOrgId();
        // Equal records read equal values in this same order and so always reach the same result.
        // The reverse does not hold, because different records can share a hash.
        result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
        Object $callStatus = this.getCallStatus();
        result = result * PRIME + ($callStatus == null ? 43 : $callStatus.hashCode());
        Object $connectMinutes = this.getConnectMinutes();
        result = result * PRIME + ($connectMinutes == null ? 43 : $connectMinutes.hashCode());
        Object $totalMinutes = this.getTotalMinutes();
        result = result * PRIME + ($totalMinutes == null ? 43 : $totalMinutes.hashCode());
        Object $calledAppId = this.getCalledAppId();
        // String.hashCode depends only on the characters, so two app ids with the same text hash
        // alike, as equals needs.
        result = result * PRIME + ($calledAppId == null ? 43 : $calledAppId.hashCode());
        Object $calledBeginCallTime = this.getCalledBeginCallTime();
        // Date.hashCode folds the millisecond time into an int, so Dates that are equal under
        // equals also hash alike, which keeps this method consistent with equals.
        result = result * PRIME + ($calledBeginCallTime == null ? 43 : $calledBeginCallTime.hashCode());
        Object $calledByetype = this.getCalledByetype();
        result = result * PRIME + ($calledByetype == null ? 43 : $calledByetype.hashCode());
        Object $calledCallSid = this.getCalledCallSid();
        result = result * PRIME + ($calledCallSid == null ? 43 : $calledCallSid.hashCode());
        Object $calledCalled = this.getCalledCalled();
        result = result * PRIME + ($calledCalled == null ? 43 : $calledCalled.hashCode());
        Object $calledCaller = this.getCalledCaller();
        result = result * PRIME + ($calledCaller == null ? 43 : $calledCaller.hashCode());
        Object $calledDuration = this.getCalledDuration();
        result = result * PRIME + ($calledDuration == null ? 43 : $calledDuration.hashCode());
        Object $calledEndtime = this.getCalledEndtime();
        result = result * PRIME + ($calledEndtime == null ? 43 : $calledEndtime.hashCode());
        Object $calledLineNumber = this.getCalledLineNumber();
        result = result * PRIME + ($calledLineNumber == null ? 43 : $calledLineNumber.hashCode());
        Object $calledLostRate = this.getCalledLostRate();
        result = result * PRIME + ($calledLostRate == null ? 43 : $calledLostRate.hashCode());
        Object $calledRingingBeginTime = this.getCalledRingingBeginTime();
        result = result * PRIME + ($calledRingingBeginTime == null ? 43 : $calledRingingBeginTime.hashCode());
        Object $calledRingingEndTime = this.getCalledRingingEndTime();
        result = result * PRIME + ($calledRingingEndTime == null ? 43 : $calledRingingEndTime.hashCode());
        Object $calledStarttime = this.getCalledStarttime();
        result = result * PRIME + ($calledStarttime == null ? 43 : $calledStarttime.hashCode());
        Object $calledSubId = this.getCalledSubId();
        result = result * PRIME + ($calledSubId == null ? 43 : $calledSubId.hashCode());
        Object $calledUserData = this.getCalledUserData();
        result = result * PRIME + ($calledUserData == null ? 43 : $calledUserData.hashCode());
        Object $callerAppId = this.getCallerAppId();
        result = result * PRIME + ($callerAppId == null ? 43 : $callerAppId.hashCode());
        Object $callerBeginCallTime = this.getCallerBeginCallTime();
        result = result * PRIME + ($callerBeginCallTime == null ? 43 : $callerBeginCallTime.hashCode());
        Object $callerByetype = this.getCallerByetype();
        result = result * PRIME + ($callerByetype == null ? 43 : $callerByetype.hashCode());
        Object $callerCallSid = this.getCallerCallSid();
        result = result * PRIME + ($callerCallSid == null ? 43 : $callerCallSid.hashCode());
        Object $callerCalled = this.getCallerCalled();
        result = result * PRIME + ($callerCalled == null ? 43 : $callerCalled.hashCode());
        Object $callerCaller = this.getCallerCaller();
        result = result * PRIME + ($callerCaller == null ? 43 : $callerCaller.hashCode());
        Object $callerDuration = this.getCallerDuration();
        result = result * PRIME + ($callerDuration == null ? 43 : $callerDuration.hashCode());
        Object $callerEndtime = this.getCallerEndtime();
        result = result * PRIME + ($callerEndtime == null ? 43 : $callerEndtime.hashCode());
        Object $callerLineNumber = this.getCallerLineNumber();
        result = result * PRIME + ($callerLineNumber == null ? 43 : $callerLineNumber.hashCode());
        Object $callerLostRate = this.getCallerLostRate();
        result = result * PRIME + ($callerLostRate == null ? 43 : $callerLostRate.hashCode());
        Object $callerRingingBeginTime = this.getCallerRingingBeginTime();
        result = result * PRIME + ($callerRingingBeginTime == null ? 43 : $callerRingingBeginTime.hashCode());
        Object $callerRingingEndTime = this.getCallerRingingEndTime();
        result = result * PRIME + ($callerRingingEndTime == null ? 43 : $callerRingingEndTime.hashCode());
        Object $callerStarttime = this.getCallerStarttime();
        result = result * PRIME + ($callerStarttime == null ? 43 : $callerStarttime.hashCode());
        Object $callerSubId = this.getCallerSubId();
        result = result * PRIME + ($callerSubId == null ? 43 : $callerSubId.hashCode());
        Object $callerUserData = this.getCallerUserData();
        result = result * PRIME + ($callerUserData == null ? 43 : $callerUserData.hashCode());
        Object $orderId = this.getOrderId();
        result = result * PRIME + ($orderId == null ? 43 : $orderId.hashCode());
        Object $recordUrl = this.getRecordUrl();
        result = result * PRIME + ($recordUrl == null ? 43 : $recordUrl.hashCode());
        // Thirty-seven multiplications by 59 wrap past the int range, so the returned value can be
        // any int, negative ones included, and hash tables accept it as it is.
        return result;
    }

    /**
     * A Date prints in the JVM's default time zone, so the same record prints differently on hosts
     * set to different zones. Every field value is written out, including orderId and recordUrl.
     */
    @Override
    public String toString() {
        // Lists every field in declaration order as name=value. A null prints as "null" and a Date
        // in Date.toString form. A new field appears here only if it is added to this string.
        return "CallServiceCallbackRecord(id=" + this.getId() + ", orgId=" + this.getOrgId() + ", callStatus=" + this.getCallStatus() + ", connectMinutes=" + this.getConnectMinutes() + ", totalMinutes=" + this.getTotalMinutes() + ", calledAppId=" + this.getCalledAppId() + ", calledBeginCallTime=" + this.getCalledBeginCallTime() + ", calledByetype=" + this.getCalledByetype() + ", calledCallSid=" + this.getCalledCallSid() + ", calledCalled=" + this.getCalledCalled() + ", calledCaller=" + this.getCalledCaller() + ", calledDuration=" + this.getCalledDuration() + ", calledEndtime=" + this.getCalledEndtime() + ", calledLineNumber=" + this.getCalledLineNumber() + ", calledLostRate=" + this.getCalledLostRate() + ", calledRingingBeginTime=" + this.getCalledRingingBeginTime() + ", calledRingingEndTime=" + this.getCalledRingingEndTime() + ", calledStarttime=" + this.getCalledStarttime() + ", calledSubId=" + this.getCalledSubId() + ", calledUserData=" + this.getCalledUserData() + ", callerAppId=" + this.getCallerAppId() + ", callerBeginCallTime=" + this.getCallerBeginCallTime() + ", callerByetype=" + this.getCallerByetype() + ", callerCallSid=" + this.getCallerCallSid() + ", callerCalled=" + this.getCallerCalled() + ", callerCaller=" + this.getCallerCaller() + ", callerDuration=" + this.getCallerDuration() + ", callerEndtime=" + this.getCallerEndtime() + ", callerLineNumber=" + this.getCallerLineNumber() + ", callerLostRate=" + this.getCallerLostRate() + ", callerRingingBeginTime=" + this.getCallerRingingBeginTime() + ", callerRingingEndTime=" + this.getCallerRingingEndTime() + ", callerStarttime=" + this.getCallerStarttime() + ", callerSubId=" + this.getCallerSubId() + ", callerUserData=" + this.getCallerUserData() + ", orderId=" + this.getOrderId() + ", recordUrl=" + this.getRecordUrl() + ")";
    }
}
