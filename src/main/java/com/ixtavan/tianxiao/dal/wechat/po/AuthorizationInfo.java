package com.ixtavan.tianxiao.dal.wechat.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * The authorisation an org's official account gave the platform: access token (with its expiry and the refresh token) and the permission ids granted (funcInfo, joined by ",").
 */
@Data
@Entity
@Table(name = "org_wechat_authorization_info", catalog = "yunying")
public class AuthorizationInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Integer id;

    @Column(name = "org_id")
    private Integer orgId;

    @Column(name = "authorizer_app_id")
    private String authorizerAppId;

    @Column(name = "authorizer_access_token")
    private String authorizerAccessToken;

    /** The token WeChat gave with the authorisation to get the next access token. */
    @Column(name = "authorizer_refresh_token")
    private String authorizerRefreshToken;

    /** When the access token expires. */
    @Column(name = "expire_time")
    private Date expireTime;

    @Column(name = "func_info")
    private String funcInfo;

    @Column(name = "is_del")
    private Integer isDel;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;


    /** Whether permission (func) id funcId is among those granted. */
    public boolean hasFunc(int funcId) {
        if (funcInfo == null) {
            return false;
        }
        for (String id : funcInfo.split(",")) {
            if (id.trim().equals(String.valueOf(funcId))) {
                return true;
            }
        }
        return false;
    }
}
