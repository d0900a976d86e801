package com.ixtavan.tianxiao.sal.wechat.dto.menu;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 自定义菜单创建状态，可以判定是否能创建，如果不能，具体原因是什么，都以boolean的方式给出 如果不能创建，则不能给用户
 *
 */
public class MenuBuildResult {
    /**
     * All flags start false, so a fresh result reads as not valid, with nothing bound or present.
     */
    private boolean isValid;// 是否验证通过（非以下4种，都视为不通过）
    private boolean hasBind;// 是否绑定，如果没有绑定，则自定义菜单会全部收到
    private boolean hasBrief;// 是否有简称，没有简称为非认证公众号
    private boolean hasPhoto;// 是否有头像
    private boolean hasBranches;// 是否有分支，没有可能为【订阅号-普通服务号】
    private boolean hasMenu;// 是否存在已经创建的自定义菜单
    private boolean hasMenuBackup;// 是否存在备份的自定义菜单
    private boolean hasVerified;// 是否验证拉取过

    @Override
    public String toString() {

        // Reflection reads every field, so a new flag shows up here without further edits.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Hash and equality both compare all fields by reflection, so a field added later joins
        // both at once and they stay consistent.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * @return the isValid
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * @return the hasBind
     */
    public boolean isHasBind() {
        return hasBind;
    }

    /**
     * @return the hasBrief
     */
    public boolean isHasBrief() {
        return hasBrief;
    }

    /**
     * @return the hasPhoto
     */
    public boolean isHasPhoto() {
        return hasPhoto;
    }

    /**
     * @return the hasBranches
     */
    public boolean isHasBranches() {
        return hasBranches;
    }

    /**
     * @return the hasMenu
     */
    public boolean isHasMenu() {
        return hasMenu;
    }

    /**
     * @return the hasMenuBackup
     */
    public boolean isHasMenuBackup() {
        return hasMenuBackup;
    }

    /**
     * @return the hasVerified
     */
    public boolean isHasVerified() {
        return hasVerified;
    }

    /**
     * @param isValid
     *            the isValid to set
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * @param hasBind
     *            the hasBind to set
     */
    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    /**
     * @param hasBrief
     *            the hasBrief to set
     */
    public void setHasBrief(boolean hasBrief) {
        this.hasBrief = hasBrief;
    }

    /**
     * @param hasPhoto
     *            the hasPhoto to set
     */
    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    /**
     * @param hasBranches
     *            the hasBranches to set
     */
    public void setHasBranches(boolean hasBranches) {
        this.hasBranches = hasBranches;
    }

    /**
     * @param hasMenu
     *            the hasMenu to set
     */
    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    /**
     * @param hasMenuBackup
     *            the hasMenuBackup to set
     */
    public void setHasMenuBackup(boolean hasMenuBackup) {
        this.hasMenuBackup = hasMenuBackup;
    }

    /**
     * @param hasVerified
     *            the hasVerified to set
     */
    public void setHasVerified(boolean hasVerified) {
        this.hasVerified = hasVerified;
    }
}
