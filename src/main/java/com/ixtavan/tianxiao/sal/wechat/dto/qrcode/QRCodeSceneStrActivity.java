/*
 * Scene string for a custom activity QR code. It appends the activity id, the activity type and,
 * when set, the origin org id after the inherited qr segment, and fromSceneStr reads the id and
 * type back.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;

import lombok.Data;

import org.apache.commons.lang.builder.ToStringBuilder;

@Data
public class QRCodeSceneStrActivity extends QRCodeSceneStr {

  private static final String JSON_KEY_ACTIVITY_ID = "aid";
  private static final String JSON_KEY_ACTIVITY_TYPE = "at";
  private static final String JSON_KEY_ORIGIN_ORG_ID = "originOrgId";

  private Integer activityId;
  private Integer activityType;
  private Integer originOrgId;

  public QRCodeSceneStrActivity() {
    this.qrCodeType = QRCodeType.CUSTOM_ACTIVITY;
  }

  public QRCodeSceneStrActivity(Integer activityId, Integer activityType) {
    this(activityId, activityType, null);
  }

  public QRCodeSceneStrActivity(Integer activityId, Integer activityType, Integer originOrgId) {
    this.qrCodeType = QRCodeType.CUSTOM_ACTIVITY;
    this.activityId = activityId;
    this.activityType = activityType;
    this.originOrgId = originOrgId;
  }

  /**
   * For ids 7 and 99 with no origin org, this yields the qr segment followed by aid=7_at=99_; a
   * null id or type is written as null.
   */
  @Override
  public String getSceneStr() {
    StringBuilder builder = new StringBuilder();
    builder.append(super.getSceneStr());
    builder.append(createSceneStrParam(JSON_KEY_ACTIVITY_ID, activityId));
    builder.append(createSceneStrParam(JSON_KEY_ACTIVITY_TYPE, activityType));
    if (originOrgId != null) {
      builder.append(createSceneStrParam(JSON_KEY_ORIGIN_ORG_ID, originOrgId));
    }
    return builder.toString();
  }

  /**
   * Only aid and at are read, so originOrgId stays null; Integer.parseInt throws
   * NumberFormatException when either is missing or is not an integer.
   */
  public static QRCodeSceneStrActivity fromSceneStr(String sceneStr) {
    QRCodeSceneStrActivity dto = new QRCodeSceneStrActivity();
    dto.setActivityId(Integer.parseInt(parseSceneStrParam(sceneStr, JSON_KEY_ACTIVITY_ID)));
    dto.setActivityType(Integer.parseInt(parseSceneStrParam(sceneStr, JSON_KEY_ACTIVITY_TYPE)));
    return dto;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }
}
