package com.ixtavan.tianxiao.sal.organization.dto;

import com.ixtavan.tianxiao.assignment.common.util.ConfigUtils;
import com.ixtavan.tianxiao.assignment.common.util.encrypt.EncryptUtils;
import com.ixtavan.tianxiao.sal.organization.constant.ClientType;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;

import lombok.Data;

/**
 * A DoorGod sign-on token for an org user (staff or student) into one of the add-on clients (homework, exam,
 * grade, points), carried as URL-safe Base64 JSON in the DoorGod auth URL (config.properties TX_DOORGOD_URL);
 * after sign-on DoorGod leads to redirectUrl, the client's page for the device.
 */
@Data
public class AuthToken {
    private String appId;
    private int clientType;
    private int systemType;
    private Long orgId;
    private String orgName;
    private Long userId;
    private String userName;
    private Integer userRole;
    private Long timestamp;
    private String redirectUrl;

    /** The DoorGod entry of the client for a user already signed on (no token): the client's page. */
    public static String uniqDoorGodUrl(ClientType clientType, DeviceType deviceType) {
        return ConfigUtils.TX_DOORGOD_URL + "/authrization/uniq.do?clientType=" + clientType.getCode()
                + "&deviceType=" + deviceType.getCode();
    }

    /** The sign-on URL of a staff user on the PC pages of the client. */
    public static String assignMentToken(Long orgId, String orgName, Long userId, String userName, int userRole,
            ClientType clientType) {
        return url(orgId, orgName, userId, userName, userRole, clientType, DeviceType.PC);
    }

    /** The sign-on URL of a user on the mobile pages of the client. */
    public static String assignMentStudentToken(Long orgId, String orgName, Long userId, String userName,
            int userRole, ClientType clientType) {
        return url(orgId, orgName, userId, userName, userRole, clientType, DeviceType.APP);
    }

    private static String url(Long orgId, String orgName, Long userId, String userName, int userRole,
            ClientType clientType, DeviceType deviceType) {
        AuthToken token = new AuthToken();
        token.setAppId(clientType.getAppId());
        token.setClientType(clientType.getCode());
        token.setSystemType(0);
        token.setOrgId(orgId);
        token.setOrgName(orgName);
        token.setUserId(userId);
        token.setUserName(userName);
        token.setUserRole(userRole);
        token.setTimestamp(System.currentTimeMillis());
        token.setRedirectUrl(redirectUrl(clientType, deviceType));
        return ConfigUtils.TX_DOORGOD_URL + "/authrization/auth.do?token=" + EncryptUtils.base64EncodeStrWithFactor(token);
    }

    /** The client's page: mobile pages carry an "m" before their name; null for a client without pages. */
    private static String redirectUrl(ClientType clientType, DeviceType deviceType) {
        String m = deviceType == DeviceType.APP ? "m" : "";
        switch (clientType) {
            case HW:
                return ConfigUtils.TX_ASSIGNMENT_URL + "/" + m + "main.do";
            case EXAM:
                return ConfigUtils.TX_EXAM_URL + "/" + m + "main.do";
            case GRADE:
                return ConfigUtils.TX_GRADE_URL + "/" + m + "grade.do";
            default:
                return null;
        }
    }
}
