/*
 * Creates permanent string-scene QR codes for an official account and copies their images into the
 * platform's storage. Both public creators build a scene string and pass it to create. create
 * posts a QR_LIMIT_STR_SCENE request and copies the ticket, expiry and url from WeChat's answer
 * into a QRCodeDto. The ticket in that dto is what downloadQRCodeImage and getGsxImgUrl take. The
 * image is fetched by ticket, written to a temporary local file and uploaded, and the local file
 * is then deleted whether or not the upload worked.
 */
package com.ixtavan.tianxiao.sal.wechat.helper.qrcode;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.sal.wechat.constant.qrcode.QRCodeType;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeDto;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeSceneStrActivity;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.common.WechatHttpHelper;
import com.ixtavan.tianxiao.sal.wechat.util.FileUploadUtils;
import com.ixtavan.tianxiao.sal.wechat.util.LocalFileHelper;

import java.io.File;
import java.io.IOException;

/**
 * Parametric QR codes of an account (qrcode/create, permanent string scenes) and their images
 * (mp host /cgi-bin/showqrcode?ticket=).
 */
public final class WechatQRCodeLinkHelper {

    private WechatQRCodeLinkHelper() {
    }

    /** The QR code of an activity (scene QRCodeSceneStrActivity). */
    public static QRCodeDto getQRCodeDtoForCustomActivity(String accessToken, int activityId, int activityType) {
        return create(accessToken, new QRCodeSceneStrActivity(activityId, activityType).getSceneStr());
    }

    /** The account's follow QR code (scene "qr=subscribe_"). */
    public static QRCodeDto getQRCodeDto(String accessToken) {
        // The scene string is "qr=", then the SUBSCRIBE value, then a trailing "_" with nothing
        // after it.
        return create(accessToken, "qr=" + QRCodeType.SUBSCRIBE.getValue() + "_");
    }

    /** The image of the QR code of the ticket. */
    public static byte[] downloadQRCodeImage(String ticket) {
        // The ticket is URL-encoded because it travels as a query parameter.
        return WechatHttpHelper.download(WechatProperties.getMpUrl() + "/cgi-bin/showqrcode?ticket="
                + WechatHttpHelper.encode(ticket));
    }

    /** The QR code's image copied into the platform's storage: its url there. */
    public static String getGsxImgUrl(QRCodeDto qrCodeDto) {
        // Declared outside the try so that finally can reach it; if the download or save fails
        // before assignment it is still null when handed to deleteFile.
        File file = null;
        try {
            file = LocalFileHelper.saveToLocal(downloadQRCodeImage(qrCodeDto.getTicket()), MIMEType.JPG);
            // Only one file is uploaded, so only the first entry of the result is read.
            UploadResult result = FileUploadUtils.uploadToRemote(null, file, false);
            return result.getFiles().get(0).getUrl();
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked as a WebServiceException.
            throw new WebServiceException(e);
        } finally {
            LocalFileHelper.deleteFile(file);
        }
    }

    private static QRCodeDto create(String accessToken, String sceneStr) {
        JSONObject scene = new JSONObject();
        scene.put("scene_str", sceneStr);
        JSONObject actionInfo = new JSONObject();
        actionInfo.put("scene", scene);
        JSONObject body = new JSONObject();
        body.put("action_name", "QR_LIMIT_STR_SCENE");
        body.put("action_info", actionInfo);
        JSONObject answer = WechatHttpHelper.post(WechatHttpHelper.apiUrlWithToken("/cgi-bin/qrcode/create", accessToken),
                body.toJSONString());
        QRCodeDto dto = new QRCodeDto();
        dto.setTicket(answer.getString("ticket"));
        // getInteger keeps null when the answer has no expire_seconds, instead of turning it into
        // 0.
        dto.setExpireSeconds(answer.getInteger("expire_seconds"));
        dto.setUrl(answer.getString("url"));
        return dto;
    }

}
