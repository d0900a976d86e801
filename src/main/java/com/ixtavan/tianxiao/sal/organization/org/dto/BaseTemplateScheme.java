/*
 * Serializable DTO that pairs a template scheme string with a read-only flag and the
 * organization's base info, through plain getters and setters.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

public class BaseTemplateScheme extends BaseDto {

    /**
     * Fixed serial id keeps serialized forms compatible. Changing it makes instances serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 3686119159090818725L;

    private String scheme;

    /**
     * A Boolean wrapper, so it can be null, meaning not set, which is distinct from false.
     */
    private Boolean readOnly;

    private OrgBaseInfoModel orgInfo;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public OrgBaseInfoModel getOrgInfo() {
        return orgInfo;
    }

    public void setOrgInfo(OrgBaseInfoModel orgInfo) {
        this.orgInfo = orgInfo;
    }

    public Boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
    }
}
