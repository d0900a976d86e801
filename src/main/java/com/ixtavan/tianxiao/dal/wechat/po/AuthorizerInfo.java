package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppServiceType;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatAppVerifyType;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * An org's authorised official account: WeChat ids, account type (WechatAppServiceType), verification (-1 none) and data sync states.
 */
@Data
@Entity
@Table(name = "org_wechat_authorizer_info", catalog = "yunying")
public class AuthorizerInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "user_name")
    private String userName;

    @Column(name = "nick_name")
    private String nickName;

    @Column(name = "service_type")
    private Integer serviceType;

    @Column(name = "verify_type")
    private Integer verifyType;

    @Column(name = "qrcode_url")
    private String qrcodeUrl;

    @Column(name = "qrcode_storage_id")
    private Integer qrcodeStorageId;

    @Column(name = "fans_sync_status")
    private Integer fansSyncStatus;

    @Column(name = "media_news_sync_status")
    private Integer mediaNewsSyncStatus;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;


    /** A service account (not a subscription account). */
    public boolean isServiceApp() {
        return serviceType != null && WechatAppServiceType.isServiceApp(serviceType);
    }

    /** Verified by WeChat (any verify type but NOT_VERIFY). */
    public boolean isPassedVerify() {
        return verifyType != null && verifyType != WechatAppVerifyType.NOT_VERIFY.getValue();
    }

    /** Web authorisation (OAuth pages) is open to verified service accounts only. */
    public boolean hasWebAuthPermission() {
        return isServiceApp() && isPassedVerify();
    }
}
