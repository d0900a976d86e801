/*
 * Carries an organization's profile for display: ids, names, contact details, images, audit and
 * fill-in status, and the linked account's role and avatar. Lombok @Data sits alongside
 * hand-written getters and setters for every field. Lombok skips methods that already exist, so
 * the explicit ones are the ones used, and @Data still adds equals, hashCode and toString over all
 * fields.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.Data;

@Data
public class OrgInfomationDto {

	/**
	 * These fields have no access modifier, so code in the same package can read and write them
	 * directly without going through the setters.
	 */
	Integer orgId;
    Integer orgNumber;
    String orgName;
    Integer dataAccountType;
    String mobile;
    String hotLine;
    String shortName;
    String homePage;
    String orgAvatar;

    /**
     * Integer wrapper, so it stays null until set, unlike the two int status fields further down,
     * which start at 0.
     */
    Integer hasTianxiaoRole;
    Integer auditStatus;
    
    Integer cascadeId;
    Integer cascadeRoleType;
    String cascadeAvatar;
    String nickName;
	private String initOrgName;
    private Integer infoFillStatus;
    private String orgSlogan;
    private String orgLogo;
    /** 是否有主账号*/
    private int hasMasterRole;
    /** 账号状态*/
    private int accountStatus;

	public Integer getOrgId() {
		return orgId;
	}

	public Integer getOrgNumber() {
		return orgNumber;
	}

	public String getOrgName() {
		return orgName;
	}

	public Integer getDataAccountType() {
		return dataAccountType;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHotLine() {
		return hotLine;
	}

	public String getShortName() {
		return shortName;
	}

	public String getHomePage() {
		return homePage;
	}

	public String getOrgAvatar() {
		return orgAvatar;
	}

	public Integer getHasTianxiaoRole() {
		return hasTianxiaoRole;
	}

	public Integer getAuditStatus() {
		return auditStatus;
	}

	public Integer getCascadeId() {
		return cascadeId;
	}

	public Integer getCascadeRoleType() {
		return cascadeRoleType;
	}

	public String getCascadeAvatar() {
		return cascadeAvatar;
	}

	public String getNickName() {
		return nickName;
	}

	public String getInitOrgName() {
		return initOrgName;
	}

	public Integer getInfoFillStatus() {
		return infoFillStatus;
	}

	public String getOrgSlogan() {
		return orgSlogan;
	}

	public String getOrgLogo() {
		return orgLogo;
	}

	/**
	 * Returns a primitive int. An instance whose value was never set reports 0, so callers cannot
	 * tell "unset" from an explicit 0.
	 */
	public int getHasMasterRole() {
		return hasMasterRole;
	}

	public int getAccountStatus() {
		return accountStatus;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public void setOrgNumber(Integer orgNumber) {
		this.orgNumber = orgNumber;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setDataAccountType(Integer dataAccountType) {
		this.dataAccountType = dataAccountType;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setHotLine(String hotLine) {
		this.hotLine = hotLine;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public void setOrgAvatar(String orgAvatar) {
		this.orgAvatar = orgAvatar;
	}

	public void setHasTianxiaoRole(Integer hasTianxiaoRole) {
		this.hasTianxiaoRole = hasTianxiaoRole;
	}

	public void setAuditStatus(Integer auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void setCascadeId(Integer cascadeId) {
		this.cascadeId = cascadeId;
	}

	public void setCascadeRoleType(Integer cascadeRoleType) {
		this.cascadeRoleType = cascadeRoleType;
	}

	public void setCascadeAvatar(String cascadeAvatar) {
		this.cascadeAvatar = cascadeAvatar;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setInitOrgName(String initOrgName) {
		this.initOrgName = initOrgName;
	}

	public void setInfoFillStatus(Integer infoFillStatus) {
		this.infoFillStatus = infoFillStatus;
	}

	public void setOrgSlogan(String orgSlogan) {
		this.orgSlogan = orgSlogan;
	}

	public void setOrgLogo(String orgLogo) {
		this.orgLogo = orgLogo;
	}

	/**
	 * Takes a primitive int, so passing a null Integer throws a NullPointerException during
	 * unboxing before the field is touched.
	 */
	public void setHasMasterRole(int hasMasterRole) {
		this.hasMasterRole = hasMasterRole;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}
}
