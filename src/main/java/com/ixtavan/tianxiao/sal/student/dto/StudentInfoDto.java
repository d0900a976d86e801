/*
 * Holds one student's record as a mutable bean that callers fill through setters and read back
 * through getters, and that the codehaus Jackson mapper binds to JSON. Two extra setters,
 * setBirthdayDate and setNextRemindTimeDate, turn a Date into epoch milliseconds and write the
 * same Long fields that setBirthday and setNextRemindTime write, so whichever is called last wins.
 * Fields marked @JsonIgnore hold organization, user and flag values that the mapper is told to
 * skip. equals, hashCode and toString walk every field declared here through its getter, in the
 * same order, so all three must be edited together whenever a field is added, renamed or removed.
 */
package com.ixtavan.tianxiao.sal.student.dto;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.organization.org.dto.addressbook.TXAddressBookDto;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * 客户信息
 */
public class StudentInfoDto extends BaseDto {
	
	/**
	 * If instances go through Java serialization, writer and reader must carry the same number
	 * here, so changing it stops streams written under the old number from deserializing.
	 */
	private static final long serialVersionUID = -675009717008338515L;

	/**
	 * A single consultant id kept apart from the consultUserIds string below; no code in this
	 * class keeps the two consistent, so a caller that sets one does not update the other.
	 */
	private Long consultUserId;
	
	private String consultUserIds;
	
	/**
	 * studentId and studentNumber are two separate identifiers, and equals requires both to match,
	 * so two objects with the same studentId but different studentNumber are not equal.
	 */
	private Long studentId;
	
	private Long studentNumber;
	
	private String name;
	
	private String mobile;
	
	private String weixin;
	
	private String parentName;
	
	private String parentMobile;
	
	/**
	 * Stored as epoch milliseconds when filled through setNextRemindTimeDate, unlike
	 * lastFollowTime and lastRemindTime, which keep java.util.Date objects.
	 */
	private Long nextRemindTime;
	
	private String school;
	
	private String qq;
	
	/**
	 * Stored as given with no range check; null means the value was never set and is treated as
	 * its own value by equals and hashCode.
	 */
	private Integer gender;
	
	private String remark;
	
	private Integer star;
	
	private String mail;
	
	/**
	 * Epoch milliseconds when filled through setBirthdayDate; setBirthday writes the same field
	 * directly and may also clear it with null.
	 */
	private Long birthday;
	
	private String address;
	
	private String degreeClass;

	private String fatherOccupation;
	
	/**
	 * The JSON property name comes from the getter and setter names, so renaming this field
	 * together with its accessors changes the key that callers send and receive.
	 */
	private String matherOccupation;
	
	private Integer source;
	
	/**
	 * Compared with Double.equals, so 0.0 and -0.0 count as different values while NaN counts as
	 * equal to NaN.
	 */
	private Double payMoney;
	
	/**
	 * totalClassTime, finishClassTime and sumClasses are stored exactly as set; the class does not
	 * relate them to one another or compute any of them.
	 */
	private Integer totalClassTime;
	
	private Integer finishClassTime;
	
	private Integer sumClasses;
	
	private String comments;
	
	private String tags;
	
	/**
	 * The setter stores the Date reference it receives, so a caller that later mutates that Date
	 * changes this object and its hash code.
	 */
	private Date lastFollowTime;
	
	private Date lastRemindTime;
	
	private Integer status;
	
	/**
	 * The parsed comment list lives alongside the plain comments string; neither is derived from
	 * the other here, so both must be set if both are to be present.
	 */
	private List<CommentInfoDto> commentsResp;

	private List<TagInfoDto> tagsResp;
	
	private String avatarUrl;
	
	/**
	 * A primitive with default 0, so it is never null; equals compares it with != and hashCode
	 * adds its value directly instead of calling hashCode on a box.
	 */
	private int chat = 0;

	private Long lastCommunicationTime;
	
	private Integer confirm;
	
	private String className;
	
	private Integer origin;
	
	private Long storageId;
	
	private Integer relationship;
	
	private Long branchId;
	
	/**
	 * latitude and longitude are boxed Doubles; null and a coordinate of 0.0 are different states
	 * and hash differently.
	 */
	private Double latitude;
	
	private Double longitude;
	
	private Long areaId;

	private String headTeacher;
	
	/**
	 * addCascadeId, cascadeIdStr and the ignored cascadeId further down are three independent
	 * fields; setting one leaves the others unchanged.
	 */
	private Integer addCascadeId;
	
	private String cascadeIdStr;

	private String province;
	
	private String city;
	
	private String county;
	
	private Integer lessonStatus;
	
	/**
	 * A nested DTO; equals, hashCode and toString here delegate to that class's own methods for
	 * this field.
	 */
	private TXAddressBookDto addressDetail;
	
	@JsonIgnore
	private Long userId = null;

	/**
	 * 机构本身的number
	 */

	@JsonIgnore
	private Long orgNumber = null;

	/**
	 * Boxed and defaulting to false, but setIsShowMobile accepts null, so readers of
	 * getIsShowMobile must handle null as well as true and false.
	 */
	@JsonIgnore
	private Boolean isShowMobile = false;

