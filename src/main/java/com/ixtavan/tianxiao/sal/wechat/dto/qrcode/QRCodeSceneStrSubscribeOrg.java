/*
 * Builds and parses the scene string of an org's QR code: an org id plus the optional scene id
 * held by the parent class, which fromSceneStr reads back through the parent's parseSceneId.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.qrcode;

import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

/**
 * The scene string of an org's QR code on the free version's account: "qr=org_oid=<orgId>_" and, when a scene
 * goes with it, "sid=<sceneId>_".
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class QRCodeSceneStrSubscribeOrg extends QRCodeSceneStrSceneId {

    private static final String JSON_KEY_ORG_ID = "oid";

    private Integer orgId;

    public QRCodeSceneStrSubscribeOrg() {
        // The parent's no-arg constructor runs first and sets QR_SCENE, and this line overwrites
        // it.
        this.qrCodeType = QRCodeType.SUBCRIBE_WITH_ORG_ID;
    }

    public QRCodeSceneStrSubscribeOrg(Integer orgId, Long sceneId) {
        this();
        this.orgId = orgId;
        setSceneId(sceneId);
    }

    /**
     * Does not call the parent's version, which always appends sid, so a null scene id leaves the
     * sid part out.
     */
    @Override
    public String getSceneStr() {
        String str = createSceneStrParam("qr", qrCodeType.getValue()) + createSceneStrParam(JSON_KEY_ORG_ID, orgId);
        return getSceneId() == null ? str : str + createSceneStrParam(JSON_KEY_SCENE_ID, getSceneId());
    }

    public static QRCodeSceneStrSubscribeOrg fromSceneStr(String sceneStr) {
        QRCodeSceneStrSubscribeOrg dto = new QRCodeSceneStrSubscribeOrg();
        String oid = parseSceneStrParam(sceneStr, JSON_KEY_ORG_ID);
        // A missing or non-digit oid gives a null org id instead of an exception.
        dto.setOrgId(StringUtils.isNumeric(oid) && !oid.isEmpty() ? Integer.valueOf(oid) : null);
        dto.setSceneId(parseSceneId(sceneStr));
        return dto;
    }
}
