/*
 * Carries one custom notice for one recipient and renders it as template-message JSON. Callers
 * fill it through setters or rebuild it from a JSON string with fromJsonStr, and toJsonStr writes
 * the same five keys beside the inherited base fields. buildTemplateMsg sets the inherited
 * greeting and remark texts. It then puts notice name, number and description under keyword1 to
 * keyword3 and passes them with openId and the template id to the base builder. equals and
 * hashCode look only at the five fields declared here, not at inherited state.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.batch;

import com.ixtavan.tianxiao.dal.wechat.constant.WechateTemplateMsgType;
import com.ixtavan.tianxiao.sal.wechat.dto.templatemsg.WechatTemplateMsg;

import net.sf.json.JSONObject;

public class BatchMsg extends WechatTemplateMsg {

	private Integer orgId;
	private String openId;
	private String noticeName;
	private String noticeNo;
	private String noticeDesc;

	/**
	 * Each new instance, including the one fromJsonStr creates, starts with the batch message type
	 * before any base fields are filled.
	 */
	public BatchMsg(){
		msgType = WechateTemplateMsgType.BATCH;
	}

	/**
	 * Every call overwrites the inherited first and remark texts, so values set on them earlier
	 * are replaced. It returns the base builder's result as a string.
	 */
	public String buildTemplateMsg(String templateId) {

		this.first = "您收到一条自定义消息，请点击查看。\n";
		this.remark = "\n查看详情";
		JSONObject data = new JSONObject();

		data.put("keyword1", getTemplateMsgNode(this.noticeName));
		data.put("keyword2", getTemplateMsgNode(this.noticeNo));
		data.put("keyword3", getTemplateMsgNode(this.noticeDesc));

		return super.buildBaseTemplateMsg(openId, templateId, data).toString();
	}

	/**
	 * Missing keys fall back to the json-lib opt defaults instead of null, so a parsed object has
	 * an orgId of 0 and non-null strings even when the input lacks them.
	 */
	public static BatchMsg fromJsonStr(String jsonStr) {
		BatchMsg exBatchMsg = new BatchMsg();

		JSONObject json = JSONObject.fromObject(jsonStr);
		// The raw string, not the parsed object, goes to fillBaseInfo, and inherited fields are
		// filled before the subclass fields.
		exBatchMsg.fillBaseInfo(jsonStr);
		exBatchMsg.setOrgId(json.optInt("orgId"));
		exBatchMsg.setOpenId(json.optString("openId"));
		exBatchMsg.setNoticeName(json.optString("noticeName"));
		exBatchMsg.setNoticeNo(json.optString("noticeNo"));
		exBatchMsg.setNoticeDesc(json.optString("noticeDesc"));
		return exBatchMsg;
	}

	/**
	 * Starting from getBaseJson puts the inherited fields and these five keys into one object.
	 * Each value passes through checkNull before it is stored.
	 */
	public String toJsonStr() {
		JSONObject json = super.getBaseJson();

		json.put("orgId", checkNull(orgId));
		json.put("openId", checkNull(openId));
		json.put("noticeName", checkNull(noticeName));
		json.put("noticeNo", checkNull(noticeNo));
		json.put("noticeDesc", checkNull(noticeDesc));

		return json.toString();
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	/**
	 * Conversion goes through the decimal text, so a value outside int range, such as 3000000000,
	 * makes Integer.parseInt throw NumberFormatException rather than truncate. A null argument
	 * throws NullPointerException.
	 */
	public void setOrgId(Long orgId) {
		this.orgId = Integer.parseInt(orgId.toString());
	}
	public Integer getOrgId() {
		return this.orgId;
	}

	public String getOpenId() {
		return this.openId;
	}

	public String getNoticeName() {
		return this.noticeName;
	}

	public String getNoticeNo() {
		return this.noticeNo;
	}

	public String getNoticeDesc() {
		return this.noticeDesc;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public void setNoticeNo(String noticeNo) {
		this.noticeNo = noticeNo;
	}

	public void setNoticeDesc(String noticeDesc) {
		this.noticeDesc = noticeDesc;
	}

	@Override
	public String toString() {
		return "BatchMsg(orgId=" + this.getOrgId() + ", openId=" + this.getOpenId() + ", noticeName="
				+ this.getNoticeName() + ", noticeNo=" + this.getNoticeNo() + ", noticeDesc=" + this.getNoticeDesc()
				+ ")";
	}

	/**
	 * Compares the five declared fields with null-safe equality: two nulls match, and null never
	 * matches a value. Asking the other object's canEqual keeps the relation symmetric when a
	 * subclass overrides it.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof BatchMsg))
			return false;
		BatchMsg other = (BatchMsg) o;
		if (!other.canEqual(this))
			return false;
		Object this$orgId = this.getOrgId();
		Object other$orgId = other.getOrgId();
		if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId))
			return false;
		Object this$openId = this.getOpenId();
		Object other$openId = other.getOpenId();
		if (this$openId == null ? other$openId != null : !this$openId.equals(other$openId))
			return false;
		Object this$noticeName = this.getNoticeName();
		Object other$noticeName = other.getNoticeName();
		if (this$noticeName == null ? other$noticeName != null : !this$noticeName.equals(other$noticeName))
			return false;
		Object this$noticeNo = this.getNoticeNo();
		Object other$noticeNo = other.getNoticeNo();
		if (this$noticeNo == null ? other$noticeNo != null : !this$noticeNo.equals(other$noticeNo))
			return false;
		Object this$noticeDesc = this.getNoticeDesc();
		Object other$noticeDesc = other.getNoticeDesc();
		if (this$noticeDesc == null ? other$noticeDesc != null : !this$noticeDesc.equals(other$noticeDesc))
			return false;
		return true;
	}

	@Override
	protected boolean canEqual(Object other) {
		return other instanceof BatchMsg;
	}

	/**
	 * Folds each field into result as result * 59 plus the field's hash, with 43 for null, in the
	 * same order equals checks them. With all five fields null this gives 102, 6061, 357642,
	 * 21100921 and finally 1244954382.
	 */
	@Override
	public int hashCode() {
		
		int PRIME = 59;
		int result = 1;
		Object $orgId = this.getOrgId();
		result = result * 59 + ($orgId == null ? 43 : $orgId.hashCode());
		Object $openId = this.getOpenId();
		result = result * 59 + ($openId == null ? 43 : $openId.hashCode());
		Object $noticeName = this.getNoticeName();
		result = result * 59 + ($noticeName == null ? 43 : $noticeName.hashCode());
		Object $noticeNo = this.getNoticeNo();
		result = result * 59 + ($noticeNo == null ? 43 : $noticeNo.hashCode());
		Object $noticeDesc = this.getNoticeDesc();
		result = result * 59 + ($noticeDesc == null ? 43 : $noticeDesc.hashCode());
		return result;
	}
}
