/*
 * Builds, and caches per official-account app id, a branded subscribe QR code image for an
 * organization's authorized WeChat account. getQRCodeUrl finds the authorizer for the org and
 * returns the stored head image URL if a SubscribeQRCode row exists. Otherwise it resolves a raw
 * QR image URL, draws it with the org name into a new image, uploads that, and saves both URLs.
 * Temporary local files are deleted in finally, and any exception is logged and yields null.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.SubscribeQRCodeDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.SubscribeQRCode;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.image.OrgQrImageUtils;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.SubscribeQRCodeService;
import com.ixtavan.tianxiao.sal.wechat.dto.qrcode.QRCodeDto;
import com.ixtavan.tianxiao.sal.wechat.helper.qrcode.WechatQRCodeLinkHelper;
import com.ixtavan.tianxiao.sal.wechat.util.FileUploadUtils;
import com.ixtavan.tianxiao.sal.wechat.util.LocalFileHelper;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 公众号关注二维码sal实现
 */
@Service
public class SubscribeQRCodeServiceImpl implements SubscribeQRCodeService {

    private static final Logger log = LoggerFactory.getLogger(SubscribeQRCodeServiceImpl.class);

    @Autowired
    private AuthorizationInfoService authorizationInfoService;
    @Autowired
    private AuthorizerInfoDao authorizerInfoDao;
    @Autowired
    private SubscribeQRCodeDao subscribeQRCodeDao;
    @Autowired
    private OrgInfoDao orgInfoDao;
    @Autowired
    private OrgStorageDao orgStorageDao;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String getQRCodeUrl(Integer orgId) {
        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
        if (authorizerInfo == null) {
            log.warn("wechat - SubscribeQRCodeServiceImpl - getQRCodeUrl - authorizationInfo is null");
            return null;
        }
        // A cached row short-circuits everything, so no token refresh, download or upload happens
        // on repeat calls.
        SubscribeQRCode qrCode = subscribeQRCodeDao.getByAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
        if (qrCode != null)
            return qrCode.getHeadQrCode();

        File localFileA = null;
        File localFileB = null;
        String qrCodeImgUrl = null;
        try {
            OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId);
            // The refreshed access token is only used further down when no stored QR image URL is
            // found.
            AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
            UploadResult result = null;
            // Precedence for the raw QR URL: a URL built from the linked storage record, falling
            // back to the authorizer's qrcodeUrl when there is no storage id or the record is
            // missing.
            if (authorizerInfo.getQrcodeStorageId() != null) {
                OrgStorage orgStorage = orgStorageDao.getById(authorizerInfo.getQrcodeStorageId());
                if(orgStorage == null) {
                    qrCodeImgUrl = authorizerInfo.getQrcodeUrl();
                } else {
                    qrCodeImgUrl = StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType());
                }
            } else {
                qrCodeImgUrl = authorizerInfo.getQrcodeUrl();
            }
            // Only when both stored sources are blank is a new QR code fetched: ticket, image
            // bytes, a local JPG, then an upload whose first file URL becomes the raw QR URL.
            if (StringUtils.isBlank(qrCodeImgUrl)) {
                QRCodeDto qrCodeDto = WechatQRCodeLinkHelper.getQRCodeDto(authorizationInfo.getAuthorizerAccessToken());
                byte[] data = WechatQRCodeLinkHelper.downloadQRCodeImage(qrCodeDto.getTicket());
                localFileA = LocalFileHelper.saveToLocal(data, MIMEType.JPG);
                // orgId is turned into a Long via its string form; a null orgId would throw here
                // and end in the catch below.
                result = FileUploadUtils.uploadToRemote(Long.parseLong(orgId + ""), localFileA, false);
                qrCodeImgUrl = result.getFiles().get(0).getUrl();
            }

            String name = "无";
            // The full name is preferred; otherwise the short name is used, even if it is blank
            // too.
            name = StringUtils.isNotBlank(orgInfo.getName()) ? orgInfo.getName() : orgInfo.getShortName();
            BufferedImage image = OrgQrImageUtils.generateOrgQrFingerPrintImg(
                    name, qrCodeImgUrl, orgInfo.getExtension(), authorizerInfo.getNickName());
            //写入本地文件
            localFileB = new File(LocalFileHelper.getTmpFileName(MIMEType.JPG.getExtension()));
            ImageIO.write(image, MIMEType.JPG.getExtension(), localFileB);
            //上传至文件系统
            result = FileUploadUtils.uploadToRemote(Long.parseLong(orgId + ""), localFileB, false);
            String headQRCodeImgUrl = result.getFiles().get(0).getUrl();

            // The row is read again just before inserting so an existing row is not duplicated; if
            // one exists it is left unchanged, yet the newly generated URL is still returned.
            qrCode = subscribeQRCodeDao.getByAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
            if (qrCode == null) {
                qrCode = new SubscribeQRCode();
                qrCode.setAuthorizerAppId(authorizerInfo.getAuthorizerAppId());
                qrCode.setHeadQrCode(headQRCodeImgUrl);
                qrCode.setQrCode(qrCodeImgUrl);
                qrCode.setCreateTime(new Date());
                subscribeQRCodeDao.save(qrCode);
            }
            return headQRCodeImgUrl;
        } catch (Exception e) {
            // Callers get null here, the same result as when the org has no authorizer.
            log.error("wechat - SubscribeQRCodeServiceImpl - getQRCodeUrl - exception", e);
            return null;
        } finally {
            // Each file variable is set only once its file exists, so a failure before that skips
            // its deletion.
            if (localFileA != null) {
                LocalFileHelper.deleteFile(localFileA);
            }
            if (localFileB != null) {
                LocalFileHelper.deleteFile(localFileB);
            }
        }
    }
}
