/*
 * Holds the summary fields of a campus, pairing the onlineType and campusType codes with their
 * display names, and gives value semantics over all nine fields. equals, canEqual and hashCode
 * read the fields through the getters that @Data generates, and toString prints every field by
 * name.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;

@Data
public class BaseCampusDto {

    /**
     * Every field is a boxed type or String, so any of them may be null; equals treats two nulls
     * as a match and hashCode gives null the constant 43.
     */
    private Integer campusId;
    private String campusName;
    private String presidentName;
    private String mobile;
    private Integer onlineType;
    /**
     * The name fields are stored apart from their codes and compared as independent fields, so a
     * DTO whose name was never filled in differs from one that has it.
     */
    private String onlineTypeName;
    private Integer campusType;
    private String campusTypeName;
    private Integer campusNumber;

    /**
     * Returns early at the first differing field, checking in declaration order. canEqual is
     * called on the other object, so a subclass that narrows canEqual makes the comparison fail
     * from either side.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseCampusDto)) {
            return false;
        }
        BaseCampusDto other = (BaseCampusDto) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$campusId = this.getCampusId();
        Object other$campusId = other.getCampusId();
        if (this$campusId == null ? other$campusId != null : !this$campusId.equals(other$campusId)) {
            return false;
        }
        Object this$campusName = this.getCampusName();
        Object other$campusName = other.getCampusName();
        if (this$campusName == null ? other$campusName != null : !this$campusName.equals(other$campusName)) {
            return false;
        }
        Object this$presidentName = this.getPresidentName();
        Object other$presidentName = other.getPresidentName();
        if (this$presidentName == null ? other$presidentName != null : !this$presidentName.equals(other$presidentName)) {
            return false;
        }
        Object this$mobile = this.getMobile();
        Object other$mobile = other.getMobile();
        if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile)) {
            return false;
        }
        Object this$onlineType = this.getOnlineType();
        Object other$onlineType = other.getOnlineType();
        if (this$onlineType == null ? other$onlineType != null : !this$onlineType.equals(other$onlineType)) {
            return false;
        }
        Object this$onlineTypeName = this.getOnlineTypeName();
        Object other$onlineTypeName = other.getOnlineTypeName();
        if (this$onlineTypeName == null ? other$onlineTypeName != null : !this$onlineTypeName.equals(other$onlineTypeName)) {
            return false;
        }
        Object this$campusType = this.getCampusType();
        Object other$campusType = other.getCampusType();
        if (this$campusType == null ? other$campusType != null : !this$campusType.equals(other$campusType)) {
            return false;
        }
        Object this$campusTypeName = this.getCampusTypeName();
        Object other$campusTypeName = other.getCampusTypeName();
        if (this$campusTypeName == null ? other$campusTypeName != null : !this$campusTypeName.equals(other$campusTypeName)) {
            return false;
        }
        Object this$campusNumber = this.getCampusNumber();
        Object other$campusNumber = other.getCampusNumber();
        return this$campusNumber == null ? other$campusNumber == null : this$campusNumber.equals(other$campusNumber);
    }

    /**
     * Returning true for any BaseCampusDto, subclasses included, lets a subclass instance equal a
     * base instance unless the subclass overrides this.
     */
    protected boolean canEqual(Object other) {
        return other instanceof BaseCampusDto;
    }

    /**
     * Multiplies the running result by 59 and adds each field's hash, in the same order as equals.
     * For example, campusId 7 with everything else null gives 1*59+7 = 66, then 66*59+43 = 3937
     * for campusName, and so on through the remaining seven fields, with int overflow wrapping.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $campusId = this.getCampusId();
        result = result * 59 + ($campusId == null ? 43 : $campusId.hashCode());
        Object $campusName = this.getCampusName();
        result = result * 59 + ($campusName == null ? 43 : $campusName.hashCode());
        Object $presidentName = this.getPresidentName();
        result = result * 59 + ($presidentName == null ? 43 : $presidentName.hashCode());
        Object $mobile = this.getMobile();
        result = result * 59 + ($mobile == null ? 43 : $mobile.hashCode());
        Object $onlineType = this.getOnlineType();
        result = result * 59 + ($onlineType == null ? 43 : $onlineType.hashCode());
        Object $onlineTypeName = this.getOnlineTypeName();
        result = result * 59 + ($onlineTypeName == null ? 43 : $onlineTypeName.hashCode());
        Object $campusType = this.getCampusType();
        result = result * 59 + ($campusType == null ? 43 : $campusType.hashCode());
        Object $campusTypeName = this.getCampusTypeName();
        result = result * 59 + ($campusTypeName == null ? 43 : $campusTypeName.hashCode());
        Object $campusNumber = this.getCampusNumber();
        result = result * 59 + ($campusNumber == null ? 43 : $campusNumber.hashCode());
        return result;
    }

    /**
     * Includes mobile and presidentName in plain text, so any log of this object carries them.
     */
    @Override
    public String toString() {
        return "BaseCampusDto(campusId=" + this.getCampusId() + ", campusName=" + this.getCampusName() + ", presidentName=" + this.getPresidentName() + ", mobile=" + this.getMobile() + ", onlineType=" + this.getOnlineType() + ", onlineTypeName=" + this.getOnlineTypeName() + ", campusType=" + this.getCampusType() + ", campusTypeName=" + this.getCampusTypeName() + ", campusNumber=" + this.getCampusNumber() + ")";
    }
}
