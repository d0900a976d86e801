package com.ixtavan.tianxiao.biz.consult.dto.response;

import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;

import lombok.Data;

/**
 * An org as the receiver of a consult message: its user id is the org id, its number the org number.
 */
@Data
public class OrgMsgUser implements MsgUser {

    private Long orgId;
    private Long number;
    private Long cascadeId;
    private String mobile;
    private String name;

    public OrgMsgUser(Long orgId, Long number) {
        this.orgId = orgId;
        this.number = number;
    }

    @Override
    public Long getUserId() {
        return orgId;
    }

    @Override
    public UserRoleEnum getRole() {
        return UserRoleEnum.ORG;
    }

    @Override
    public MsgUserRole getMsgUserRole() {
        return MsgUserRole.HEADER;
    }

    @Override
    public int getIntentLevel() {
        return 0;
    }
}
