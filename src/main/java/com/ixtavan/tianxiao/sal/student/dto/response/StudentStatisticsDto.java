/*
 * Holds one organization's student statistics: its id, name and version string, counts of all,
 * current, enrolled-current and past students, and nine variant counts with GSX, 3810 or both left
 * out. Only totalCount, inStudying and enrolledInStudyingCount start at 0; every other field
 * starts null until its setter runs. The two static methods return parallel comma-separated lists,
 * one of column labels and one of property names, that cover six of the sixteen fields. equals,
 * hashCode and toString read all sixteen fields through their getters in declaration order, so any
 * new field must be added to all three.
 */
package com.ixtavan.tianxiao.sal.student.dto.response;

public class StudentStatisticsDto {

    /**
     * Organization key; it is only one of the sixteen fields compared in equals, so two objects
     * for the same organization with different counts are not equal.
     */
    private Long orgId;
    /**
     * Second entry in both static lists, shown under the label 机构名称.
     */
    private String orgName;
    /*版本*/
    private String vipVersion;
    /*全部学生*/
    private Integer totalCount = 0;
    /*在读学生*/
    private Integer inStudying = 0;
    /*在读学生报名数*/
    private Integer enrolledInStudyingCount = 0;
    /*过去学生*/
    private Integer pastCount;

    /* 信息计算 处理   开始 ---------------------------------------------------------------*/
    /*在读学生数 排除 GSX*/
    private Integer inStudyingExcludeGSX;
    /*过去学生数 排除 GSX*/
    private Integer pastExcludeGSX;
    /*在读学生数 排除 3810*/
    private Integer inStudyingExclude3810;
    /*过去学生数 排除 3810*/
    private Integer pastExclude3810;
    /*在读学生数 不包括 GSX与3810*/
    private Integer inStudyingNotGSXAnd3810;
    /*过去学生数 不包括 GSX与3810*/
    private Integer pastNotGSXAnd3810;
    /*全部学生数(不包括GSX)*/
    private Integer excludeGSXTotalCount;
    /*全部学生数(排除 3810)*/
    private Integer execude3810TotalCount;
    /*全部学生数(不包括GSX与3810)*/
    private Integer execudeGSXAnd3810TotalCount;
    /* 信息计算 处理   结束 ---------------------------------------------------------------*/