	/**
	 * 所属机构级联id
	 */
	@JsonIgnore
	private Integer cascadeId;
	/**
	 * 所属机构ID
	 */
	@JsonIgnore
	private Long orgId;

	/**
	 * A primitive that starts as true, so a new instance has the flag on until
	 * setNeedSetClassHour(false) is called.
	 */
	@JsonIgnore
	private boolean needSetClassHour = true;

	/**
	 * Ignored by the JSON mapper like the other annotated fields, so it is set and read only by
	 * Java callers.
	 */
	@JsonIgnore
	private String customSearchValue;

	public void setConsultUserId(Long consultUserId) {
		this.consultUserId = consultUserId;
	}

	public String getAddress() {
		return address;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	/**
	 * Converts the Date to milliseconds since the epoch; for example new Date(0L) stores 0.
	 * Because the setter is public, Jackson can also bind an incoming birthdayDate property
	 * through it.
	 */
	public void setBirthdayDate(Date birthday) {
		// A null argument leaves the previously stored birthday untouched rather than clearing it;
		// call setBirthday(null) to clear.
		if(birthday != null) {
			this.birthday = birthday.getTime();
		}
	}
	
	/**
	 * Same conversion as setBirthdayDate: a Date whose getTime() is 1000 stores 1000 in
	 * nextRemindTime, the field that getNextRemindTime returns.
	 */
	public void setNextRemindTimeDate(Date nextRemindTime) {
		// Null is ignored here, so this method can only set or overwrite the reminder time, never
		// remove it.
		if(nextRemindTime != null) {
			this.nextRemindTime = nextRemindTime.getTime();
		}
	}

	public Long getConsultUserId() {
		return consultUserId;
	}

	public String getConsultUserIds() {
		return consultUserIds;
	}

	public Long getStudentId() {
		return studentId;
	}

	public Long getStudentNumber() {
		return studentNumber;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getParentName() {
		return parentName;
	}

	public String getParentMobile() {
		return parentMobile;
	}

	public Long getNextRemindTime() {
		return nextRemindTime;
	}

	public String getSchool() {
		return school;
	}

	public String getQq() {
		return qq;
	}

	public Integer getGender() {
		return gender;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getStar() {
		return star;
	}

	public String getMail() {
		return mail;
	}

	public Long getBirthday() {
		return birthday;
	}

	public String getDegreeClass() {
		return degreeClass;
	}

	public String getFatherOccupation() {
		return fatherOccupation;
	}

	public String getMatherOccupation() {
		return matherOccupation;
	}

	public Integer getSource() {
		return source;
	}

	public Double getPayMoney() {
		return payMoney;
	}

	public Integer getTotalClassTime() {
		return totalClassTime;
	}

	public Integer getFinishClassTime() {
		return finishClassTime;
	}

	public Integer getSumClasses() {
		return sumClasses;
	}

	public String getComments() {
		return comments;
	}

	public String getTags() {
		return tags;
	}

	public Date getLastFollowTime() {
		return lastFollowTime;
	}

	public Date getLastRemindTime() {
		return lastRemindTime;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing elements through the
	 * result changes this object's equals and hashCode outcome.
	 */
	public List<CommentInfoDto> getCommentsResp() {
		return commentsResp;
	}

	/**
	 * Like getCommentsResp, this hands out the live list held by the object.
	 */
	public List<TagInfoDto> getTagsResp() {
		return tagsResp;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getChat() {
		return chat;
	}

	public Long getLastCommunicationTime() {
		return lastCommunicationTime;
	}

	public Integer getConfirm() {
		return confirm;
	}

	public String getClassName() {
		return className;
	}

	public Integer getOrigin() {
		return origin;
	}

	public Long getStorageId() {
		return storageId;
	}

	public Integer getRelationship() {
		return relationship;
	}

	public Long getBranchId() {
		return branchId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Long getAreaId() {
		return areaId;
	}

	public String getHeadTeacher() {
		return headTeacher;
	}

	public Integer getAddCascadeId() {
		return addCascadeId;
	}

	public String getCascadeIdStr() {
		return cascadeIdStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public Integer getLessonStatus() {
		return lessonStatus;
	}

	public TXAddressBookDto getAddressDetail() {
		return addressDetail;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getOrgNumber() {
		return orgNumber;
	}

	/**
	 * May return null when setIsShowMobile(null) was called, despite the false default.
	 */
	public Boolean getIsShowMobile() {
		return isShowMobile;
	}

	public Integer getCascadeId() {
		return cascadeId;
	}

	public Long getOrgId() {
		return orgId;
	}

	/**
	 * The is-prefixed accessor is the bean getter for a primitive boolean, so Jackson and bean
	 * tools see the property as needSetClassHour.
	 */
	public boolean isNeedSetClassHour() {
		return needSetClassHour;
	}

	public String getCustomSearchValue() {
		return customSearchValue;
	}

	public void setConsultUserIds(String consultUserIds) {
		this.consultUserIds = consultUserIds;
	}

	public void setStudentId(Long studentId) {
		this.studentId = studentId;
	}

	public void setStudentNumber(Long studentNumber) {
		this.studentNumber = studentNumber;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setParentMobile(String parentMobile) {
		this.parentMobile = parentMobile;
	}

	/**
	 * Unlike setNextRemindTimeDate, this accepts null and clears the stored time.
	 */
	public void setNextRemindTime(Long nextRemindTime) {
		this.nextRemindTime = nextRemindTime;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStar(Integer star) {
		this.star = star;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	/**
	 * Writes the same field as setBirthdayDate; passing null clears it.
	 */
	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDegreeClass(String degreeClass) {
		this.degreeClass = degreeClass;
	}

	public void setFatherOccupation(String fatherOccupation) {
		this.fatherOccupation = fatherOccupation;
	}

	public void setMatherOccupation(String matherOccupation) {
		this.matherOccupation = matherOccupation;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}

	public void setTotalClassTime(Integer totalClassTime) {
		this.totalClassTime = totalClassTime;
	}

	public void setFinishClassTime(Integer finishClassTime) {
		this.finishClassTime = finishClassTime;
	}

	public void setSumClasses(Integer sumClasses) {
		this.sumClasses = sumClasses;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setLastFollowTime(Date lastFollowTime) {
		this.lastFollowTime = lastFollowTime;
	}

	public void setLastRemindTime(Date lastRemindTime) {
		this.lastRemindTime = lastRemindTime;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setCommentsResp(List<CommentInfoDto> commentsResp) {
		this.commentsResp = commentsResp;
	}

	public void setTagsResp(List<TagInfoDto> tagsResp) {
		this.tagsResp = tagsResp;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Any int is accepted; there is no check on the value.
	 */
	public void setChat(int chat) {
		this.chat = chat;
	}

	public void setLastCommunicationTime(Long lastCommunicationTime) {
		this.lastCommunicationTime = lastCommunicationTime;
	}

	public void setConfirm(Integer confirm) {
		this.confirm = confirm;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setOrigin(Integer origin) {
		this.origin = origin;
	}

	public void setStorageId(Long storageId) {
		this.storageId = storageId;
	}

	public void setRelationship(Integer relationship) {
		this.relationship = relationship;
	}

	public void setBranchId(Long branchId) {
		this.branchId = branchId;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setHeadTeacher(String headTeacher) {
		this.headTeacher = headTeacher;
	}

	public void setAddCascadeId(Integer addCascadeId) {
		this.addCascadeId = addCascadeId;
	}

	public void setCascadeIdStr(String cascadeIdStr) {
		this.cascadeIdStr = cascadeIdStr;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setLessonStatus(Integer lessonStatus) {
		this.lessonStatus = lessonStatus;
	}

	public void setAddressDetail(TXAddressBookDto addressDetail) {
		this.addressDetail = addressDetail;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setOrgNumber(Long orgNumber) {
		this.orgNumber = orgNumber;
	}

	/**
	 * Accepts null, which replaces the false default and is compared as its own value in equals.
	 */
	public void setIsShowMobile(Boolean isShowMobile) {
		this.isShowMobile = isShowMobile;
	}

	public void setCascadeId(Integer cascadeId) {
		this.cascadeId = cascadeId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public void setNeedSetClassHour(boolean needSetClassHour) {
		this.needSetClassHour = needSetClassHour;
	}

	public void setCustomSearchValue(String customSearchValue) {
		this.customSearchValue = customSearchValue;
	}

	
	/**
	 * Two instances are equal only when every field declared in this class matches, including the
	 * JSON-ignored ones; BaseDto's equals is not called, so fields held there do not take part.
	 */
	@Override
	public boolean equals(Object o) {
		// Identity shortcut: the same reference is always equal without reading any field.
		if (o == this)
			return true;
		// instanceof is false for null, so equals(null) returns false here without a
		// NullPointerException.
		if (!(o instanceof StudentInfoDto))
			return false;
		StudentInfoDto other = (StudentInfoDto) o;
		// Asks the other object whether it accepts this one; a subclass that overrides canEqual to
		// require its own type then refuses a plain StudentInfoDto, so a.equals(b) and b.equals(a)
		// give the same answer.
		if (!other.canEqual(this))
			return false;
		// Each field uses the same null-safe test: two nulls match, a null and a non-null differ,
		// otherwise the value's own equals decides, and the first mismatch returns false without
		// checking later fields.
		java.lang.Object this$consultUserId = getConsultUserId();
		java.lang.Object other$consultUserId = other.getConsultUserId();
		if (this$consultUserId == null ? other$consultUserId != null
				: !this$consultUserId.equals(other$consultUserId))
			return false;
		java.lang.Object this$consultUserIds = getConsultUserIds();
		java.lang.Object other$consultUserIds = other.getConsultUserIds();
		if (this$consultUserIds == null ? other$consultUserIds != null
				: !this$consultUserIds.equals(other$consultUserIds))
			return false;
		java.lang.Object this$studentId = getStudentId();
		java.lang.Object other$studentId = other.getStudentId();
		if (this$studentId == null ? other$studentId != null : !this$studentId.equals(other$studentId))
			return false;
		java.lang.Object this$studentNumber = getStudentNumber();
		java.lang.Object other$studentNumber = other.getStudentNumber();
		if (this$studentNumber == null ? other$studentNumber != null
				: !this$studentNumber.equals(other$studentNumber))
			return false;
		java.lang.Object this$name = getName();
		java.lang.Object other$name = other.getName();
		if (this$name == null ? other$name != null : !this$name.equals(other$name))
			return false;
		java.lang.Object this$mobile = getMobile();
		java.lang.Object other$mobile = other.getMobile();
		if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile))
			return false;
		java.lang.Object this$weixin = getWeixin();
		java.lang.Object other$weixin = other.getWeixin();
		if (this$weixin == null ? other$weixin != null : !this$weixin.equals(other$weixin))
			return false;
		java.lang.Object this$parentName = getParentName();
		java.lang.Object other$parentName = other.getParentName();
		if (this$parentName == null ? other$parentName != null : !this$parentName.equals(other$parentName))
			return false;
		java.lang.Object this$parentMobile = getParentMobile();
		java.lang.Object other$parentMobile = other.getParentMobile();
		if (this$parentMobile == null ? other$parentMobile != null : !this$parentMobile.equals(other$parentMobile))
			return false;
		java.lang.Object this$nextRemindTime = getNextRemindTime();
		java.lang.Object other$nextRemindTime = other.getNextRemindTime();
		if (this$nextRemindTime == null ? other$nextRemindTime != null
				: !this$nextRemindTime.equals(other$nextRemindTime))
			return false;
		java.lang.Object this$school = getSchool();
		java.lang.Object other$school = other.getSchool();
		if (this$school == null ? other$school != null : !this$school.equals(other$school))
			return false;
		java.lang.Object this$qq = getQq();
		java.lang.Object other$qq = other.getQq();
		if (this$qq == null ? other$qq != null : !this$qq.equals(other$qq))
			return false;
		java.lang.Object this$gender = getGender();
		java.lang.Object other$gender = other.getGender();
		if (this$gender == null ? other$gender != null : !this$gender.equals(other$gender))
			return false;
		java.lang.Object this$remark = getRemark();
		java.lang.Object other$remark = other.getRemark();
		if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark))
			return false;
		java.lang.Object this$star = getStar();
		java.lang.Object other$star = other.getStar();
		if (this$star == null ? other$star != null : !this$star.equals(other$star))
			return false;
		java.lang.Object this$mail = getMail();
		java.lang.Object other$mail = other.getMail();
		if (this$mail == null ? other$mail != null : !this$mail.equals(other$mail))
			return false;
		java.lang.Object this$birthday = getBirthday();
		java.lang.Object other$birthday = other.getBirthday();
		if (this$birthday == null ? other$birthday != null : !this$birthday.equals(other$birthday))
			return false;
		java.lang.Object this$address = getAddress();
		java.lang.Object other$address = other.getAddress();
		if (this$address == null ? other$address != null : !this$address.equals(other$address))
			return false;
		java.lang.Object this$degreeClass = getDegreeClass();
		java.lang.Object other$degreeClass = other.getDegreeClass();
		if (this$degreeClass == null ? other$degreeClass != null : !this$degreeClass.equals(other$degreeClass))
			return false;
		java.lang.Object this$fatherOccupation = getFatherOccupation();
		java.lang.Object other$fatherOccupation = other.getFatherOccupation();
		if (this$fatherOccupation == null ? other$fatherOccupation != null
				: !this$fatherOccupation.equals(other$fatherOccupation))
			return false;
		java.lang.Object this$matherOccupation = getMatherOccupation();
		java.lang.Object other$matherOccupation = other.getMatherOccupation();
		if (this$matherOccupation == null ? other$matherOccupation != null
				: !this$matherOccupation.equals(other$matherOccupation))
			return false;
		java.lang.Object this$source = getSource();
		java.lang.Object other$source = other.getSource();
		if (this$source == null ? other$source != null : !this$source.equals(other$source))
			return false;
		java.lang.Object this$payMoney = getPayMoney();
		java.lang.Object other$payMoney = other.getPayMoney();
		if (this$payMoney == null ? other$payMoney != null : !this$payMoney.equals(other$payMoney))
			return false;
		java.lang.Object this$totalClassTime = getTotalClassTime();
		java.lang.Object other$totalClassTime = other.getTotalClassTime();
		if (this$totalClassTime == null ? other$totalClassTime != null
				: !this$totalClassTime.equals(other$totalClassTime))
			return false;
		java.lang.Object this$finishClassTime = getFinishClassTime();
		java.lang.Object other$finishClassTime = other.getFinishClassTime();
		if (this$finishClassTime == null ? other$finishClassTime != null
				: !this$finishClassTime.equals(other$finishClassTime))
			return false;
		java.lang.Object this$sumClasses = getSumClasses();
		java.lang.Object other$sumClasses = other.getSumClasses();
		if (this$sumClasses == null ? other$sumClasses != null : !this$sumClasses.equals(other$sumClasses))
			return false;
		java.lang.Object this$comments = getComments();
		java.lang.Object other$comments = other.getComments();
		if (this$comments == null ? other$comments != null : !this$comments.equals(other$comments))
			return false;
		java.lang.Object this$tags = getTags();
		java.lang.Object other$tags = other.getTags();
		if (this$tags == null ? other$tags != null : !this$tags.equals(other$tags))
			return false;
		// Date.equals compares millisecond values, so two distinct Date objects for the same
		// instant count as equal.
		java.lang.Object this$lastFollowTime = getLastFollowTime();
		java.lang.Object other$lastFollowTime = other.getLastFollowTime();
		if (this$lastFollowTime == null ? other$lastFollowTime != null
				: !this$lastFollowTime.equals(other$lastFollowTime))
			return false;
		java.lang.Object this$lastRemindTime = getLastRemindTime();
		java.lang.Object other$lastRemindTime = other.getLastRemindTime();
		if (this$lastRemindTime == null ? other$lastRemindTime != null
				: !this$lastRemindTime.equals(other$lastRemindTime))
			return false;
		java.lang.Object this$status = getStatus();
		java.lang.Object other$status = other.getStatus();
		if (this$status == null ? other$status != null : !this$status.equals(other$status))
			return false;
		// List.equals requires the same size and pairwise equal elements in the same order, so the
		// same comments in a different order make the objects unequal.
		java.lang.Object this$commentsResp = getCommentsResp();
		java.lang.Object other$commentsResp = other.getCommentsResp();
		if (this$commentsResp == null ? other$commentsResp != null
				: !this$commentsResp.equals(other$commentsResp))
			return false;
		java.lang.Object this$tagsResp = getTagsResp();
		java.lang.Object other$tagsResp = other.getTagsResp();
		if (this$tagsResp == null ? other$tagsResp != null : !this$tagsResp.equals(other$tagsResp))
			return false;
		java.lang.Object this$avatarUrl = getAvatarUrl();
		java.lang.Object other$avatarUrl = other.getAvatarUrl();
		if (this$avatarUrl == null ? other$avatarUrl != null : !this$avatarUrl.equals(other$avatarUrl))
			return false;
		// chat is a primitive int and is compared by value without boxing.
		if (getChat() != other.getChat())
			return false;
		java.lang.Object this$lastCommunicationTime = getLastCommunicationTime();
		java.lang.Object other$lastCommunicationTime = other.getLastCommunicationTime();
		if (this$lastCommunicationTime == null ? other$lastCommunicationTime != null
				: !this$lastCommunicationTime.equals(other$lastCommunicationTime))
			return false;
		java.lang.Object this$confirm = getConfirm();
		java.lang.Object other$confirm = other.getConfirm();
		if (this$confirm == null ? other$confirm != null : !this$confirm.equals(other$confirm))
			return false;
		java.lang.Object this$className = getClassName();
		java.lang.Object other$className = other.getClassName();
		if (this$className == null ? other$className != null : !this$className.equals(other$className))
			return false;
		java.lang.Object this$origin = getOrigin();
		java.lang.Object other$origin = other.getOrigin();
		if (this$origin == null ? other$origin != null : !this$origin.equals(other$origin))
			return false;
		java.lang.Object this$storageId = getStorageId();
		java.lang.Object other$storageId = other.getStorageId();
		if (this$storageId == null ? other$storageId != null : !this$storageId.equals(other$storageId))
			return false;
		java.lang.Object this$relationship = getRelationship();
		java.lang.Object other$relationship = other.getRelationship();
		if (this$relationship == null ? other$relationship != null : !this$relationship.equals(other$relationship))
			return false;
		java.lang.Object this$branchId = getBranchId();
		java.lang.Object other$branchId = other.getBranchId();
		if (this$branchId == null ? other$branchId != null : !this$branchId.equals(other$branchId))
			return false;
		java.lang.Object this$latitude = getLatitude();
		java.lang.Object other$latitude = other.getLatitude();
		if (this$latitude == null ? other$latitude != null : !this$latitude.equals(other$latitude))
			return false;
		java.lang.Object this$longitude = getLongitude();
		java.lang.Object other$longitude = other.getLongitude();
		if (this$longitude == null ? other$longitude != null : !this$longitude.equals(other$longitude))
			return false;
		java.lang.Object this$areaId = getAreaId();
		java.lang.Object other$areaId = other.getAreaId();
		if (this$areaId == null ? other$areaId != null : !this$areaId.equals(other$areaId))
			return false;
		java.lang.Object this$headTeacher = getHeadTeacher();
		java.lang.Object other$headTeacher = other.getHeadTeacher();
		if (this$headTeacher == null ? other$headTeacher != null : !this$headTeacher.equals(other$headTeacher))
			return false;
		java.lang.Object this$addCascadeId = getAddCascadeId();
		java.lang.Object other$addCascadeId = other.getAddCascadeId();
		if (this$addCascadeId == null ? other$addCascadeId != null : !this$addCascadeId.equals(other$addCascadeId))
			return false;
		java.lang.Object this$cascadeIdStr = getCascadeIdStr();
		java.lang.Object other$cascadeIdStr = other.getCascadeIdStr();
		if (this$cascadeIdStr == null ? other$cascadeIdStr != null : !this$cascadeIdStr.equals(other$cascadeIdStr))
			return false;
		java.lang.Object this$province = getProvince();
		java.lang.Object other$province = other.getProvince();
		if (this$province == null ? other$province != null : !this$province.equals(other$province))
			return false;
		java.lang.Object this$city = getCity();
		java.lang.Object other$city = other.getCity();
		if (this$city == null ? other$city != null : !this$city.equals(other$city))
			return false;
		java.lang.Object this$county = getCounty();
		java.lang.Object other$county = other.getCounty();
		if (this$county == null ? other$county != null : !this$county.equals(other$county))
			return false;
		java.lang.Object this$lessonStatus = getLessonStatus();
		java.lang.Object other$lessonStatus = other.getLessonStatus();
		if (this$lessonStatus == null ? other$lessonStatus != null : !this$lessonStatus.equals(other$lessonStatus))
			return false;
		java.lang.Object this$addressDetail = getAddressDetail();
		java.lang.Object other$addressDetail = other.getAddressDetail();
		if (this$addressDetail == null ? other$addressDetail != null
				: !this$addressDetail.equals(other$addressDetail))
			return false;
		// The fields from here through customSearchValue are ignored by JSON, so two objects that
		// serialize to identical JSON can still be unequal when these differ.
		java.lang.Object this$userId = getUserId();
		java.lang.Object other$userId = other.getUserId();
		if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId))
			return false;
		java.lang.Object this$orgNumber = getOrgNumber();
		java.lang.Object other$orgNumber = other.getOrgNumber();
		if (this$orgNumber == null ? other$orgNumber != null : !this$orgNumber.equals(other$orgNumber))
			return false;
		java.lang.Object this$isShowMobile = getIsShowMobile();
		java.lang.Object other$isShowMobile = other.getIsShowMobile();
		if (this$isShowMobile == null ? other$isShowMobile != null : !this$isShowMobile.equals(other$isShowMobile))
			return false;
		java.lang.Object this$cascadeId = getCascadeId();
		java.lang.Object other$cascadeId = other.getCascadeId();
		if (this$cascadeId == null ? other$cascadeId != null : !this$cascadeId.equals(other$cascadeId))
			return false;
		java.lang.Object this$orgId = getOrgId();
		java.lang.Object other$orgId = other.getOrgId();
		if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId))
			return false;
		// Primitive boolean compared directly; a new object has true here, so it differs from one
		// where setNeedSetClassHour(false) was called.
		if (isNeedSetClassHour() != other.isNeedSetClassHour())
			return false;
		// The last field's null-safe test is returned as the result, since every earlier field has
		// already matched.
		java.lang.Object this$customSearchValue = getCustomSearchValue();
		java.lang.Object other$customSearchValue = other.getCustomSearchValue();
		return this$customSearchValue == null ? other$customSearchValue == null : this$customSearchValue.equals(other$customSearchValue);
	}
	
	/**
	 * Any StudentInfoDto, including a subclass instance, is accepted; a subclass adding its own
	 * fields would override this so that equals stays symmetric.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof StudentInfoDto;
	}
	
	/**
	 * Mixes the same fields, in the same order, as equals, so objects that are equal always get
	 * the same hash; keep the two lists identical when fields change.
	 */
	@Override
	public int hashCode() {
		// Each step multiplies the running result by 59 and adds the next field's hash, so the
		// position of a field in the sequence affects the result.
		int PRIME = 59;
		// Starting from 1, an instance whose first two fields are null gives 1*59+43 = 102 after
		// consultUserId and 102*59+43 = 6061 after consultUserIds.
		int result = 1;
		java.lang.Object $consultUserId = getConsultUserId();
		// A null field adds 43; a non-null Long adds its own hash, for example consultUserId 5
		// gives 1*59+5 = 64 at this step.
		result = result * PRIME + ($consultUserId == null ? 43 : $consultUserId.hashCode());
		java.lang.Object $consultUserIds = getConsultUserIds();
		result = result * PRIME + ($consultUserIds == null ? 43 : $consultUserIds.hashCode());
		java.lang.Object $studentId = getStudentId();
		result = result * PRIME + ($studentId == null ? 43 : $studentId.hashCode());
		java.lang.Object $studentNumber = getStudentNumber();
		result = result * PRIME + ($studentNumber == null ? 43 : $studentNumber.hashCode());
		java.lang.Object $name = getName();
		result = result * PRIME + ($name == null ? 43 : $name.hashCode());
		java.lang.Object $mobile = getMobile();
		result = result * PRIME + ($mobile == null ? 43 : $mobile.hashCode());
		java.lang.Object $weixin = getWeixin();
		result = result * PRIME + ($weixin == null ? 43 : $weixin.hashCode());
		java.lang.Object $parentName = getParentName();
		result = result * PRIME + ($parentName == null ? 43 : $parentName.hashCode());
		java.lang.Object $parentMobile = getParentMobile();
		result = result * PRIME + ($parentMobile == null ? 43 : $parentMobile.hashCode());
		java.lang.Object $nextRemindTime = getNextRemindTime();
		result = result * PRIME + ($nextRemindTime == null ? 43 : $nextRemindTime.hashCode());
		java.lang.Object $school = getSchool();
		result = result * PRIME + ($school == null ? 43 : $school.hashCode());
		java.lang.Object $qq = getQq();
		result = result * PRIME + ($qq == null ? 43 : $qq.hashCode());
		java.lang.Object $gender = getGender();
		result = result * PRIME + ($gender == null ? 43 : $gender.hashCode());
		java.lang.Object $remark = getRemark();
		result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
		java.lang.Object $star = getStar();
		result = result * PRIME + ($star == null ? 43 : $star.hashCode());
		java.lang.Object $mail = getMail();
		result = result * PRIME + ($mail == null ? 43 : $mail.hashCode());
		java.lang.Object $birthday = getBirthday();
		result = result * PRIME + ($birthday == null ? 43 : $birthday.hashCode());
		java.lang.Object $address = getAddress();
		result = result * PRIME + ($address == null ? 43 : $address.hashCode());
		java.lang.Object $degreeClass = getDegreeClass();
		result = result * PRIME + ($degreeClass == null ? 43 : $degreeClass.hashCode());
		java.lang.Object $fatherOccupation = getFatherOccupation();
		result = result * PRIME + ($fatherOccupation == null ? 43 : $fatherOccupation.hashCode());
		java.lang.Object $matherOccupation = getMatherOccupation();
		result = result * PRIME + ($matherOccupation == null ? 43 : $matherOccupation.hashCode());
		java.lang.Object $source = getSource();
		result = result * PRIME + ($source == null ? 43 : $source.hashCode());
		java.lang.Object $payMoney = getPayMoney();
		result = result * PRIME + ($payMoney == null ? 43 : $payMoney.hashCode());
		java.lang.Object $totalClassTime = getTotalClassTime();
		result = result * PRIME + ($totalClassTime == null ? 43 : $totalClassTime.hashCode());
		java.lang.Object $finishClassTime = getFinishClassTime();
		result = result * PRIME + ($finishClassTime == null ? 43 : $finishClassTime.hashCode());
		java.lang.Object $sumClasses = getSumClasses();
		result = result * PRIME + ($sumClasses == null ? 43 : $sumClasses.hashCode());
		java.lang.Object $comments = getComments();
		result = result * PRIME + ($comments == null ? 43 : $comments.hashCode());
		java.lang.Object $tags = getTags();
		result = result * PRIME + ($tags == null ? 43 : $tags.hashCode());
		java.lang.Object $lastFollowTime = getLastFollowTime();
		result = result * PRIME + ($lastFollowTime == null ? 43 : $lastFollowTime.hashCode());
		java.lang.Object $lastRemindTime = getLastRemindTime();
		result = result * PRIME + ($lastRemindTime == null ? 43 : $lastRemindTime.hashCode());
		java.lang.Object $status = getStatus();
		result = result * PRIME + ($status == null ? 43 : $status.hashCode());
		java.lang.Object $commentsResp = getCommentsResp();
		result = result * PRIME + ($commentsResp == null ? 43 : $commentsResp.hashCode());
		java.lang.Object $tagsResp = getTagsResp();
		result = result * PRIME + ($tagsResp == null ? 43 : $tagsResp.hashCode());
		java.lang.Object $avatarUrl = getAvatarUrl();
		result = result * PRIME + ($avatarUrl == null ? 43 : $avatarUrl.hashCode());
		// The primitive chat value is added as is, so chat 0 contributes 0, unlike a null boxed
		// field, which contributes 43.
		result = result * PRIME + getChat();
		java.lang.Object $lastCommunicationTime = getLastCommunicationTime();
		result = result * PRIME + ($lastCommunicationTime == null ? 43 : $lastCommunicationTime.hashCode());
		java.lang.Object $confirm = getConfirm();
		result = result * PRIME + ($confirm == null ? 43 : $confirm.hashCode());
		java.lang.Object $className = getClassName();
		result = result * PRIME + ($className == null ? 43 : $className.hashCode());
		java.lang.Object $origin = getOrigin();
		result = result * PRIME + ($origin == null ? 43 : $origin.hashCode());
		java.lang.Object $storageId = getStorageId();
		result = result * PRIME + ($storageId == null ? 43 : $storageId.hashCode());
		java.lang.Object $relationship = getRelationship();
		result = result * PRIME + ($relationship == null ? 43 : $relationship.hashCode());
		java.lang.Object $branchId = getBranchId();
		result = result * PRIME + ($branchId == null ? 43 : $branchId.hashCode());
		java.lang.Object $latitude = getLatitude();
		result = result * PRIME + ($latitude == null ? 43 : $latitude.hashCode());
		java.lang.Object $longitude = getLongitude();
		result = result * PRIME + ($longitude == null ? 43 : $longitude.hashCode());
		java.lang.Object $areaId = getAreaId();
		result = result * PRIME + ($areaId == null ? 43 : $areaId.hashCode());
		java.lang.Object $headTeacher = getHeadTeacher();
		result = result * PRIME + ($headTeacher == null ? 43 : $headTeacher.hashCode());
		java.lang.Object $addCascadeId = getAddCascadeId();
		result = result * PRIME + ($addCascadeId == null ? 43 : $addCascadeId.hashCode());
		java.lang.Object $cascadeIdStr = getCascadeIdStr();
		result = result * PRIME + ($cascadeIdStr == null ? 43 : $cascadeIdStr.hashCode());
		java.lang.Object $province = getProvince();
		result = result * PRIME + ($province == null ? 43 : $province.hashCode());
		java.lang.Object $city = getCity();
		result = result * PRIME + ($city == null ? 43 : $city.hashCode());
		java.lang.Object $county = getCounty();
		result = result * PRIME + ($county == null ? 43 : $county.hashCode());
		java.lang.Object $lessonStatus = getLessonStatus();
		result = result * PRIME + ($lessonStatus == null ? 43 : $lessonStatus.hashCode());
		java.lang.Object $addressDetail = getAddressDetail();
		result = result * PRIME + ($addressDetail == null ? 43 : $addressDetail.hashCode());
		java.lang.Object $userId = getUserId();
		result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
		java.lang.Object $orgNumber = getOrgNumber();
		result = result * PRIME + ($orgNumber == null ? 43 : $orgNumber.hashCode());
		java.lang.Object $isShowMobile = getIsShowMobile();
		// Boolean.hashCode gives 1231 for true and 1237 for false, and a null here adds 43 like
		// the other boxed fields.
		result = result * PRIME + ($isShowMobile == null ? 43 : $isShowMobile.hashCode());
		java.lang.Object $cascadeId = getCascadeId();
		result = result * PRIME + ($cascadeId == null ? 43 : $cascadeId.hashCode());
		java.lang.Object $orgId = getOrgId();
		result = result * PRIME + ($orgId == null ? 43 : $orgId.hashCode());
		// The primitive boolean maps to 79 when true and 97 when false, so the default true adds
		// 79 at this step.
		result = result * PRIME + (isNeedSetClassHour() ? 79 : 97);
		java.lang.Object $customSearchValue = getCustomSearchValue();
		result = result * PRIME + ($customSearchValue == null ? 43 : $customSearchValue.hashCode());
		// The int arithmetic overflows and wraps around silently over this many fields, so the
		// result can be any int, negative included; only its agreement with equals matters.
		return result;
	}
	
	/**
	 * Lists every field declared here through its getter in the same order as equals, including
	 * the JSON-ignored fields; a null field prints as null.
	 */
	@Override
	public String toString() {
		// Dates print through Date.toString, while nested lists and addressDetail print through
		// their own toString, so the output depends on those classes.
		return "StudentInfoDto(consultUserId=" + getConsultUserId() + ", consultUserIds=" + getConsultUserIds()
				+ ", studentId=" + getStudentId() + ", studentNumber=" + getStudentNumber()
				+ ", name=" + getName() + ", mobile=" + getMobile()
				+ ", weixin=" + getWeixin() + ", parentName=" + getParentName()
				+ ", parentMobile=" + getParentMobile() + ", nextRemindTime=" + getNextRemindTime()
				+ ", school=" + getSchool() + ", qq=" + getQq()
				+ ", gender=" + getGender() + ", remark=" + getRemark()
				+ ", star=" + getStar() + ", mail=" + getMail()
				+ ", birthday=" + getBirthday() + ", address=" + getAddress()
				+ ", degreeClass=" + getDegreeClass() + ", fatherOccupation=" + getFatherOccupation()
				+ ", matherOccupation=" + getMatherOccupation() + ", source=" + getSource()
				+ ", payMoney=" + getPayMoney() + ", totalClassTime=" + getTotalClassTime()
				+ ", finishClassTime=" + getFinishClassTime() + ", sumClasses=" + getSumClasses()
				+ ", comments=" + getComments() + ", tags=" + getTags()
				+ ", lastFollowTime=" + getLastFollowTime() + ", lastRemindTime=" + getLastRemindTime()
				+ ", status=" + getStatus() + ", commentsResp=" + getCommentsResp()
				+ ", tagsResp=" + getTagsResp() + ", avatarUrl=" + getAvatarUrl()
				+ ", chat=" + getChat() + ", lastCommunicationTime=" + getLastCommunicationTime()
				+ ", confirm=" + getConfirm() + ", className=" + getClassName()
				+ ", origin=" + getOrigin() + ", storageId=" + getStorageId()
				+ ", relationship=" + getRelationship() + ", branchId=" + getBranchId()
				+ ", latitude=" + getLatitude() + ", longitude=" + getLongitude()
				+ ", areaId=" + getAreaId() + ", headTeacher=" + getHeadTeacher()
				+ ", addCascadeId=" + getAddCascadeId() + ", cascadeIdStr=" + getCascadeIdStr()
				+ ", province=" + getProvince() + ", city=" + getCity()
				+ ", county=" + getCounty() + ", lessonStatus=" + getLessonStatus()
				+ ", addressDetail=" + getAddressDetail() + ", userId=" + getUserId()
				+ ", orgNumber=" + getOrgNumber() + ", isShowMobile=" + getIsShowMobile()
				+ ", cascadeId=" + getCascadeId() + ", orgId=" + getOrgId()
				+ ", needSetClassHour=" + isNeedSetClassHour() + ", customSearchValue="
				+ getCustomSearchValue() + ")";
	}
	
}
