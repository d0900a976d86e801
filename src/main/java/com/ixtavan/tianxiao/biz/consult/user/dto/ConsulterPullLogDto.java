/*
 * Holds one consulter pull record: who held the consulter, when it was pulled and given back, and
 * how it came back. getBackTypeStr turns backType into a display label for the two push
 * operations. equals, hashCode and toString cover all five fields in the same order. equals also
 * checks canEqual on the other object, so a subclass that overrides canEqual can refuse equality
 * with this class and keep equals symmetric.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto;

import com.ixtavan.tianxiao.dal.roster.constant.ConsulterOperation;

public class ConsulterPullLogDto {
    private Long ownerCascadeId;
    private String ownerName;
    private Long pulltime;
    private Long backtime;
    private Integer backType;

    /**
     * Compares backType with the PUSH_AUTO and PUSH_MANUAL values and returns an auto-return or
     * manual-release label. Any other value gives an empty string, and a null backType throws
     * NullPointerException when it is unboxed.
     */
    public String getBackTypeStr() {
        if (backType.intValue() == ConsulterOperation.PUSH_AUTO.getValue()) {
            return "自动回归";
        } else if (backType.intValue() == ConsulterOperation.PUSH_MANUAL.getValue()) {
            return "手动释放";
        }
        return "";
    }

    public Long getOwnerCascadeId() {
        return ownerCascadeId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Long getPulltime() {
        return pulltime;
    }

    public Long getBacktime() {
        return backtime;
    }

    public Integer getBackType() {
        return backType;
    }

    public void setOwnerCascadeId(Long ownerCascadeId) {
        this.ownerCascadeId = ownerCascadeId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPulltime(Long pulltime) {
        this.pulltime = pulltime;
    }

    public void setBacktime(Long backtime) {
        this.backtime = backtime;
    }

    public void setBackType(Integer backType) {
        this.backType = backType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ConsulterPullLogDto)) return false;
        ConsulterPullLogDto other = (ConsulterPullLogDto) o;
        // Asking the other object, not this one, keeps equals symmetric when one side is a
        // subclass with its own canEqual.
        if (!other.canEqual(this)) return false;
        Object this$ownerCascadeId = getOwnerCascadeId();
        Object other$ownerCascadeId = other.getOwnerCascadeId();
        // Each field is compared null-safely: two nulls match, a single null does not, and
        // otherwise the field's equals decides.
        if (this$ownerCascadeId == null ? other$ownerCascadeId != null : !this$ownerCascadeId
                .equals(other$ownerCascadeId)) return false;
        Object this$ownerName = getOwnerName();
        Object other$ownerName = other.getOwnerName();
        if (this$ownerName == null ? other$ownerName != null : !this$ownerName.equals(other$ownerName)) return false;
        Object this$pulltime = getPulltime();
        Object other$pulltime = other.getPulltime();
        if (this$pulltime == null ? other$pulltime != null : !this$pulltime.equals(other$pulltime)) return false;
        Object this$backtime = getBacktime();
        Object other$backtime = other.getBacktime();
        if (this$backtime == null ? other$backtime != null : !this$backtime.equals(other$backtime)) return false;
        Object this$backType = getBackType();
        Object other$backType = other.getBackType();
        if (this$backType == null ? other$backType != null : !this$backType.equals(other$backType)) return false;
        return true;
    }

    /**
     * Subclasses that add state override this so that instances of this class are not equal to
     * them.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ConsulterPullLogDto;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result times 59 plus its hash, using 43 for null. With all fields
        // null the steps give 102, 6061, 357642, 21100921 and finally 1244954382.
        final int PRIME = 59;
        int result = 1;
        Object $ownerCascadeId = getOwnerCascadeId();
        result = result * PRIME + ($ownerCascadeId == null ? 43 : $ownerCascadeId.hashCode());
        Object $ownerName = getOwnerName();
        result = result * PRIME + ($ownerName == null ? 43 : $ownerName.hashCode());
        Object $pulltime = getPulltime();
        result = result * PRIME + ($pulltime == null ? 43 : $pulltime.hashCode());
        Object $backtime = getBacktime();
        result = result * PRIME + ($backtime == null ? 43 : $backtime.hashCode());
        Object $backType = getBackType();
        result = result * PRIME + ($backType == null ? 43 : $backType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ConsulterPullLogDto(ownerCascadeId=" + getOwnerCascadeId() + ", ownerName=" + getOwnerName() + ", pulltime=" + getPulltime() + ", backtime=" + getBacktime() + ", backType=" + getBackType() + ")";
    }
}