    public static String getTableLabel(){
        // Position i in this list labels position i in getFieldNames, so adding or moving a column
        // means editing both strings at the same index; for example, the fourth label 在读 pairs
        // with the fourth name inStudying.
        return "机构ID,机构名称,版本,在读,已报名在读,总数";
    }
    public static String getFieldNames(){
        // Each name matches a getter of this class (inStudying to getInStudying), so the names and
        // getters must stay in step; pastCount and all nine exclusion counts are absent from both
        // lists.
        return "orgId,orgName,vipVersion,inStudying,enrolledInStudyingCount,totalCount";
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getVipVersion() {
        return vipVersion;
    }

    /**
     * Returns 0 on a fresh object because of the field initializer, not null.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getInStudying() {
        return inStudying;
    }

    public Integer getEnrolledInStudyingCount() {
        return enrolledInStudyingCount;
    }

    /**
     * pastCount has no initializer, so this returns null until setPastCount runs, unlike the three
     * counts above it; arithmetic on the unboxed value would throw NullPointerException.
     */
    public Integer getPastCount() {
        return pastCount;
    }

    /**
     * This and the eight getters after it return null until set, since none of the exclusion
     * counts has a default.
     */
    public Integer getInStudyingExcludeGSX() {
        return inStudyingExcludeGSX;
    }

    public Integer getPastExcludeGSX() {
        return pastExcludeGSX;
    }

    public Integer getInStudyingExclude3810() {
        return inStudyingExclude3810;
    }

    public Integer getPastExclude3810() {
        return pastExclude3810;
    }

    public Integer getInStudyingNotGSXAnd3810() {
        return inStudyingNotGSXAnd3810;
    }

    public Integer getPastNotGSXAnd3810() {
        return pastNotGSXAnd3810;
    }

    public Integer getExcludeGSXTotalCount() {
        return excludeGSXTotalCount;
    }

    public Integer getExecude3810TotalCount() {
        return execude3810TotalCount;
    }

    public Integer getExecudeGSXAnd3810TotalCount() {
        return execudeGSXAnd3810TotalCount;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setVipVersion(String vipVersion) {
        this.vipVersion = vipVersion;
    }

    /**
     * Accepts null, which replaces the 0 default; equals then treats such an object as differing
     * from one still holding 0.
     */
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setInStudying(Integer inStudying) {
        this.inStudying = inStudying;
    }

    public void setEnrolledInStudyingCount(Integer enrolledInStudyingCount) {
        this.enrolledInStudyingCount = enrolledInStudyingCount;
    }

    public void setPastCount(Integer pastCount) {
        this.pastCount = pastCount;
    }

    public void setInStudyingExcludeGSX(Integer inStudyingExcludeGSX) {
        this.inStudyingExcludeGSX = inStudyingExcludeGSX;
    }

    public void setPastExcludeGSX(Integer pastExcludeGSX) {
        this.pastExcludeGSX = pastExcludeGSX;
    }

    public void setInStudyingExclude3810(Integer inStudyingExclude3810) {
        this.inStudyingExclude3810 = inStudyingExclude3810;
    }

    public void setPastExclude3810(Integer pastExclude3810) {
        this.pastExclude3810 = pastExclude3810;
    }

    public void setInStudyingNotGSXAnd3810(Integer inStudyingNotGSXAnd3810) {
        this.inStudyingNotGSXAnd3810 = inStudyingNotGSXAnd3810;
    }

    public void setPastNotGSXAnd3810(Integer pastNotGSXAnd3810) {
        this.pastNotGSXAnd3810 = pastNotGSXAnd3810;
    }

    public void setExcludeGSXTotalCount(Integer excludeGSXTotalCount) {
        this.excludeGSXTotalCount = excludeGSXTotalCount;
    }

    public void setExecude3810TotalCount(Integer execude3810TotalCount) {
        this.execude3810TotalCount = execude3810TotalCount;
    }

    public void setExecudeGSXAnd3810TotalCount(Integer execudeGSXAnd3810TotalCount) {
        this.execudeGSXAnd3810TotalCount = execudeGSXAnd3810TotalCount;
    }

    @Override
    public boolean equals(Object o) {
        // A reference compared with itself is equal without reading any field.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof StudentStatisticsDto)) return false;
        StudentStatisticsDto other = (StudentStatisticsDto) o;
        // Asks the other object, not this one, whether it accepts the comparison, so a subclass
        // that overrides canEqual can refuse equality with plain instances and a.equals(b) stays
        // in line with b.equals(a).
        if (!other.canEqual(this)) return false;
        Object this$orgId = getOrgId();
        Object other$orgId = other.getOrgId();
        // Null-safe check used for every field: two nulls match, exactly one null fails, otherwise
        // the value's own equals decides; the first mismatch returns false and the rest are
        // skipped.
        if (this$orgId == null ? other$orgId != null : !this$orgId.equals(other$orgId)) return false;
        Object this$orgName = getOrgName();
        Object other$orgName = other.getOrgName();
        if (this$orgName == null ? other$orgName != null : !this$orgName.equals(other$orgName)) return false;
        Object this$vipVersion = getVipVersion();
        Object other$vipVersion = other.getVipVersion();
        if (this$vipVersion == null ? other$vipVersion != null : !this$vipVersion.equals(other$vipVersion))
            return false;
        // Integer.equals compares values, so two separate objects both holding 5 match, while null
        // and 0 do not.
        Object this$totalCount = getTotalCount();
        Object other$totalCount = other.getTotalCount();
        if (this$totalCount == null ? other$totalCount != null : !this$totalCount.equals(other$totalCount))
            return false;
        Object this$inStudying = getInStudying();
        Object other$inStudying = other.getInStudying();
        if (this$inStudying == null ? other$inStudying != null : !this$inStudying.equals(other$inStudying))
            return false;
        Object this$enrolledInStudyingCount = getEnrolledInStudyingCount();
        Object other$enrolledInStudyingCount = other.getEnrolledInStudyingCount();
        if (this$enrolledInStudyingCount == null ? other$enrolledInStudyingCount != null : !this$enrolledInStudyingCount.equals(other$enrolledInStudyingCount))
            return false;
        Object this$pastCount = getPastCount();
        Object other$pastCount = other.getPastCount();
        if (this$pastCount == null ? other$pastCount != null : !this$pastCount.equals(other$pastCount)) return false;
        Object this$inStudyingExcludeGSX = getInStudyingExcludeGSX();
        Object other$inStudyingExcludeGSX = other.getInStudyingExcludeGSX();
        if (this$inStudyingExcludeGSX == null ? other$inStudyingExcludeGSX != null : !this$inStudyingExcludeGSX.equals(other$inStudyingExcludeGSX))
            return false;
        Object this$pastExcludeGSX = getPastExcludeGSX();
        Object other$pastExcludeGSX = other.getPastExcludeGSX();
        if (this$pastExcludeGSX == null ? other$pastExcludeGSX != null : !this$pastExcludeGSX.equals(other$pastExcludeGSX))
            return false;
        Object this$inStudyingExclude3810 = getInStudyingExclude3810();
        Object other$inStudyingExclude3810 = other.getInStudyingExclude3810();
        if (this$inStudyingExclude3810 == null ? other$inStudyingExclude3810 != null : !this$inStudyingExclude3810.equals(other$inStudyingExclude3810))
            return false;
        Object this$pastExclude3810 = getPastExclude3810();
        Object other$pastExclude3810 = other.getPastExclude3810();
        if (this$pastExclude3810 == null ? other$pastExclude3810 != null : !this$pastExclude3810.equals(other$pastExclude3810))
            return false;
        Object this$inStudyingNotGSXAnd3810 = getInStudyingNotGSXAnd3810();
        Object other$inStudyingNotGSXAnd3810 = other.getInStudyingNotGSXAnd3810();
        if (this$inStudyingNotGSXAnd3810 == null ? other$inStudyingNotGSXAnd3810 != null : !this$inStudyingNotGSXAnd3810.equals(other$inStudyingNotGSXAnd3810))
            return false;
        Object this$pastNotGSXAnd3810 = getPastNotGSXAnd3810();
        Object other$pastNotGSXAnd3810 = other.getPastNotGSXAnd3810();
        if (this$pastNotGSXAnd3810 == null ? other$pastNotGSXAnd3810 != null : !this$pastNotGSXAnd3810.equals(other$pastNotGSXAnd3810))
            return false;
        Object this$excludeGSXTotalCount = getExcludeGSXTotalCount();
        Object other$excludeGSXTotalCount = other.getExcludeGSXTotalCount();
        if (this$excludeGSXTotalCount == null ? other$excludeGSXTotalCount != null : !this$excludeGSXTotalCount.equals(other$excludeGSXTotalCount))
            return false;
        Object this$execude3810TotalCount = getExecude3810TotalCount();
        Object other$execude3810TotalCount = other.getExecude3810TotalCount();
        if (this$execude3810TotalCount == null ? other$execude3810TotalCount != null : !this$execude3810TotalCount.equals(other$execude3810TotalCount))
            return false;
        Object this$execudeGSXAnd3810TotalCount = getExecudeGSXAnd3810TotalCount();
        Object other$execudeGSXAnd3810TotalCount = other.getExecudeGSXAnd3810TotalCount();
        // The last field's comparison is returned directly, so reaching here means every earlier
        // field matched.
        return this$execudeGSXAnd3810TotalCount == null ? other$execudeGSXAnd3810TotalCount == null : this$execudeGSXAnd3810TotalCount.equals(other$execudeGSXAnd3810TotalCount);
    }

    protected boolean canEqual(Object other) {
        // Returns true for this class and any subclass; overriding it in a subclass narrows which
        // objects equals will accept.
        return other instanceof StudentStatisticsDto;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        // Starts at 1; each field step multiplies by 59 and adds the field's hash, or 43 for null.
        // With orgId 7L and orgName null: 1*59+7 = 66, then 66*59+43 = 3937. Overflow wraps in int
        // arithmetic, which hashing tolerates.
        int result = 1;
        Object $orgId = getOrgId();
        result = result * 59 + ($orgId == null ? 43 : $orgId.hashCode());
        Object $orgName = getOrgName();
        result = result * 59 + ($orgName == null ? 43 : $orgName.hashCode());
        Object $vipVersion = getVipVersion();
        result = result * 59 + ($vipVersion == null ? 43 : $vipVersion.hashCode());
        Object $totalCount = getTotalCount();
        // Integer.hashCode is the value itself, so the default 0 adds 0 while null adds 43,
        // keeping the two states apart just as equals does.
        result = result * 59 + ($totalCount == null ? 43 : $totalCount.hashCode());
        Object $inStudying = getInStudying();
        result = result * 59 + ($inStudying == null ? 43 : $inStudying.hashCode());
        Object $enrolledInStudyingCount = getEnrolledInStudyingCount();
        result = result * 59 + ($enrolledInStudyingCount == null ? 43 : $enrolledInStudyingCount.hashCode());
        Object $pastCount = getPastCount();
        result = result * 59 + ($pastCount == null ? 43 : $pastCount.hashCode());
        Object $inStudyingExcludeGSX = getInStudyingExcludeGSX();
        result = result * 59 + ($inStudyingExcludeGSX == null ? 43 : $inStudyingExcludeGSX.hashCode());
        Object $pastExcludeGSX = getPastExcludeGSX();
        result = result * 59 + ($pastExcludeGSX == null ? 43 : $pastExcludeGSX.hashCode());
        Object $inStudyingExclude3810 = getInStudyingExclude3810();
        result = result * 59 + ($inStudyingExclude3810 == null ? 43 : $inStudyingExclude3810.hashCode());
        Object $pastExclude3810 = getPastExclude3810();
        result = result * 59 + ($pastExclude3810 == null ? 43 : $pastExclude3810.hashCode());
        Object $inStudyingNotGSXAnd3810 = getInStudyingNotGSXAnd3810();
        result = result * 59 + ($inStudyingNotGSXAnd3810 == null ? 43 : $inStudyingNotGSXAnd3810.hashCode());
        Object $pastNotGSXAnd3810 = getPastNotGSXAnd3810();
        result = result * 59 + ($pastNotGSXAnd3810 == null ? 43 : $pastNotGSXAnd3810.hashCode());
        Object $excludeGSXTotalCount = getExcludeGSXTotalCount();
        result = result * 59 + ($excludeGSXTotalCount == null ? 43 : $excludeGSXTotalCount.hashCode());
        Object $execude3810TotalCount = getExecude3810TotalCount();
        result = result * 59 + ($execude3810TotalCount == null ? 43 : $execude3810TotalCount.hashCode());
        Object $execudeGSXAnd3810TotalCount = getExecudeGSXAnd3810TotalCount();
        result = result * 59 + ($execudeGSXAnd3810TotalCount == null ? 43 : $execudeGSXAnd3810TotalCount.hashCode());
        // Built from the same sixteen fields that equals compares, so equal objects always give
        // equal hashes.
        return result;
    }

    @Override
    public String toString() {
        // Prints every field through its getter in declaration order; null fields appear as the
        // text null.
        return "StudentStatisticsDto(orgId=" + getOrgId() + ", orgName=" + getOrgName() + ", vipVersion=" + getVipVersion() + ", totalCount=" + getTotalCount() + ", inStudying=" + getInStudying() + ", enrolledInStudyingCount=" + getEnrolledInStudyingCount() + ", pastCount=" + getPastCount() + ", inStudyingExcludeGSX=" + getInStudyingExcludeGSX() + ", pastExcludeGSX=" + getPastExcludeGSX() + ", inStudyingExclude3810=" + getInStudyingExclude3810() + ", pastExclude3810=" + getPastExclude3810() + ", inStudyingNotGSXAnd3810=" + getInStudyingNotGSXAnd3810() + ", pastNotGSXAnd3810=" + getPastNotGSXAnd3810() + ", excludeGSXTotalCount=" + getExcludeGSXTotalCount() + ", execude3810TotalCount=" + getExecude3810TotalCount() + ", execudeGSXAnd3810TotalCount=" + getExecudeGSXAnd3810TotalCount() + ")";
    }
}
