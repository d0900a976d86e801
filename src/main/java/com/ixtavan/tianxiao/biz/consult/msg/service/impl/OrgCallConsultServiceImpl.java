/*
 * Turns telephone call records into consult card messages. consume resolves the receiving
 * organization from the called extension, upserts the caller as a consulter to act as sender,
 * builds the card, and sends it through the inherited consultMessageService with an optional
 * cascade id. transfer parses a JSON body into the call record that consume expects. Receiver
 * lookup tries 400 and transfer-number mappings first and then the organization's extension.
 * studentToConsult, userToConsult and buildComment copy profile data or write call comments for a
 * consulter.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service.impl;

import com.ixtavan.tianxiao.biz.consult.msg.service.AbstractConsultService;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.dal.callservice.constant.OrgCallStatus;
import com.ixtavan.tianxiao.dal.callservice.dao.TX400PhoneDao;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.callservice.po.TX400Phone;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.dto.content.CardMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.push.utils.ActionUtil;
import com.ixtavan.tianxiao.dal.push.utils.CardContentFactory;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.constant.ConsultUserStatus;
import com.ixtavan.tianxiao.dal.roster.constant.DownLoadStatus;
import com.ixtavan.tianxiao.dal.roster.constant.MobileStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.user.dao.StudentDao;
import com.ixtavan.tianxiao.dal.user.po.Student;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.common.constant.DBOperation;
import com.ixtavan.tianxiao.sal.common.dto.DBResultDto;
import com.ixtavan.tianxiao.sal.push.dto.MsgUser;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.gson.Gson;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("orgCallConsultService")
public class OrgCallConsultServiceImpl extends AbstractConsultService<OrgPushCallInfo> {

    private static final Logger log = LoggerFactory.getLogger(OrgCallConsultServiceImpl.class);

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    @Autowired
    private StudentDao studentDao;

    @Autowired
    private OrgStorageDao storageDao;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Autowired
    private TxStudentCommentDao txStudentCommentDao;

    @Autowired
    private TX400PhoneDao tx400PhoneDao;

    @Autowired
    private TXCascadeCredentialDao credentialDao;

    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;

    @Autowired
    private FansDao fansDao;
	
	@Autowired
	private ConsulterAPIService consulterAPIService;
	
	@Autowired
	private TXStudentCommentAPIService txStudentCommentAPIService;

    /**
     * Upserts a consulter by organization and caller mobile, with the default name "访客" (visitor)
     * and source TELEPHONE. Then it records a 400-call comment, flagged as new when the upsert was
     * an insert, and converts the stored consulter into the sender.
     */
    private MsgUser builderSender(Long orgId, OrgPushCallInfo info) {

        TxConsultUser consultUser = new TxConsultUser();
		consultUser.setOrgId(orgId);
		consultUser.setMobile(info.getCustomerNumber());
		consultUser.setName("访客");
		consultUser.setConsultSource(MessageSource.TELEPHONE.getValue());
		consultUser.setIsConsulter(null);

		DBResultDto<TxConsultUser> dto = consulterAPIService.saveOrUpdateByMobile(consultUser);

		TxConsultUser result = dto.getData();
		// The insert check decides whether the comment is written for a newly added customer or an
		// existing one.
		txStudentCommentAPIService.saveByOrgCall400(result, info, dto.getOperation() == DBOperation.INSERT);

        return ConsulterDto.convertToDto(result);
    }

    /**
     * Copies an organization student's profile into a consulter. It marks the consulter as already
     * consulted, not deleted and not manual, and adds the platform user number only when a user is
     * given.
     */
    private void studentToConsult(TxConsultUser consultUser, OrgStudent student, User studentUser) {
        if (studentUser != null) {
            consultUser.setUserNumber(studentUser.getNumber());
        }
        consultUser.setAddress(student.getAddress());
        consultUser.setConsultStatus(ConsultUserStatus.HAS.getValue());
        consultUser.setCreateTime(new Date());
        consultUser.setDegreeClass(student.getDegreeClass());
        consultUser.setDelStatus(DeleteStatus.NORMAL.getValue());
        consultUser.setFatherOccupation(student.getFatherOccupation());
        consultUser.setMail(student.getMail());
        consultUser.setManually(0);
        consultUser.setMatherOccupation(student.getMatherOccupation());
        consultUser.setName(student.getName());
        consultUser.setNextRemindTime(student.getNextRemindTime());
        consultUser.setNickName(student.getNickName());
        consultUser.setParentMobile(student.getParentMobile());
        consultUser.setParentName(student.getParentName());
        consultUser.setQq(student.getQq());
        consultUser.setSchool(student.getSchool());
        consultUser.setStudentId(student.getId());
        consultUser.setUserId(student.getUserId());
        consultUser.setWeixinOpenId(student.getWeixin());
        // A blank open id or the value "0" is treated as having no WeChat account, so no fans
        // lookup is done.
        if (StringUtils.isNotBlank(student.getWeixin()) && !student.getWeixin().equals("0")) {
            Fans fans = fansDao.getByOpenId(student.getWeixin());
            if (fans != null) {
                consultUser.setWeixinAppId(fans.getAuthorizerAppId());
            }
        }
    }

    /**
     * Fills in the name, user id and user number from the platform user with this mobile; when no
     * user matches, the consulter is left unchanged.
     */
    private void userToConsult(TxConsultUser consultUser, String mobile) {
        User studentUser = this.userDao.getByMobile(mobile, new String[] { "id", "number", "mobile" });
        if (studentUser != null) {
            Student student = this.studentDao.getByUserId(studentUser.getId(), new String[] { "userId", "realName", "nickName" });
            consultUser.setName(getNameFromStudent(student));
            consultUser.setUserId(studentUser.getId());
            consultUser.setUserNumber(studentUser.getNumber());
        }
    }

    /**
     * Returns the 400-mapped receiver when there is one. Otherwise it uses the organization whose
     * extension equals the value, or null when neither matches.
     */
    private MsgUser buildOrgMsgUser(String extension) {
        MsgUser u400 = own400(extension);
        if (u400 != null) {
            return u400;
        }
        OrgInfo org = orgInfoDao.getByExtension(extension, new String[] { "orgId", "name", "shortName", "extension" });
        if (org == null) {
            log.warn("can not get org info by extension:{}", extension);
            return null;
        }
        OrgAccount account = orgAccountDao.getAccountById(org.getOrgId(), new String[] { "number" });
        return buildReceiver(org, account.getNumber().longValue());
    }

    private MsgUser own400(String extension) {
        // Only values longer than six characters count as phone numbers. "4001234567" is looked up
        // as a 400 number and "01012345678" as a transfer number. A short value such as "8001", or
        // any miss, returns null, so the caller falls back to the extension lookup.
        if (StringUtils.isNotBlank(extension) && extension.length() > 6) {
            TX400Phone tx400Phone = null;
            if (extension.startsWith("400")) {
                tx400Phone = tx400PhoneDao.getBy400Phone(extension);
            } else {
                tx400Phone = tx400PhoneDao.getByTransPhone(extension);
            }
            if (tx400Phone == null) {
                log.warn("can not get TX400Phone info by extension:{}", extension);
                return null;
            }
            OrgAccount account = orgAccountDao.getAccountById(tx400Phone.getOrgId(), new String[] {});
            OrgInfo org = orgInfoDao.getOrgInfo(tx400Phone.getOrgId(), new String[] {});
            return buildReceiver(org, account.getNumber().longValue());
        }
        return null;
    }

    /**
     * Builds a TELEPHONE card message timestamped with the call's start time. A connected call
     * shows "已接听" (answered) with the recording URL, duration, storage id and call id. Any other
     * status shows "未接听" (not answered) with an empty URL, zero length and null ids.
     */
    @Override
    protected ConsultMessage buildPushMessageContent(OrgPushCallInfo callInfo, Long userId) {
        log.info("[OrgPushCallInfo] callInfo=" + callInfo);
        ConsultMessage msg = new ConsultMessage();
        msg.setConsultType(MessageSource.TELEPHONE.getValue());
        msg.setCreateTime(callInfo.getStartTime());

        String url = "";
        int len = 0;
        CardMsgContent content = null;
        if (callInfo.getStatus().equals(OrgCallStatus.CONNECTED.getCode())) {
        	// A storage id that is null, zero or negative leaves the URL empty while the duration
        	// is still shown, for example on an answered call with no stored recording.
        	if(callInfo.getStorageId() != null && callInfo.getStorageId() > 0){
        		OrgStorage orgStorage = storageDao.getById(callInfo.getStorageId());
        		url = StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType());
        	}
            len = callInfo.getDuringTime();
            content = CardContentFactory.createTelephoneCard("已接听", url, len, callInfo.getStorageId(), callInfo.getId());
        } else {
            content = CardContentFactory.createTelephoneCard("未接听", "", 0, null, null);
        }
        // The card action targets the sender's user id and the caller's number.
        content.setAction(ActionUtil.getTelephoneAction(userId, callInfo.getCustomerNumber()));

        Gson gson = new Gson();
        msg.setContent(gson.toJson(content));
        msg.setMsgType(MsgType.CARD.getValue());
        msg.setTip(PushTipFactory.get400PhoneTip());
        msg.setPushTitle("400电话");
        return msg;
    }

    @Override
    public MessageSource getConsultType() {
        return MessageSource.TELEPHONE;
    }

    /**
     * Rejects a null call info with IllegalArgumentException. A blank extension returns true, so
     * the call counts as handled without sending anything. An unresolved receiver returns false.
     */
    @Override
    public boolean consume(OrgPushCallInfo callInfo) {

        if (callInfo == null) {
            throw new IllegalArgumentException(" call info is illegal");
        }

        if (StringUtils.isBlank(callInfo.getExtention())) {
            log.warn("No Extention.callInfo={}", callInfo);
            return true;
        }
        MsgUser receiver = buildOrgMsgUser(callInfo.getExtention());
        if (receiver == null) {
            return false;
        }
        // The receiver's user id is passed as the organization id for the consulter upsert.
        MsgUser sender = builderSender(receiver.getUserId(), callInfo);
        if (sender == null || receiver == null) {
            log.warn("sender :{} or receiver:{} is null,skip org 400 call msg:{},skip", sender, receiver, callInfo);
            return false;
        }
        // The sender's user id feeds the card action, so the sender must be built before the
        // content.
        ConsultMessage msgContent = buildPushMessageContent(callInfo, sender.getUserId());
        log.info("consume org call msg sender:{},receiver:{},msgContent:{}", sender.getName(), receiver, msgContent);

        // If the connected number has a credential, the id of the cascade account matching it and
        // the receiver id is used, or null if there is none. Otherwise a matching organization
        // account gives 0, and no match leaves null.
        Integer cascadeId = null;
        TXCascadeCredential credential = credentialDao.getByMobile(callInfo.getConnectedNumber());
        if (credential != null) {
            TXCascadeAccount cascadeAccount = cascadeAccountDao.getByCredentialIdAndOrgId(receiver.getUserId().intValue(), credential.getId());
            if (cascadeAccount != null) {
                cascadeId = cascadeAccount.getId();
            }
        } else {
            OrgAccount orgAccount = orgAccountDao.getAccountByMobile(callInfo.getConnectedNumber());
            if (orgAccount != null) {
                cascadeId = 0;
            }
        }
        boolean result = consultMessageService.sendConsultMessage(sender, receiver, msgContent, cascadeId);
        log.info("push org 400 call msg:{},sender:{},receiver:{},result:{}", msgContent, sender, receiver, result);
        return result;
    }

    /**
     * A blank body or JSON that fails to parse returns null instead of throwing, and consume
     * rejects a null call info.
     */
    @Override
    public OrgPushCallInfo transfer(String messageBody) {
        if (StringUtils.isBlank(messageBody)) {
            return null;
        }
        try {
            return JacksonUtil.str2Obj(messageBody, OrgPushCallInfo.class);
        } catch (Exception e) {
            log.error("pasrse message body:{} catch error:{},skip this message", messageBody, e);
            return null;
        }
    }

    /**
     * Saves a system-added 400-call comment for the consulter, copying the call status, the origin
     * and the consulter's ids. Content is "系统添加了客户: <name or 访客>" (system added customer) for a
     * new consulter and empty for an existing one.
     */
    private void buildComment(TxConsultUser consultUser, OrgPushCallInfo callInfo, boolean isAdd) {
    	
    	log.info("buildComment--------consultUser={},callInfo={}",consultUser.toString(),callInfo);
    	
        TxStudentComment comment = new TxStudentComment();
        // For a connected call, a positive storage id is stored as the sound id with download
        // finished. Otherwise the call id is stored with download unfinished. A call that did not
        // connect gets neither a sound id nor a duration.
        if (callInfo.getStatus().intValue() == OrgCallStatus.CONNECTED.getCode()) {
        	if(null != callInfo.getStorageId() && callInfo.getStorageId() > 0){
        		comment.setSoundId(callInfo.getStorageId());
        		comment.setDownStatus(DownLoadStatus.FINISH.getCode());
        	}else{
        		comment.setSoundId(callInfo.getId());
        		comment.setDownStatus(DownLoadStatus.UNFINISH.getCode());
        	}
            comment.setSeconds(callInfo.getDuringTime());
        }
        comment.setCallStatus(callInfo.getStatus());
        comment.setIsMobile(MobileStatus.IS_400_CALL.getCode());
        comment.setIsSystem(AddType.SYSTEM.getCode());
        comment.setConsultUserId(consultUser.getId());
        comment.setUserId(consultUser.getUserId());
        comment.setOrgId(consultUser.getOrgId());
        comment.setOrigin(this.getConsultType().getValue());
        if (isAdd) {
            comment.setContent("系统添加了客户: "
                    + (StringUtils.isNotBlank(consultUser.getName()) ? consultUser.getName() : "访客") + "\n");
        } else {
            comment.setContent("");
        }
        this.txStudentCommentDao.save(comment, false);
    }
}
