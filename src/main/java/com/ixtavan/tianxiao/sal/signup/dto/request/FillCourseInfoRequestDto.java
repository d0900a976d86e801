/*
 * Gathers everything one signup or course operation needs into a single request object: the
 * student's profile and contacts, the signup kind, org ids, money totals, course and fee item
 * lists, HTTP headers and a timescard purchase. Every accessor simply reads or writes its field,
 * except getRemark, which turns a blank remark into an empty string. Lombok supplies only what is
 * not written out here, such as toString, and equals and hashCode that leave out BaseDto's fields.
 */
package com.ixtavan.tianxiao.sal.signup.dto.request;

import com.ixtavan.tianxiao.dal.signup.po.TxPurchaseTimescard;
import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupCourseInfoDto;
import com.ixtavan.tianxiao.sal.signup.dto.SignupFeeItemDto;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=false)
public class FillCourseInfoRequestDto extends BaseDto{

	private static final long serialVersionUID = 363423171246926389L;
	private Long studentId;
	
	private String studentName;
	private String studentMobile;
	private String studentQQ;
	private String studentWx;

	private String parentName;
	private String parentMobile;

	private String email;
	private Date birthday;
	private Integer gender;
	private String tags;
	private String studentRemark;
	private String operator;

	
	private Long signupPurchaseId;
	/**
	 * Primitive, so an unset signupType reads as 0, the first code listed.
	 */
	private int signupType;// 0为预报名 1为正式报名 3购买课程 4编辑课程 5赠送课程

	private String remark;
	
	private Long orgId;
	private Long orgNumber;
	
	
	/**
	 * These three money fields start at 0.0, so they are not null unless a caller passes null to
	 * their setters.
	 */
	private Double totalPrice = 0.0;//总实收
	private Double transferClassMoney = 0.0;//结转课消
	private Double transferRefundMoney = 0.0;//转结课退费金额
	/**
	 * This flag and sourceType are both primitives that read as 0 when never set.
	 */
	private int transferClassOrder;//是否走转课逻辑 0不走 1走
	/**
	 * Boxed, so unlike the int fields it can be null.
	 */
	private Integer cascadeId;
	private int sourceType; //来源类型 0:本校区购买 1:其他校区购买
	
	//courseInfoDtos
	private String courseInfosStr;
	private List<SignupCourseInfoDto> courseInfos;
	
	//feeItemDtos
	private List<SignupFeeItemDto> feeItemDtos;
	
	
	
	//headers
	private Collection<Header> headers;
	
	//购买速约课
	private TxPurchaseTimescard txPurchaseTimescard;
	
	
	/**
	 * Normalizes a null, empty or whitespace-only remark to "" and writes it back to the field, so
	 * this getter changes state: after setRemark("  "), getRemark() returns "" and the field holds
	 * "" too. Lombok's generated equals, hashCode and toString call getters by default, so they
	 * also see "".
	 */
	public String getRemark() {
		if (StringUtils.isBlank(remark)) {
			remark = "";
		}
		return remark;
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
	public String getStudentQQ() {
		return studentQQ;
	}
	public String getStudentWx() {
		return studentWx;
	}
	public String getParentName() {
		return parentName;
	}
	public String getParentMobile() {
		return parentMobile;
	}
	public String getEmail() {
		return email;
	}
	public Date getBirthday() {
		return birthday;
	}
	public Integer getGender() {
		return gender;
	}
	public String getTags() {
		return tags;
	}
	public String getStudentRemark() {
		return studentRemark;
	}
	public String getOperator() {
		return operator;
	}
	public Long getSignupPurchaseId() {
		return signupPurchaseId;
	}
	public int getSignupType() {
		return signupType;
	}
	public Long getOrgId() {
		return orgId;
	}
	public Long getOrgNumber() {
		return orgNumber;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public Double getTransferClassMoney() {
		return transferClassMoney;
	}
	public Double getTransferRefundMoney() {
		return transferRefundMoney;
	}
	public int getTransferClassOrder() {
		return transferClassOrder;
	}
	public Integer getCascadeId() {
		return cascadeId;
	}
	public int getSourceType() {
		return sourceType;
	}
	public String getCourseInfosStr() {
		return courseInfosStr;
	}
	public List<SignupCourseInfoDto> getCourseInfos() {
		return courseInfos;
	}
	public List<SignupFeeItemDto> getFeeItemDtos() {
		return feeItemDtos;
	}
	public Collection<Header> getHeaders() {
		return headers;
	}
	public TxPurchaseTimescard getTxPurchaseTimescard() {
		return txPurchaseTimescard;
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
	public void setStudentQQ(String studentQQ) {
		this.studentQQ = studentQQ;
	}
	public void setStudentWx(String studentWx) {
		this.studentWx = studentWx;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public void setParentMobile(String parentMobile) {
		this.parentMobile = parentMobile;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setStudentRemark(String studentRemark) {
		this.studentRemark = studentRemark;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public void setSignupPurchaseId(Long signupPurchaseId) {
		this.signupPurchaseId = signupPurchaseId;
	}
	public void setSignupType(int signupType) {
		this.signupType = signupType;
	}
	/**
	 * Stores null or blank text as given; normalization waits until getRemark is called.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
	public void setOrgNumber(Long orgNumber) {
		this.orgNumber = orgNumber;
	}
	/**
	 * Passing null here replaces the 0.0 default, and getTotalPrice then returns null.
	 */
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public void setTransferClassMoney(Double transferClassMoney) {
		this.transferClassMoney = transferClassMoney;
	}
	public void setTransferRefundMoney(Double transferRefundMoney) {
		this.transferRefundMoney = transferRefundMoney;
	}
	public void setTransferClassOrder(int transferClassOrder) {
		this.transferClassOrder = transferClassOrder;
	}
	public void setCascadeId(Integer cascadeId) {
		this.cascadeId = cascadeId;
	}
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	public void setCourseInfosStr(String courseInfosStr) {
		this.courseInfosStr = courseInfosStr;
	}
	public void setCourseInfos(List<SignupCourseInfoDto> courseInfos) {
		this.courseInfos = courseInfos;
	}
	/**
	 * Stores the list reference, so later edits the caller makes to that list show through
	 * getFeeItemDtos.
	 */
	public void setFeeItemDtos(List<SignupFeeItemDto> feeItemDtos) {
		this.feeItemDtos = feeItemDtos;
	}
	public void setHeaders(Collection<Header> headers) {
		this.headers = headers;
	}
	/**
	 * Holds the timescard purchase object by reference, as the other object-valued setters do.
	 */
	public void setTxPurchaseTimescard(TxPurchaseTimescard txPurchaseTimescard) {
		this.txPurchaseTimescard = txPurchaseTimescard;
	}
	
	
	
}
