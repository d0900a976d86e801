/*
 * Model that holds the settings for one verification-code send: the target, the channel (SMS or
 * email), the business template and the validity in minutes. The nested enums supply the channel
 * choices, the SMS and email purpose codes, and the message templates. Fields are set and read
 * through plain accessors, with no validation.
 */
package com.ixtavan.tianxiao.sal.wx.model;

/**
 * 产生、发送、校验验证码的模型
 */
public class ValidateCodeSend {

    public enum SendTypeEnum {
        SMS,            //发送短信
        EMAIL;          //发送邮件
    }

    /**
     * The codes fall in two groups, 101–103 and 201–203, so they do not match ordinal(); use
     * getIndex() wherever the numeric code is needed.
     */
    public enum SendSMSTypeEnum {
        REGISTER(101),                 //注册发验证码
        FIND_PASSWORD(102),            //找回密码发验证码
        VALIDATA_OLD_PHONE(103),       //验证原手机发验证码
        MODIFY_EMAIL(201),             //修改邮箱发验证码
        MODIFY_PHONE(202),             //修改手机发验证码
        ADD_BANK_CARD(203);            //添加银行卡发验证码

        private int index;

        private SendSMSTypeEnum(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The indices run 0–4 in declaration order, so they currently equal ordinal(); getIndex()
     * still keeps the code independent of reordering.
     */
    public enum SendEmailTypeEnum {
        TYPE_NEWEMAIL(0),      //帐号验证（激活邮箱）
        TYPE_GETPWD(1),         // 找回密码
        TYPE_AUTH(2),           // 执行操作(原邮邮箱验证)
        TYPE_OLDEMAIL(3),       // 验证旧邮箱
        TYPE_MODIFYMOBILE(4);   // 修改手机号

        private int index;

        private SendEmailTypeEnum(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The templates contain %s slots and, in most cases, a literal ${checkCode} token; nothing in
     * this class fills either of them. SmsRandomPassword has three %s slots and no ${checkCode}.
     * Default is the only constant that has an email subject.
     */
    public enum BizTypeEnum {
        Other("自定义内容模板"),
        SmsBindRegister("您正在申请注册%s,验证码是${checkCode}"),
        SmsFindPassword("您发送了在%s手机找回密码的请求，验证码是${checkCode}"),
        SmsModifyMobile("您发送了在%s修改手机的请求，验证码是${checkCode}"),
        SmsRandomPassword("机构 [%s] 给您报名并注册了账号。账号是 [%s] ,密码是 [%s] ,请妥善保存密码,并尽快登录机构网站修改密码"),
        Default("验证码是${checkCode}","邮箱验证");



        private String content; // 短信模板内容
        private String subject; // 邮件主题

        /**
         * No constant uses this constructor; it would leave both content and subject null.
         */
        BizTypeEnum() {
        }

        /**
         * subject stays null, so getSubject() returns null for every constant built this way.
         */
        BizTypeEnum(String content) {
            this.content = content;
            this.subject = null;
        }

        BizTypeEnum(String content, String subject) {
            this.content = content;
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public String getSubject() {
            return subject;
        }
    }

    private String sendIdentity;    //被发送目标（手机或者邮箱）
    private SendTypeEnum sendType;  //发送验证码的方式（短信或者邮件）
    /**
     * Its template is taken from the enum constant's content; contentTemplate is held separately.
     */
    private BizTypeEnum bizType;    //发送验证码的类型（找回/修改密码，修改邮箱或手机号等）
    private String contentTemplate; //验证码内容模板
    private String otherBizName;    //自定义内容时的业务名称
    /**
     * Being a primitive int, it is 0 until set.
     */
    private int effectMinute;       //验证码有效期

    public String getSendIdentity() {
        return sendIdentity;
    }

    public void setSendIdentity(String sendIdentity) {
        this.sendIdentity = sendIdentity;
    }

    public SendTypeEnum getSendType() {
        return sendType;
    }

    public void setSendType(SendTypeEnum sendType) {
        this.sendType = sendType;
    }

    public BizTypeEnum getBizType() {
        return bizType;
    }

    public void setBizType(BizTypeEnum bizType) {
        this.bizType = bizType;
    }

    public String getContentTemplate() {
        return contentTemplate;
    }

    public void setContentTemplate(String contentTemplate) {
        this.contentTemplate = contentTemplate;
    }

    public int getEffectMinute() {
        return effectMinute;
    }

    public void setEffectMinute(int effectMinute) {
        this.effectMinute = effectMinute;
    }

    public String getOtherBizName() {
        return otherBizName;
    }

    public void setOtherBizName(String otherBizName) {
        this.otherBizName = otherBizName;
    }

    public static void main(String[] args) {

    }
}
