package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * The scene string of a scene QR code (dal QRCodeScene): "qr=scene_sid=<id>_"; WeChat's plain numeric scenes
 * ("123", or "qrscene_123" on follow) are read as the scene id too.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class QRCodeSceneStrSceneId extends QRCodeSceneStr {

    protected static final String JSON_KEY_SCENE_ID = "sid";

    private Long sceneId;

    public QRCodeSceneStrSceneId() {
        this.qrCodeType = QRCodeType.QR_SCENE;
    }

    public QRCodeSceneStrSceneId(Long sceneId) {
        this();
        this.sceneId = sceneId;
    }

    @Override
    public String getSceneStr() {
        return super.getSceneStr() + createSceneStrParam(JSON_KEY_SCENE_ID, sceneId);
    }

    /** The scene id of the string; null when it names none. */
    public static QRCodeSceneStrSceneId fromSceneStr(String sceneStr) {
        QRCodeSceneStrSceneId dto = new QRCodeSceneStrSceneId();
        dto.setSceneId(parseSceneId(sceneStr));
        return dto;
    }

    protected static Long parseSceneId(String sceneStr) {
        if (StringUtils.isBlank(sceneStr)) {
            return null;
        }
        String sid = parseSceneStrParam(sceneStr, JSON_KEY_SCENE_ID);
        if (StringUtils.isNumeric(sid) && !sid.isEmpty()) {
            return Long.valueOf(sid);
        }
        String plain = sceneStr.replace("qrscene_", "");
        return StringUtils.isNumeric(plain) ? Long.valueOf(plain) : null;
    }
}
