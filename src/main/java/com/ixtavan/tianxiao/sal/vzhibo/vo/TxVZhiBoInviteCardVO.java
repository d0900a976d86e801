/*
 * Holds the data for rendering an invite poster. The title and room-name setters cut long text by
 * display width, counting ASCII characters as 1 and all others as 2, and append "..." when they
 * cut. Getters come from Lombok; the setters are written by hand.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

import com.ixtavan.tianxiao.dal.wechat.po.QRCodeScene;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 邀请卡信息
 * 课程名称和直播间名称超长时截断，超出部分用"..."替代；
 * 直播间名称如果带“的直播间”后缀，先去掉后缀再处理
 */
@Getter
@ToString
@EqualsAndHashCode
public class TxVZhiBoInviteCardVO {

	/**
	 * 邀请人的昵称
	 */
	private String inviterName;
	/**
	 * 邀请人的头像
	 */
	private String inviterAvatar;
	/**
	 * 课程名称
	 */
	private String cardTitle;
	/**
	 * 邀请卡的有效时间
	 */
	private Date date;
	/**
	 * 直播间名称
	 */
	private String location;
	/**
	 * 邀请海报
	 */
	private String base64Img;
	
	private QRCodeScene qrCodeScene;
	
	/**
	 * 图片生成的时间
	 */
	private Date picCreateTime = new Date();
	
	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}
	
	public void setInviterAvatar(String inviterAvatar) {
		this.inviterAvatar = inviterAvatar;
	}
	
	public void setCardTitle(String cardTitle) {
		int i = 0;
		if (StringUtils.isNotEmpty(cardTitle)) {
			int showLength;
			// Stops once 37 characters are read or the width reaches 37. For example, 40 ASCII
			// characters stop at i=37, while Chinese text stops at i=19 with a width of 38.
			for(showLength=0; i<cardTitle.length() && showLength<37 && i < 37; i++) {
				//英文字母显示长度为1，汉字为2
				if (CharUtils.isAscii(cardTitle.charAt(i))) {
					showLength += 1;
				} else {
					showLength += 2;
				}
			}
		}
		// Null and empty values pass through unchanged, and text of exactly i characters is kept
		// without "...".
		this.cardTitle = cardTitle != null && cardTitle.length() > i ? cardTitle.substring(0, i) + "..." : cardTitle;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	private static final String PLH_SB_SUFFIX = "的直播间";

	public void setLocation(String location) {
		int i = 0;
		if (StringUtils.isNotEmpty(location)) {
			//如果带“的直播间”后缀，则先去掉后缀，再做处理
			if (location.endsWith(PLH_SB_SUFFIX) && location.length() - PLH_SB_SUFFIX.length() > 0) {
				// Runs only if some text remains after removal, so a name that is just the suffix
				// is kept as is.
				location = location.substring(0, location.length() - PLH_SB_SUFFIX.length());
			}
			int showLength;
			// Same rule with a limit of 20: twelve Chinese characters end at i=10 and become ten
			// characters plus "...".
			for(showLength=0; i<location.length() && showLength<20 && i < 20; i++) {
				//英文字母显示长度为1，汉字为2
				if (CharUtils.isAscii(location.charAt(i))) {
					showLength += 1;
				} else {
					showLength += 2;
				}
			}
		}
		this.location = location != null && location.length() > i ? location.substring(0, i) + "..." : location;
	}
	
	public void setBase64Img(String base64Img) {
		this.base64Img = base64Img;
	}
	
	public void setQrCodeScene(QRCodeScene qrCodeScene) {
		this.qrCodeScene = qrCodeScene;
	}
	
	public void setPicCreateTime(Date picCreateTime) {
		this.picCreateTime = picCreateTime;
	}

	
}
