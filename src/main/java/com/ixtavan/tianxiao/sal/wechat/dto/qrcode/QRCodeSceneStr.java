/*
 * Builds and parses QR code scene strings made of key=value_ segments, starting with a qr segment
 * that holds the QRCodeType value. Subclasses append their own segments through
 * createSceneStrParam and read them back with parseSceneStrParam.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class QRCodeSceneStr {

  private static final String SEPARATOR = "_";
  private static final String EQUAL = "=";

  private static final String JSON_KEY_QRCODE_TYPE = "qr";

  protected QRCodeType qrCodeType;

  private void setQrCodeType(QRCodeType qrCodeType) {}

  public String getSceneStr() {
    return createSceneStrParam(JSON_KEY_QRCODE_TYPE, qrCodeType.getValue());
  }

  /**
   * Falls back to QR_SCENE when no qr segment maps to a type but the string is all digits, alone
   * or after removing qrscene_; for example, qrscene_123 becomes 123. A null sceneStr throws.
   */
  public static QRCodeType parseQRCodeType(String sceneStr) {
    QRCodeType result = QRCodeType.getByVaule(parseSceneStrParam(sceneStr, JSON_KEY_QRCODE_TYPE));
    if (null == result
        && StringUtils.isNotBlank(sceneStr)
        && (StringUtils.isNumeric(sceneStr) || StringUtils.isNumeric(sceneStr.replace(
            "qrscene_", "")))) {
      result = QRCodeType.QR_SCENE;
    }
    return result;
  }

  /**
   * Null values print as null, so key abc with a null value gives abc=null_.
   */
  protected static String createSceneStrParam(String key, Object value) {
    return String.format("%s%s%s%s", key, EQUAL, value, SEPARATOR);
  }

  protected static String parseSceneStrParam(String sceneStr, String key) {
    // The leading _ lets the first key match and stops a key from matching the tail of a longer
    // key; with key aid the pattern _aid=([^_]*) takes 7 from qr=activity_aid=7_at=99_, and a
    // missing key gives null.
    if (!sceneStr.startsWith(SEPARATOR)) {
      sceneStr = SEPARATOR + sceneStr;
    }
    String pattenStr = String.format("%s%s%s([^%s]*)", SEPARATOR, key, EQUAL, SEPARATOR);
    Pattern pattern = Pattern.compile(pattenStr);
    Matcher matcher = pattern.matcher(sceneStr);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  public static void main(String[] args) {

    String sceneStr = "qr=activity_aid=7_at=99_";
    String key = "qr";
    String pattenStr = String.format("%s%s%s([^%s]*)", SEPARATOR, key, EQUAL, SEPARATOR);
    Pattern pattern = Pattern.compile(pattenStr);
    pattern.matcher(sceneStr);

    System.out.println(parseQRCodeType(sceneStr));

    System.out.println(createSceneStrParam("abc", null));

    System.out.println(Long.parseLong("null"));

  }
}
