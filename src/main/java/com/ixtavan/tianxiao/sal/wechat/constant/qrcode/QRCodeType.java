package com.ixtavan.tianxiao.sal.wechat.constant.qrcode;

/**
 * The kind of a parametric QR code of an official account, written as "qr=<value>_" at the start of its scene
 * string (dto.qrcode.QRCodeSceneStr).
 */
public enum QRCodeType {

    /** A scene (dal QRCodeScene) by its id: "sid=<id>_", or the plain numeric scene of WeChat. */
    QR_SCENE("scene"),
    /** An activity published on the account (dto.qrcode.QRCodeSceneStrActivity). */
    CUSTOM_ACTIVITY("activity"),
    /** Follow an org (free version), with a scene (dto.qrcode.QRCodeSceneStrSubscribeOrg). */
    SUBCRIBE_WITH_ORG_ID("org"),
    /** The account's own follow code: following it gives the follow reply. */
    SUBSCRIBE("subscribe");

    private final String value;

    QRCodeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Null for null or an unknown value. */
    public static QRCodeType getByVaule(String value) {
        for (QRCodeType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
