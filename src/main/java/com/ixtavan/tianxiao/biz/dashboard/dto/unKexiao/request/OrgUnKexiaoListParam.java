/*
 * Request parameters for an org-level list: orgId, a sub-org inclusion flag and a sub-org type
 * filter added to the inherited paging fields; validate requires only orgId.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.unKexiao.request;

import com.google.common.base.Preconditions;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class OrgUnKexiaoListParam extends UnKexiaoListParam {

    private Long orgId;

    private boolean containSubOrg;

    private Collection<Integer> filterSubOrgTypes;

    public void validate() {
        Preconditions.checkArgument(orgId != null, "校区id为空");
    }

}
