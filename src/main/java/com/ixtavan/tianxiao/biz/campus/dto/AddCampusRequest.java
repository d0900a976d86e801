/*
 * Carries the fields for creating a campus and checks the required ones with validRequest. It also
 * defines value equality and hashing over all eight fields, so two requests holding the same data
 * compare equal. Lombok's @Data supplies the getters and setters that these methods read.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import com.ixtavan.tianxiao.biz.campus.constant.CampusType;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

@Data
public class AddCampusRequest {

    protected String campusName;
    protected Integer campusType;
    protected Long areaId;
    protected String mobile;
    protected String presidentName;
    protected String code;
    protected String coverUrl;
    protected Integer orgWechatType;

    // code、coverUrl 和 orgWechatType 不参与校验
    public boolean validRequest() {
        // isNotBlank rejects null, empty and whitespace-only text, so a mobile of "   " fails. The
        // campus type check is delegated to CampusType, and the && chain stops at the first
        // failing field.
        return StringUtils.isNotBlank(campusName) &&
                CampusType.isTypeValid(campusType) &&
                areaId != null &&
                StringUtils.isNotBlank(mobile) &&
                StringUtils.isNotBlank(presidentName);
    }

    @Override
    public String toString() {
        return " , orgWechatType is : " + orgWechatType;
    }

    /**
     * Compares every field null-safely: two nulls match, a null and a non-null do not, and
     * otherwise the field's own equals decides. The reverse canEqual call keeps equality symmetric
     * when a subclass overrides canEqual to narrow what it accepts.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddCampusRequest)) {
            return false;
        }
        AddCampusRequest other = (AddCampusRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$campusName = this.getCampusName();
        Object other$campusName = other.getCampusName();
        if (this$campusName == null ? other$campusName != null : !this$campusName.equals(other$campusName)) {
            return false;
        }
        Object this$campusType = this.getCampusType();
        Object other$campusType = other.getCampusType();
        if (this$campusType == null ? other$campusType != null : !this$campusType.equals(other$campusType)) {
            return false;
        }
        Object this$areaId = this.getAreaId();
        Object other$areaId = other.getAreaId();
        if (this$areaId == null ? other$areaId != null : !this$areaId.equals(other$areaId)) {
            return false;
        }
        Object this$mobile = this.getMobile();
        Object other$mobile = other.getMobile();
        if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile)) {
            return false;
        }
        Object this$presidentName = this.getPresidentName();
        Object other$presidentName = other.getPresidentName();
        if (this$presidentName == null ? other$presidentName != null : !this$presidentName.equals(other$presidentName)) {
            return false;
        }
        Object this$code = this.getCode();
        Object other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code)) {
            return false;
        }
        Object this$coverUrl = this.getCoverUrl();
        Object other$coverUrl = other.getCoverUrl();
        if (this$coverUrl == null ? other$coverUrl != null : !this$coverUrl.equals(other$coverUrl)) {
            return false;
        }
        Object this$orgWechatType = this.getOrgWechatType();
        Object other$orgWechatType = other.getOrgWechatType();
        return this$orgWechatType == null ? other$orgWechatType == null : this$orgWechatType.equals(other$orgWechatType);
    }

    /**
     * A subclass that adds fields can override this to return false for plain AddCampusRequest
     * instances, and equals then refuses the pair in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AddCampusRequest;
    }

    /**
     * Folds the same eight fields as equals, in the same order, multiplying by 59 at each step and
     * using 43 for a null, so equal requests hash alike. For example, a null campusName gives
     * 1*59+43 = 102 at the first step; int overflow on later steps just wraps, which does not
     * matter for a hash.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $campusName = this.getCampusName();
        result = result * 59 + ($campusName == null ? 43 : $campusName.hashCode());
        Object $campusType = this.getCampusType();
        result = result * 59 + ($campusType == null ? 43 : $campusType.hashCode());
        Object $areaId = this.getAreaId();
        result = result * 59 + ($areaId == null ? 43 : $areaId.hashCode());
        Object $mobile = this.getMobile();
        result = result * 59 + ($mobile == null ? 43 : $mobile.hashCode());
        Object $presidentName = this.getPresidentName();
        result = result * 59 + ($presidentName == null ? 43 : $presidentName.hashCode());
        Object $code = this.getCode();
        result = result * 59 + ($code == null ? 43 : $code.hashCode());
        Object $coverUrl = this.getCoverUrl();
        result = result * 59 + ($coverUrl == null ? 43 : $coverUrl.hashCode());
        Object $orgWechatType = this.getOrgWechatType();
        result = result * 59 + ($orgWechatType == null ? 43 : $orgWechatType.hashCode());
        return result;
    }
}
