/*
 * Holds an organization's display data: logo, name, WeiPage and two QR code URLs.
 */
package com.ixtavan.tianxiao.biz.marketing.dto;

import lombok.Data;

@Data
public class OrgActivityInfos {
	private String orgLogo;
	private String orgName;
	private String orgWeiPage;
	private String orgQrCodeUrl;
	private String orgHomeQrCodeUrl;

	public String getOrgLogo() {
		return orgLogo;
	}

	public void setOrgLogo(String orgLogo) {
		this.orgLogo = orgLogo;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgWeiPage() {
		return orgWeiPage;
	}

	public void setOrgWeiPage(String orgWeiPage) {
		this.orgWeiPage = orgWeiPage;
	}

	public String getOrgQrCodeUrl() {
		return orgQrCodeUrl;
	}

	public void setOrgQrCodeUrl(String orgQrCodeUrl) {
		this.orgQrCodeUrl = orgQrCodeUrl;
	}

	public String getOrgHomeQrCodeUrl() {
		return orgHomeQrCodeUrl;
	}

	public void setOrgHomeQrCodeUrl(String orgHomeQrCodeUrl) {
		this.orgHomeQrCodeUrl = orgHomeQrCodeUrl;
	}

	@Override
	public String toString() {
		return "OrgActivityInfos(orgLogo=" + orgLogo + ", orgName=" + orgName + ", orgWeiPage=" + orgWeiPage
				+ ", orgQrCodeUrl=" + orgQrCodeUrl + ", orgHomeQrCodeUrl=" + orgHomeQrCodeUrl + ")";
	}

}
