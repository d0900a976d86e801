/*
 * Holds one exported row of statistics for an organization: labels, dates, many int counters, two
 * double sums and four flags. Lombok @Data generates the accessors, and the four flags get
 * hand-written getIs/setIs accessors. buildTXStatisticDataByExportDto turns a filled instance into
 * a TXStatisticData: it copies the properties that match by name, converts the three getIs-boolean
 * flags to 0/1 and stamps the way and the update time. equals and hashCode are written out by hand
 * and compare and hash fields in the same order, so two instances that are equal always produce
 * the same hash.
 */
package com.ixtavan.tianxiao.sal.marketing.export.dto;

import com.ixtavan.tianxiao.dal.export.po.TXStatisticData;

import java.util.Date;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class ExportDto {
    /**
     * Starts as an empty string rather than null, so a row whose name is never filled still
     * compares and hashes without the null branch of objectEquals or objectHash.
     */
    private String orgShortName = "";
    /**
     * A boxed Integer with default 0. A setter can still store null here, which is why equals and
     * hashCode pass it through the null-safe objectEquals and objectHash helpers.
     */
    private Integer orgNumber = 0;
    private String areId;
    private int internalSign;
    private String orgVipLevelStr;
    /**
     * Stored as a primitive, but its accessors below box it to Boolean. Equality and hashing
     * therefore treat it as an object, unlike the other three flags.
     */
    private boolean isHasSubCompus;
    private String compusTypeDesc = ""; //分校标识
    private int subOrgNumber; //分校的机构数量
    private int accountType;
    private String accountTypeDesc = ""; //账号类型
    private int backlogTotal; //跟进记录总和
    private int backlogFinish; //已跟进跟进记录
    private int backlogExpire; //待跟进跟进记录

    private int clueTotal; //新增线索总和
    private int clueWechat; //微信新增线索
    private int clueReserve; //预约到访新增线索
    private int clueCall; //电话新增线索

    private int commentStudentSystemTotal; //点评系统学员数
    private int commentStudentNotSystemTotal; //点评非系统学员数
    private int commentConsultSystemTotal; //点评系统非学员数
    private int commentConsultNotSystemTotal; //点评非系统非学员数

    private int consultUserTotal; //咨询用户数
    private int incrementStudentTotal; //增加学员数
    private int studentTotal; //学员总数
    private int studyStudentTotal; //在读学员总数
    private boolean isWechatAuthorizer; //是否微信绑定
    private boolean isWechatMenu; //是否微信自定义菜单
    private String serviceTypeDesc = ""; //服务类型
    private int wechatFansTotal; //微信公众号关注

    private int courseTotal; //上课/排课
    private int arrangedClassTotal; //排班数
    private int lessonTotal; //课次
    private int courseSmsTotal; //上课通知发送

    private double incomeSum; //营收金额
    private int incomeTotal; //营收笔数
    private int signLessonTotal; //签单课时
    private int signStudentTotal; //签单数
    private double cashPurchaseSum; //所有签单金额总和

    private int commentByStudent; //学员评论
    private int commentByTeacher; //老师评论
    private int teacherTotal; //教师数
    private int roomTotal; //教室数

    private int activityTotal; //活动总数
    private int activityAccessTotal; //活动点击总数
    private int activityEnrollTotal; //活动报名总数
    private int drawActivityTotal; //抽奖活动数
    private int drawUserTotal; //抽奖活动参与人数
    private int drawWinnerTotal; //抽奖活动中奖总人数
    private int voteActivityTotal; //投票活动数
    private int voteAccessTotal; //投票参与人数
    private int voteTotal; //投票总数
    private int referralActivityTotal; //转介总活动数
    private int referralAccessTotal; //转介总活动浏览数
    private int brokerTotal; //经纪人数
    private int referralTotal; //转介数

    private int groupMsgTotal; //群发消息数
    private int msgReceiverTotal; //群发接收人数
    private boolean isUseHomePage; //是否使用主页
    private int uvTotal; //主页访客数
    private int pvTotal; //主页浏览数
    private int loginTotal; //登录数
    private int wechatAuthorizerOfStudentTotal; //微信绑定学员
    private int smsTotal; //短信发送条数
    private int orgCallRecordCount; //机构在线通次
    private int orgCallRecordTime; //机构在线通时

    private int callServiceCount; //通话通次
    private int callServiceDuration; //通话时长

    /**
     * Both dates are plain strings that default to empty. They are compared with objectEquals, so
     * equality depends on their exact text.
     */
    private String startDate = "";
    private String curDate = "";

    private int signTeacherTotal; //上课老师
    private int loginAccountTotal; //登录账号数
    private int loginDeviceTotal; //老板版登录设备数
    private int orgOpenTotal; //开通服务机构

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field. Passing null therefore throws
     * NullPointerException instead of storing an unset value.
     */
    public void setIsHasSubCompus(Boolean isHasSubCompus) {
        this.isHasSubCompus = isHasSubCompus;
    }

    /**
     * Boxes the primitive field, so the result is never null even though the return type allows
     * it.
     */
    public Boolean getIsHasSubCompus() {
        return isHasSubCompus;
    }

    /**
     * Under JavaBeans naming, a getIsX/setIsX pair exposes a property called isX. That is why the
     * exclusion list in buildTXStatisticDataByExportDto names "isWechatAuthorizer" with its
     * prefix.
     */
    public void setIsWechatAuthorizer(boolean isWechatAuthorizer) {
        this.isWechatAuthorizer = isWechatAuthorizer;
    }

    /**
     * A primitive boolean here lets equals compare with == and hashCode use the 79/97 scheme.
     */
    public boolean getIsWechatAuthorizer() {
        return isWechatAuthorizer;
    }

    public void setIsWechatMenu(boolean isWechatMenu) {
        this.isWechatMenu = isWechatMenu;
    }

    public boolean getIsWechatMenu() {
        return isWechatMenu;
    }

    /**
     * Like the other flag setters, this accepts only a primitive, so no null can reach the field.
     */
    public void setIsUseHomePage(boolean isUseHomePage) {
        this.isUseHomePage = isUseHomePage;
    }

    public boolean getIsUseHomePage() {
        return isUseHomePage;
    }

    /**
     * The result is a new object on each call, and exportDto must not be null. way is stored
     * unchanged, and updateTime is the moment of the call, so two calls on the same DTO give
     * objects that differ at least in updateTime.
     */
    public static TXStatisticData buildTXStatisticDataByExportDto(ExportDto exportDto, int way) {
        TXStatisticData txStatisticData = new TXStatisticData();
        // copyProperties pairs readable source properties with writable target properties of the
        // same name. The three flags are excluded and set just below as ints, because
        // TXStatisticData takes numeric values for them. isHasSubCompus is not in this list, so
        // whether it is copied depends on what TXStatisticData declares.
        BeanUtils.copyProperties(exportDto, txStatisticData, new String[]{"isWechatAuthorizer", "isWechatMenu", "isUseHomePage"});
        // The flag becomes 1 when true and 0 when false. For example, a DTO with
        // isWechatAuthorizer true produces isWechatAuthorizer = 1 on the statistic record.
        txStatisticData.setIsWechatAuthorizer(exportDto.getIsWechatAuthorizer() ? 1 : 0);
        txStatisticData.setIsWechatMenu(exportDto.getIsWechatMenu() ? 1 : 0);
        txStatisticData.setIsUseHomePage(exportDto.getIsUseHomePage() ? 1 : 0);
        // One Date is created and used only for updateTime. It reflects the call time, not
        // startDate or curDate.
        Date updateTime = new Date();
        txStatisticData.setWay(way);
        txStatisticData.setUpdateTime(updateTime);
        return txStatisticData;
    }

    /**
     * Null-safe comparison: two nulls are equal, a null and a non-null value are not, and
     * otherwise the left value's equals decides.
     */
    private static boolean objectEquals(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }

    @Override
    public boolean equals(Object o) {
        // An identity check gives a quick true and also makes an instance equal to itself even if
        // some double field holds NaN.
        if (o == this) {
            return true;
        }
        if (!(o instanceof ExportDto)) {
            return false;
        }
        ExportDto other = (ExportDto) o;
        // Asking the other object whether it accepts this one keeps equals symmetric with
        // subclasses. A subclass that overrides canEqual to require its own type will reject a
        // plain ExportDto from either side.
        if (!other.canEqual(this)) {
            return false;
        }
        // The chain stops at the first field that differs. Doubles use Double.compare, so NaN
        // equals NaN and 0.0 differs from -0.0; this matches doubleHash, which hashes the same bit
        // patterns.
        return objectEquals(getOrgShortName(), other.getOrgShortName())
                && objectEquals(getOrgNumber(), other.getOrgNumber())
                && objectEquals(getAreId(), other.getAreId())
                && getInternalSign() == other.getInternalSign()
                && objectEquals(getOrgVipLevelStr(), other.getOrgVipLevelStr())
                && objectEquals(getIsHasSubCompus(), other.getIsHasSubCompus())
                && objectEquals(getCompusTypeDesc(), other.getCompusTypeDesc())
                && getSubOrgNumber() == other.getSubOrgNumber()
                && getAccountType() == other.getAccountType()
                && objectEquals(getAccountTypeDesc(), other.getAccountTypeDesc())
                && getBacklogTotal() == other.getBacklogTotal()
                && getBacklogFinish() == other.getBacklogFinish()
                && getBacklogExpire() == other.getBacklogExpire()
                && getClueTotal() == other.getClueTotal()
                && getClueWechat() == other.getClueWechat()
                && getClueReserve() == other.getClueReserve()
                && getClueCall() == other.getClueCall()
                && getCommentStudentSystemTotal() == other.getCommentStudentSystemTotal()
                && getCommentStudentNotSystemTotal() == other.getCommentStudentNotSystemTotal()
                && getCommentConsultSystemTotal() == other.getCommentConsultSystemTotal()
                && getCommentConsultNotSystemTotal() == other.getCommentConsultNotSystemTotal()
                && getConsultUserTotal() == other.getConsultUserTotal()
                && getIncrementStudentTotal() == other.getIncrementStudentTotal()
                && getStudentTotal() == other.getStudentTotal()
                && getStudyStudentTotal() == other.getStudyStudentTotal()
                && getIsWechatAuthorizer() == other.getIsWechatAuthorizer()
                && getIsWechatMenu() == other.getIsWechatMenu()
                && objectEquals(getServiceTypeDesc(), other.getServiceTypeDesc())
                && getWechatFansTotal() == other.getWechatFansTotal()
                && getCourseTotal() == other.getCourseTotal()
                && getArrangedClassTotal() == other.getArrangedClassTotal()
                && getLessonTotal() == other.getLessonTotal()
                && getCourseSmsTotal() == other.getCourseSmsTotal()
                && Double.compare(getIncomeSum(), other.getIncomeSum()) == 0
                && getIncomeTotal() == other.getIncomeTotal()
                && getSignLessonTotal() == other.getSignLessonTotal()
                && getSignStudentTotal() == other.getSignStudentTotal()
                && Double.compare(getCashPurchaseSum(), other.getCashPurchaseSum()) == 0
                && getCommentByStudent() == other.getCommentByStudent()
                && getCommentByTeacher() == other.getCommentByTeacher()
                && getTeacherTotal() == other.getTeacherTotal()
                && getRoomTotal() == other.getRoomTotal()
                && getActivityTotal() == other.getActivityTotal()
                && getActivityAccessTotal() == other.getActivityAccessTotal()
                && getActivityEnrollTotal() == other.getActivityEnrollTotal()
                && getDrawActivityTotal() == other.getDrawActivityTotal()
                && getDrawUserTotal() == other.getDrawUserTotal()
                && getDrawWinnerTotal() == other.getDrawWinnerTotal()
                && getVoteActivityTotal() == other.getVoteActivityTotal()
                && getVoteAccessTotal() == other.getVoteAccessTotal()
                && getVoteTotal() == other.getVoteTotal()
                && getReferralActivityTotal() == other.getReferralActivityTotal()
                && getReferralAccessTotal() == other.getReferralAccessTotal()
                && getBrokerTotal() == other.getBrokerTotal()
                && getReferralTotal() == other.getReferralTotal()
                && getGroupMsgTotal() == other.getGroupMsgTotal()
                && getMsgReceiverTotal() == other.getMsgReceiverTotal()
                && getIsUseHomePage() == other.getIsUseHomePage()
                && getUvTotal() == other.getUvTotal()
                && getPvTotal() == other.getPvTotal()
                && getLoginTotal() == other.getLoginTotal()
                && getWechatAuthorizerOfStudentTotal() == other.getWechatAuthorizerOfStudentTotal()
                && getSmsTotal() == other.getSmsTotal()
                && getOrgCallRecordCount() == other.getOrgCallRecordCount()
                && getOrgCallRecordTime() == other.getOrgCallRecordTime()
                && getCallServiceCount() == other.getCallServiceCount()
                && getCallServiceDuration() == other.getCallServiceDuration()
                && objectEquals(getStartDate(), other.getStartDate())
                && objectEquals(getCurDate(), other.getCurDate())
                && getSignTeacherTotal() == other.getSignTeacherTotal()
                && getLoginAccountTotal() == other.getLoginAccountTotal()
                && getLoginDeviceTotal() == other.getLoginDeviceTotal()
                && getOrgOpenTotal() == other.getOrgOpenTotal();
    }

    /**
     * Overridable hook used by equals. A subclass that adds fields should override it along with
     * equals and hashCode.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ExportDto;
    }

    /**
     * Null maps to the fixed value 43, so a missing label still adds a constant to the hash
     * instead of throwing.
     */
    private static int objectHash(Object value) {
        return value == null ? 43 : value.hashCode();
    }

    /**
     * Folds the 64 bits of the double into an int by XORing the high half into the low half. For
     * 1.0 the bits are 0x3FF0000000000000, so the high half 0x3FF00000 XORs with a low half of 0
     * and yields 1072693248.
     */
    private static int doubleHash(double value) {
        long bits = Double.doubleToLongBits(value);
        return (int) (bits >>> 32 ^ bits);
    }

    @Override
    public int hashCode() {
        // Each field's hash is added to 59 times the running result, starting from 1. Overflow
        // simply wraps around, which is acceptable for a hash. For example, after orgShortName
        // contributes h, orgNumber's default 0 makes the result (59 + h) * 59 + 0.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + objectHash(getOrgShortName());
        result = result * PRIME + objectHash(getOrgNumber());
        result = result * PRIME + objectHash(getAreId());
        // Int fields are added directly as their own values, so swapping the values of two int
        // fields generally changes the hash because of the multiplier.
        result = result * PRIME + getInternalSign();
        result = result * PRIME + objectHash(getOrgVipLevelStr());
        // the boxed getter is hashed as an object, not with the primitive boolean scheme
        result = result * PRIME + objectHash(getIsHasSubCompus());
        result = result * PRIME + objectHash(getCompusTypeDesc());
        result = result * PRIME + getSubOrgNumber();
        result = result * PRIME + getAccountType();
        result = result * PRIME + objectHash(getAccountTypeDesc());
        result = result * PRIME + getBacklogTotal();
        result = result * PRIME + getBacklogFinish();
        result = result * PRIME + getBacklogExpire();
        result = result * PRIME + getClueTotal();
        result = result * PRIME + getClueWechat();
        result = result * PRIME + getClueReserve();
        result = result * PRIME + getClueCall();
        result = result * PRIME + getCommentStudentSystemTotal();
        result = result * PRIME + getCommentStudentNotSystemTotal();
        result = result * PRIME + getCommentConsultSystemTotal();
        result = result * PRIME + getCommentConsultNotSystemTotal();
        result = result * PRIME + getConsultUserTotal();
        result = result * PRIME + getIncrementStudentTotal();
        result = result * PRIME + getStudentTotal();
        result = result * PRIME + getStudyStudentTotal();
        // A primitive boolean adds 79 when true and 97 when false. For example, a result r becomes
        // r * 59 + 79 if the flag is set.
        result = result * PRIME + (getIsWechatAuthorizer() ? 79 : 97);
        result = result * PRIME + (getIsWechatMenu() ? 79 : 97);
        result = result * PRIME + objectHash(getServiceTypeDesc());
        result = result * PRIME + getWechatFansTotal();
        result = result * PRIME + getCourseTotal();
        result = result * PRIME + getArrangedClassTotal();
        result = result * PRIME + getLessonTotal();
        result = result * PRIME + getCourseSmsTotal();
        // Uses the bit-folding helper so the hash agrees with the Double.compare test in equals.
        result = result * PRIME + doubleHash(getIncomeSum());
        result = result * PRIME + getIncomeTotal();
        result = result * PRIME + getSignLessonTotal();
        result = result * PRIME + getSignStudentTotal();
        result = result * PRIME + doubleHash(getCashPurchaseSum());
        result = result * PRIME + getCommentByStudent();
        result = result * PRIME + getCommentByTeacher();
        result = result * PRIME + getTeacherTotal();
        result = result * PRIME + getRoomTotal();
        result = result * PRIME + getActivityTotal();
        result = result * PRIME + getActivityAccessTotal();
        result = result * PRIME + getActivityEnrollTotal();
        result = result * PRIME + getDrawActivityTotal();
        result = result * PRIME + getDrawUserTotal();
        result = result * PRIME + getDrawWinnerTotal();
        result = result * PRIME + getVoteActivityTotal();
        result = result * PRIME + getVoteAccessTotal();
        result = result * PRIME + getVoteTotal();
        result = result * PRIME + getReferralActivityTotal();
        result = result * PRIME + getReferralAccessTotal();
        result = result * PRIME + getBrokerTotal();
        result = result * PRIME + getReferralTotal();
        result = result * PRIME + getGroupMsgTotal();
        result = result * PRIME + getMsgReceiverTotal();
        result = result * PRIME + (getIsUseHomePage() ? 79 : 97);
        result = result * PRIME + getUvTotal();
        result = result * PRIME + getPvTotal();
        result = result * PRIME + getLoginTotal();
        result = result * PRIME + getWechatAuthorizerOfStudentTotal();
        result = result * PRIME + getSmsTotal();
        result = result * PRIME + getOrgCallRecordCount();
        result = result * PRIME + getOrgCallRecordTime();
        result = result * PRIME + getCallServiceCount();
        result = result * PRIME + getCallServiceDuration();
        // The two date strings go through objectHash because a setter may have replaced their
        // empty-string defaults with null.
        result = result * PRIME + objectHash(getStartDate());
        result = result * PRIME + objectHash(getCurDate());
        result = result * PRIME + getSignTeacherTotal();
        result = result * PRIME + getLoginAccountTotal();
        result = result * PRIME + getLoginDeviceTotal();
        // The last field folded in must match the last one compared in equals. A field added to
        // the class has to be added to both methods in the same position, or equal objects could
        // hash differently.
        result = result * PRIME + getOrgOpenTotal();
        return result;
    }
}
