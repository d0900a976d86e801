/*
 * Records, edits, deletes and lists follow-up comments on an organisation's students and consult
 * users, and can push a follow-up card to chosen colleagues when a comment is added or edited.
 * Every read and write is scoped by orgId. The listing paths (searchComments, buildCommentDto,
 * getCommentByCommentId) share one pipeline: collect call-record and storage ids, resolve pending
 * call recordings to storage ids, batch-load storages and creator names, then let commentPo2Dto
 * fill each DTO and persist any recording it finds finished. Three sync jobs page through new
 * students, course purchases and signup purchases from a per-type timestamp cursor and hand each
 * row to TXStudentCommentAPIService, which writes the system comments.
 */
package com.ixtavan.tianxiao.sal.student.impl;

import com.ixtavan.tianxiao.constant.AvatarConstants;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.constants.CourseType;
import com.ixtavan.tianxiao.constants.PayStatus;
import com.ixtavan.tianxiao.dal.callservice.dao.CallServiceInfoDao;
import com.ixtavan.tianxiao.dal.callservice.dao.OrgPushCallInfoDao;
import com.ixtavan.tianxiao.dal.callservice.po.CallServiceInfo;
import com.ixtavan.tianxiao.dal.callservice.po.OrgPushCallInfo;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.CoursePurchaseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.CoursePurchase;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.push.constant.CardType;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgType;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dto.content.AudioMsgContent;
import com.ixtavan.tianxiao.dal.push.dto.content.CardMsgContent;
import com.ixtavan.tianxiao.dal.push.dto.content.ImageMsgContent;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.dal.roster.CommentSearchDto;
import com.ixtavan.tianxiao.dal.roster.constant.AddType;
import com.ixtavan.tianxiao.dal.roster.constant.DownLoadStatus;
import com.ixtavan.tianxiao.dal.roster.constant.MobileStatus;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxStudentCommentDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.roster.po.TxStudentComment;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseDao;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupInfoDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupInfo;
import com.ixtavan.tianxiao.dal.sync.constant.MsgSyncType;
import com.ixtavan.tianxiao.dal.sync.dao.TxMsgSyncTimestampDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMsgSyncTimestamp;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.common.api.AccountApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherApiService;
import com.ixtavan.tianxiao.sal.common.api.TXStudentCommentAPIService;
import com.ixtavan.tianxiao.sal.organization.constant.DeviceType;
import com.ixtavan.tianxiao.sal.organization.constant.TXPermissionConst;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxAccountPermissionService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.push.service.ConsultMessageService;
import com.ixtavan.tianxiao.sal.push.utils.PushTipFactory;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.api.TxCustomRecordService;
import com.ixtavan.tianxiao.sal.student.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.student.dto.CreatorDto;
import com.ixtavan.tianxiao.sal.student.dto.TxCustomRecordHistoryDto;
import com.ixtavan.tianxiao.sal.student.dto.request.RosterCommentRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgCommentsListReponse;
import com.ixtavan.tianxiao.sal.student.enums.StudentErrorCode;
import com.ixtavan.tianxiao.sal.student.util.CommentUtil;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.exception.BussinessPreconditions;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OrgStudentCommentServiceImpl implements OrgStudentCommentService {

    private static final Logger log =         LoggerFactory.getLogger(OrgStudentCommentServiceImpl.class);

    /**
     * Page size for every sync run; each call processes at most this many rows, so a backlog of
     * 250 new students needs three calls to drain.
     */
    private static int MAX_SYNC_NUM = 100;

    /**
     * Same DAO type as orgStudentDao below; the methods use the two fields interchangeably, so
     * either can serve a student lookup.
     */
    @Autowired
    private OrgStudentDao orgStudentsDao;

    @Autowired
    private TxConsultUserDao txConsultUserDao;

    @Autowired
    private TxStudentCommentDao txStudentCommentDao;

    @Autowired
    private OrgStorageDao orgStorageDao;

    @Autowired
    private CoursePurchaseDao coursePurchaseDao;

    @Autowired
    private TxMsgSyncTimestampDao txMsgSyncTimestampDao;

    @Autowired
    private OrgSignupInfoDao orgSignupInfoDao;

    @Autowired
    private OrgSignupCourseDao orgSignupCourseDao;

    @Autowired
    private OrgCourseDao orgCourseDao;

	@Autowired
	private CallServiceInfoDao callServiceInfoDao;

	@Autowired
	private OrgPushCallInfoDao orgPushCallInfoDao;


    @Autowired
    private TXCascadeAccountDao txCascadeAccountDao;

    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;

    @Autowired
    private OrgSubAccountDao orgSubAccountDao;

    @Autowired
    private ConsultMessageService consultMessageService;

    @Autowired
    private OrgInfoDao orgInfoDao;

    @Autowired
    private OrgAccountDao orgAccountDao;

    /**
     * Decides whether mobile numbers stay visible in listed comment content, and maps a creator
     * search key to matching cascade ids.
     */
    @Autowired
    private TxCascadeCredentialService credentialService;

    /**
     * Writes the system comments produced by the sync jobs and by a consult-user merge.
     */
    @Autowired
    private TXStudentCommentAPIService txStudentCommentAPIService;

    @Autowired
    private TxAccountPermissionService permissionService;

    @Autowired
    private AccountApiService accountApiService;

    @Autowired
    private OrgInfoService orgInfoService;

    @Autowired
    private TxCustomRecordService txCustomRecordService;

    @Autowired
    private TeacherDao teacherDao;

    @Autowired
    private OrgStudentApiService orgStudentApiService;

    @Autowired
    private OrgStudentDao orgStudentDao;

    @Autowired
    private OrgTeacherApiService orgTeacherApiService;

    /**
     * REQUIRES_NEW runs this in its own transaction, committing or rolling back independently of
     * any caller's transaction, and any exception rolls it back. The flow is: validate, parse the
     * comment list from JSON, check that the target belongs to orgId, stamp its follow-up times,
     * build one comment row per parsed item (notifying colleagues per item), save them all, then
     * return one share map per saved row, so two parsed items yield two maps.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    @Override
    public List<Map<String, Object>> addStudentComment(RosterCommentRequestDto dto, Long orgId) throws Exception {

        Date now = new Date();
        // A request that fails its own validation is rejected with PARAM_ERROR before anything is
        // read or written.
        if (!dto.vaildate()) {
            log.warn("add comments error: type ,studentId or comments is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        OrgStudent student = null;

        List<CommentInfoDto> commentDtos = new ArrayList<>();
        // A parse failure is only logged: commentDtos stays the empty list, so no rows are saved
        // and the result is empty, yet the student or consult user still gets its follow-up
        // timestamps updated below.
        try {
            commentDtos = JacksonUtil.str2List(dto.getComments(), CommentInfoDto.class);
            log.info("commentDtos param:{}", commentDtos);
        } catch (Exception e) {
            log.info("json 解析失败 param:{}", e);
        }

        // Prefix for the colleague card text, giving a type label and a display name, e.g. type
        // "学员" and name "Amy" produce "学员:Amy\n" ahead of the comment content.
        String preInfoFormat = "%s:%s\n";
        String type = "";
        String name = "";

        // The type code picks the target table: org students are looked up by row id, anything
        // else is treated as a consult user.
        if (dto.getType() == StudentType.ORG_STUDENTS.getCode()) {
            // Only these columns are loaded; the orgId comparison makes a student of another
            // organisation look the same as a missing one.
            student = orgStudentsDao.getById(dto.getStudentId(),
                    new String[] {"id", "userId", "orgId", "name", "nickName", "mobile", "weixin"});
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
            // Display name falls back from name to nickName to mobile; e.g. a blank name and
            // nickName "Amy" yields "Amy".
            name = student.getName();
            name = GenericsUtils.isNullOrEmpty(name) ? student.getNickName() : name;
            name = GenericsUtils.isNullOrEmpty(name) ? student.getMobile() : name;
            type = "学员";
            // All three timestamps get the same instant, so last remind, last follow and update
            // time match exactly after a comment is added.
            student.setLastRemindTime(now);
            student.setLastFollowTime(now);
            student.setUpdateTime(now);
            orgStudentsDao.update(student);
        } else {
            // For a consult user this OrgStudent is a transient holder of the user's userId and
            // orgId, so the loop and the result map can read student fields the same way in both
            // branches; it is never saved, and its empty weixin makes openId come out as "".
            student = new OrgStudent();
            TxConsultUser user = txConsultUserDao.getById(dto.getStudentId());
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
            name = user.getName();
            name = GenericsUtils.isNullOrEmpty(name) ? user.getNickName() : name;
            name = GenericsUtils.isNullOrEmpty(name) ? user.getMobile() : name;
            type = "线索";
            student.setUserId(user.getUserId());
            student.setOrgId(user.getOrgId());
            user.setLastRemindTime(now);
            user.setLastFollowTime(now);
            user.setUpdateTime(now);
            txConsultUserDao.update(user);
        }

        // Keeps the prefix free of the word "null", which String.format would otherwise print for
        // a null name.
        if (GenericsUtils.isNullOrEmpty(name)) {
            name = "";
        }

        String preInfoStr = String.format(preInfoFormat, type, name);
        List<TxStudentComment> comments = Lists.newArrayList();
        for (CommentInfoDto ciDto : commentDtos) {
            TxStudentComment po = new TxStudentComment();

            // Only consult-user comments carry consultUserId; modComment later relies on a
            // positive consultUserId to tell the two kinds apart.
            if(dto.getType() == StudentType.CONSULT_USER.getCode()){
                po.setConsultUserId(dto.getStudentId());
            }

            // For an org student this is the student's userId, not the row id passed in the
            // request.
            po.setUserId(student.getUserId());
            po.setOrgId(orgId);
            po.setSeconds(ciDto.getSeconds());
            po.setSoundId(ciDto.getSoundId());
            po.setStorageIds(ciDto.getStorageIds());
            po.setContent(ciDto.getContent());
            // A missing commentType is written back onto the DTO as 0 before being copied, so the
            // row never stores null here.
            if (ciDto.getCommentType() == null) {
                ciDto.setCommentType(0);
            }
            po.setCommentType(ciDto.getCommentType());
            // Growth and notify-parents flags default to Flag.FALSE when absent; the result loop
            // later compares notifyParents against Flag.TRUE to decide whether share urls are
            // built.
            po.setGrowthComments(ciDto.getGrowthComments() != null ? ciDto.getGrowthComments() : Flag.FALSE.getInt());
            po.setNotifyParents(ciDto.getNotifyParents() != null ? ciDto.getNotifyParents() : Flag.FALSE.getInt());
            po.setCreatorCascadeId(dto.getCreatorCascadeId());
            // Copied onto the item DTO because sendNotifyToColleague reads the sender's cascade id
            // from the DTO, not from the request.
            ciDto.setCreatorCascadeId(dto.getCreatorCascadeId());
            // Notifications are sent before saveAll, so the card carries the prefix and content
            // but no comment id; a failure is logged and the comment is still saved.
            if (StringUtils.isNotBlank(ciDto.getNotifyColleague())) {
                try {
                    sendNotifyToColleague(preInfoStr, ciDto, orgId);
                } catch (Exception e) {
                    log.error("addStudentComment NotifyColleague error {} ", e);
                }
            }
            comments.add(po);
        }
        // The result loop below reads each row's id after this call, so it expects the saved rows
        // to carry their ids.
        txStudentCommentDao.saveAll(comments);

		// Only the account number is loaded; it becomes the first path segment of both share urls.
		OrgAccount orgAccount = orgAccountDao.getById(orgId, new String[] {"number"});
		String operatorName = null;
		// A positive creator cascade id names the operator from that credential; null or
		// non-positive falls back to the organisation's contacts field.
		if(null != dto.getCreatorCascadeId() && dto.getCreatorCascadeId().intValue() > 0){
			operatorName = txCascadeCredentialDao.getTxCascadCredentialNameByCascdeId(dto.getCreatorCascadeId());
		}else{
			operatorName =  orgInfoDao.getOrgInfo(orgId.intValue(), new String[]{"contacts"}).getContacts();
		}

		List<Map<String, Object>> result = Lists.newArrayList();
		// Base link read from the "config" properties under usercenter.link, prepended to each
		// share path.
		String USERCENTER_LINK = PropertiesReader.getValue("config", "usercenter.link");
		for(TxStudentComment txStudentComment:comments){
			Map<String, Object> inner = Maps.newHashMap();
			inner.put("commentId", txStudentComment.getId());
			// Share urls are built only when notifyParents equals Flag.TRUE, otherwise "". The
			// account number fills the first %s and the comment id the second, so number 123 and
			// id 45 give the poster path with "123" and "id=45".
			inner.put("sharePosterUrl",
					txStudentComment.getNotifyParents() == Flag.TRUE.getInt() ? USERCENTER_LINK + String
							.format("%s/stu/growthDoc/poster.do?id=%s", orgAccount.getNumber(),
									txStudentComment.getId()) : "");
			inner.put("sharePageUrl", txStudentComment.getNotifyParents() == Flag.TRUE.getInt() ? USERCENTER_LINK + String
							.format("%s/stu/growthDoc/detail.do?id=%s&checkLogin=true",
									orgAccount.getNumber(), txStudentComment.getId()) : "");

			inner.put("openId", StringUtils.defaultIfBlank(student.getWeixin(), ""));
			inner.put("content", txStudentComment.getContent());
			// Timestamp of building this response, not the comment's stored creation time.
			inner.put("operatTime", System.currentTimeMillis());
			inner.put("studentName", student.getNotEmptyName());
			inner.put("operatorName", operatorName);
			result.add(inner);
		}

        return result;
    }

    /**
     * Builds the same "type:name\n" prefix as addStudentComment, but an org student is found by
     * userId within orgId rather than by row id; modComment uses it because a saved comment holds
     * userId or consultUserId. A missing or foreign target throws the same not-exist errors as on
     * creation.
     */
    private String generateSendNotifyInfos(Long userId, Long orgId, Integer userType) {
        String preInfoFormat = "%s:%s\n";
        String type = "";
        String name = "";
        if (userType == StudentType.ORG_STUDENTS.getCode()) {
            OrgStudent student = orgStudentsDao.getStudentByUserId(orgId, userId,
                    new String[] {"userId", "orgId", "name", "nickName", "mobile"});
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
            name = student.getName();
            name = GenericsUtils.isNullOrEmpty(name) ? student.getNickName() : name;
            name = GenericsUtils.isNullOrEmpty(name) ? student.getMobile() : name;
            type = "学员";
        } else {
            TxConsultUser user = txConsultUserDao.getById(userId);
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
            name = user.getName();
            name = GenericsUtils.isNullOrEmpty(name) ? user.getNickName() : name;
            name = GenericsUtils.isNullOrEmpty(name) ? user.getMobile() : name;
            type = "线索";
        }

        String preInfoStr = String.format(preInfoFormat, type, name);
        return preInfoStr;
    }

    /**
     * Sends one follow-up card to every colleague listed in the DTO's comma-separated
     * notifyColleague ids. Id 0 stands for the organisation's main account, other ids are cascade
     * accounts; e.g. "0,12,15" sends to cascade accounts 12 and 15 and then to the main account. A
     * single ConsultMessage is reused and its receiver fields are overwritten per send.
     */
    private void sendNotifyToColleague(String preInfoStr, CommentInfoDto ciDto, Long orgId) {
        String notifyColleague = ciDto.getNotifyColleague();
        log.info("notifyColleague is : {} ", notifyColleague);
        if (GenericsUtils.isNullOrEmpty(notifyColleague)) {
            return;
        }
        // A missing creator cascade id falls back to Flag.FALSE's int, which then serves as sender
        // id, role lookup key and name lookup key.
        Integer cascadeId = ciDto.getCreatorCascadeId() != null ? ciDto.getCreatorCascadeId().intValue() : Flag.FALSE.getInt();
        // A non-numeric entry makes Long.parseLong below throw out of this method; both callers
        // catch and log it.
        List<String> colleagues = Arrays.asList(notifyColleague.split(","));
        log.info("colleagues list is : {} ", colleagues);
        Set<Long> receiveCascadeIds = new HashSet<>();
        Long selfAccount = null;
        for (String colleagueId : colleagues) {
            // Empty pieces, as "12,,15" produces, are skipped.
            if (GenericsUtils.isNullOrEmpty(colleagueId)) {
                continue;
            }
            Long receiveId = Long.parseLong(colleagueId);
            // The set removes duplicate ids, so "12,12" notifies account 12 once; any number of 0
            // entries just flags the main account once.
            if (receiveId != 0) {
                receiveCascadeIds.add(receiveId);
            } else {
                selfAccount = 0L;
            }
        }

        log.info("all receive CascadeIDs is : {}", receiveCascadeIds);
        List<TXCascadeAccount> byIds = txCascadeAccountDao.getByIds(receiveCascadeIds);
        log.info(" 所有待接收通知的同事是:{}  ", byIds);

        ConsultMessage consultMessage = new ConsultMessage();

        consultMessage.setMsgType(MsgType.CARD.getValue());

        // The sender role may be null when getMsgUserType finds no matching account.
        consultMessage.setSenderRole(getMsgUserType(orgId.intValue(), cascadeId));
        consultMessage.setSenderId(cascadeId);

        // Fills consult type and card content; must run before sending since every send reuses
        // this content.
        fillMsgInfos(preInfoStr, consultMessage, ciDto);

        // The sender's account name goes into the tip text from PushTipFactory.
        String senderName = accountApiService.getAccountName(orgId, cascadeId.longValue());
        String tip = PushTipFactory.getFollowTip(senderName);
        consultMessage.setTip(tip);
        consultMessage.setPushTitle("跟进通知");
        // Each cascade account receives the card with its own account type as receiver role and
        // its id as receiver id; a failed send is logged and the loop moves on to the next
        // colleague.
        if (GenericsUtils.notNullAndEmpty(byIds)) {
            for (TXCascadeAccount ta : byIds) {
                Integer accountType = ta.getAccountType();
                consultMessage.setReceiverRole(accountType);
                consultMessage.setReceiverId(ta.getId().intValue());
                try {
                    boolean sendStaffMsg = consultMessageService.sendStaffMsg(orgId, cascadeId, consultMessage);
                    log.info("success to send to staff :{} for message : {} and status is : {} ", cascadeId,
                            consultMessage, sendStaffMsg);
                } catch (Exception e) {
                    log.info("can not send notify to colleague whose info is : {} ", consultMessage);
                }

            }
        }

        // Main account is looked up even when no 0 entry was given, so a missing main account
        // throws here regardless.
        OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue());
        if (accountById == null) {
            throw new RuntimeException("can not send message to org master account cause by no exists : " + orgId);
        }
        // The main account is addressed with HEADER role and its account number as receiver id;
        // this send is not wrapped in a try, so its exception reaches the caller.
        if (selfAccount != null && 0 == selfAccount) {
            consultMessage.setReceiverRole(MsgUserRole.HEADER.getValue());
            consultMessage.setReceiverId(accountById.getNumber().intValue());
            consultMessageService.sendStaffMsg(orgId, cascadeId, consultMessage);
        }
    }

    /**
     * Builds the FOLLOW card JSON for a notification: text is the prefix plus the comment content,
     * with an optional audio entry and image entries built from storage rows. The result is stored
     * on the message as its content string.
     */
    private void fillMsgInfos(String preInfoStr, ConsultMessage consultMessage, CommentInfoDto ciDto) {
        consultMessage.setConsultType(MessageSource.STAFF_INFO.getValue());

        CardMsgContent cardMsgContent = new CardMsgContent();
        cardMsgContent.setTitle(CardType.FOLLOW.getDesc());
        cardMsgContent.setType(CardType.FOLLOW.getValue());
        cardMsgContent.setText(preInfoStr+ciDto.getContent());

        // Audio is attached only when both seconds and soundId are non-zero and the storage row
        // exists; otherwise audios stays unset.
        if (ciDto.getSeconds() != 0 && ciDto.getSoundId() != 0L) {
            List<AudioMsgContent> msgList = new ArrayList<>();
            OrgStorage storage = orgStorageDao.getById(ciDto.getSoundId());
            AudioMsgContent msg = new AudioMsgContent();
            if(storage != null){
                String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
                msg.setUrl(url);
                msg.setLen(ciDto.getSeconds());
                msg.setStorageId(ciDto.getSoundId());
                msgList.add(msg);
                cardMsgContent.setAudios(msgList);
            }
        }
        //附件
        String storageIds = ciDto.getStorageIds();
        // Attachments are comma-separated storage ids; each is parsed as an int for the message
        // and looked up by its string form. Ids with no storage row are left out, and the images
        // list is set even when nothing was found.
        if (GenericsUtils.notNullAndEmpty(storageIds)) {
            List<ImageMsgContent> imgMsgList = new ArrayList<>();
            List<String> storageIdList = Arrays.asList(storageIds.split(","));
            for (int i = 0; i < storageIdList.size(); i++) {
                ImageMsgContent imgMsg = new ImageMsgContent();
                imgMsg.setStorageId(Integer.parseInt(storageIdList.get(i)));
                OrgStorage orgStorage = orgStorageDao.getById(storageIdList.get(i));
                if (orgStorage != null) {
                    imgMsg.setUrl(StorageUtil.constructUrl(orgStorage.getFid(), orgStorage.getSn(), orgStorage.getMimeType
                            ()));
                    imgMsgList.add(imgMsg);
                }
            }
            cardMsgContent.setImages(imgMsgList);
        }

        // Gson serialises the card; by Gson's default, fields left null such as audios are left
        // out of the JSON.
        Gson gson = new Gson();
        String text = gson.toJson(cardMsgContent);
        log.info("cardMsgContent is : {} ", text);
        consultMessage.setContent(text);
    }

    /**
     * Resolves the sender role for a message. A non-zero cascade id uses that cascade account's
     * type. Otherwise the organisation's sub-account record decides: none means HEADER if the main
     * account exists, pid 0 means HEADER, any other pid means BRANCH_HEADER; e.g. cascade 0 with
     * pid 7 gives BRANCH_HEADER. Null is returned when the needed account record is missing.
     */
    private Integer getMsgUserType(Integer orgId, Integer cascadeId) {
        // Loaded up front but consulted only on the no-cascade branch when no sub-account exists.
        OrgAccount accountById = orgAccountDao.getAccountById(orgId);
        Integer superRoleType = null;
        if (cascadeId != null && cascadeId != 0L) {
            TXCascadeAccount tca = txCascadeAccountDao.getById(cascadeId);
            if (tca == null) {
                log.info("can not find any cascade account with cadcadeId : {} ", cascadeId);
                return null;
            }
            superRoleType = tca.getAccountType();
        } else {
            OrgSubAccount osa = orgSubAccountDao.getByOrgId(orgId);
            if (osa == null) {
                if (accountById == null) {
                    log.info(" can not find any org account with orgId : {} ", orgId);
                    return null;
                }
                superRoleType = MsgUserRole.HEADER.getValue();
            } else {
                Integer pid = osa.getPid();
                if (0 == pid) {
                    superRoleType = MsgUserRole.HEADER.getValue();
                } else {
                    superRoleType = MsgUserRole.BRANCH_HEADER.getValue();
                }
            }
        }
        return superRoleType;
    }

    /**
     * Permanently removes the row through delById, unlike deleteComment further down, which only
     * flags it deleted.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delStudentComment(StudentCommenRequestDto studentCommenRequestDto, Long orgId) {
        if (studentCommenRequestDto.getCommentId() == null) {
            log.warn("del comment error: commentId is null!");
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
        TxStudentComment comment = txStudentCommentDao.getById(studentCommenRequestDto.getCommentId());
        // A comment of another organisation is reported as not existing, as is a missing one.
        if (comment == null || comment.getOrgId().longValue() != orgId.longValue()) {
            throw new BussinessException(StudentErrorCode.COMMENT_NOT_EXIST);
        }
        // System comments, such as those the sync jobs and merges write, cannot be deleted by
        // users.
        if (comment.getIsSystem() == AddType.SYSTEM.getCode()) {
            throw new BussinessException(StudentErrorCode.SYSTEM_COMMENT);
        }
        txStudentCommentDao.delById(comment.getId());
    }

    /**
     * Unpaged variant: passes a null PageDto, so the DAO decides how many rows come back.
     */
    @Override
    public OrgCommentsListReponse getComments(Integer userType, Long studentId, Long orgId, Integer cascadeId,
            Integer isGrowth) {
        CommentSearchDto dto = new CommentSearchDto();
        dto.setUserId(studentId);
        dto.setType(userType);
        dto.setIsGrowth(isGrowth);
        return searchComments(dto, orgId, cascadeId, null);
    }

    /**
     * Paged variant of the overload above; both only wrap the arguments into a CommentSearchDto
     * for searchComments.
     */
    @Override
    public OrgCommentsListReponse getComments(Integer userType, Long studentId, Long orgId, Integer cascadeId,
            Integer isGrowth, PageDto pageDto) {
        CommentSearchDto dto = new CommentSearchDto();
        dto.setUserId(studentId);
        dto.setType(userType);
        dto.setIsGrowth(isGrowth);
        return searchComments(dto, orgId, cascadeId, pageDto);

    }

    /**
     * Lists comments for one student or consult user after an org ownership check, applies
     * permission and creator-name filters in the DAO query, then assembles DTOs with attachment
     * urls, recording urls and creator info. Content is masked when the current request's account
     * may not see mobile numbers.
     */
    @Override
    public OrgCommentsListReponse searchComments(CommentSearchDto dto, Long orgId, Integer cascadeId,
            PageDto pageDto) {
        // Visibility is checked for the cascade id in the request context, not the cascadeId
        // parameter, which only drives the permission check below.
        boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        List<TxStudentComment> comments = Lists.newArrayList();
        Long studentId = null;
        // For an org student the incoming userId is the student row id and is replaced in the
        // caller's dto by the student's userId before searching; consult users keep their own id.
        if (dto.getType() == StudentType.ORG_STUDENTS.getCode()) {
            /**
             * 学员的评论暂时在这里处理
             */
            studentId = dto.getUserId();
            OrgStudent student = orgStudentsDao.getById(studentId, new String[] {"orgId", "userId"});
            // 防止查别人机构的userId
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.STUDENT_NOT_EXIST);
            }
            dto.setUserId(student.getUserId());
        } else {
            TxConsultUser user = txConsultUserDao.getById(dto.getUserId());
            if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(StudentErrorCode.CONSULT_USER_NOT_EXIST);
            }
        }
        Integer type = null;
        // The permission result decides the excluded follow types handed to the DAO; with
        // permission the set is empty and nothing is excluded.
        boolean hasPermission = permissionService.checkPermission(orgId, cascadeId, DeviceType.APP,
                TXPermissionConst.SIGN_TRANS_QUIT_DATA_ACCESS.getPCode()); // 是否有查看学员的报名、转课、退课查看权限
        Set<Integer> excludeFollowTypes = new HashSet<>();
        if (!hasPermission) {
            type = 1;
            excludeFollowTypes.add(type);
        }
        // A search key is matched against creator names; matching cascade ids are added to the
        // query, and no match leaves the dto as it was.
        if (StringUtils.isNotBlank(dto.getSearchKey())) {
            List<Long> list = credentialService.getCascadeIdsLikeName(orgId, dto.getSearchKey());
            if (list != null && list.size() > 0) {
                dto.setUnionCascadeIds(list);
            }
        }
        comments = txStudentCommentDao.searchComments(orgId, dto, pageDto, excludeFollowTypes);

		OrgCommentsListReponse reponse = new OrgCommentsListReponse();
		Set<Long> callIds = Sets.newHashSet();
		Set<Long> call400Ids = Sets.newHashSet();
		// While a call recording is still downloading, soundId holds the call record id rather
		// than a storage id; these ids are split by call kind because each kind lives in its own
		// table.
		for(TxStudentComment comment:comments){
			if(comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()){
				if(comment.getIsMobile() == MobileStatus.IS_CALL.getCode()){
					callIds.add(comment.getSoundId());
				} else if(comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()){
					call400Ids.add(comment.getSoundId());
				}
			}
		}
		// Maps call record id to its storage id; left empty when no regular call is pending, so
		// later lookups return null.
		Map<Long, Long> callMap = Maps.newHashMap();
		if(CollectionUtils.isNotEmpty(callIds)){
			List<CallServiceInfo> callInfos = callServiceInfoDao.getByIds(callIds);
			callMap = CollectorUtil.collectMap(callInfos, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getId();
				}
			}, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}
		// Same mapping for the other call kind, read from push call records.
		Map<Long, Long> call400Map = Maps.newHashMap();
		if(CollectionUtils.isNotEmpty(call400Ids)){
			List<OrgPushCallInfo> call400Infos = orgPushCallInfoDao.getByIds(call400Ids);
			call400Map = CollectorUtil.collectMap(call400Infos, new Function<OrgPushCallInfo, Long>() {
				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getId();
				}
			}, new Function<OrgPushCallInfo, Long>() {

				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}
        // Collects every storage id to load in one query: attachment ids, storage ids of pending
        // calls that now have a recording, and sound ids of finished recordings. E.g. attachments
        // "3,4" plus a finished sound 9 give {3, 4, 9}.
        Set<Integer> storageIds = Sets.newHashSet();
        for (TxStudentComment comment : comments) {
            if (StringUtils.isNotEmpty(comment.getStorageIds())) {
                if (comment.getStorageIds().contains(",")) {
                    String[] storageIdsStr = comment.getStorageIds().split(",");
                    for (String storageId : storageIdsStr) {
                        // A non-numeric attachment id makes parseInt throw and fails the whole
                        // listing.
                        storageIds.add(Integer.parseInt(storageId));
                    }
                } else {
                    storageIds.add(Integer.parseInt(comment.getStorageIds()));
                }
            }

			if(comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()){
				// 未完成的
				Long storageId = null;
				if(comment.getIsMobile() == MobileStatus.IS_CALL.getCode()){
					storageId = callMap.get(comment.getSoundId());
				} else if(comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()){
					storageId = call400Map.get(comment.getSoundId());
				}
				// A storage id of 0 or none means the recording is not there yet, so nothing is
				// loaded for it.
				if(null != storageId && storageId > 0){
					// 下载完成
					storageIds.add(storageId.intValue());
				}
			} else if(comment.getDownStatus() == DownLoadStatus.FINISH.getCode() && null != comment.getSoundId() && comment.getSoundId() > 0){
				storageIds.add(comment.getSoundId().intValue());
			}

        }
        // Storages are keyed by id so commentPo2Dto can build urls without further queries.
        List<OrgStorage> storages = orgStorageDao.getByIds(storageIds);
        Map<Integer, OrgStorage> storageMap = CollectorUtil.collectMap(storages, new Function<OrgStorage, Integer>() {
            @Override
            public Integer apply(OrgStorage arg0) {
                return arg0.getId();
            }
        });
		List<CommentInfoDto> commentsDto = Lists.newArrayList();
		// With no comments the response holds an empty list and no creator lookups run.
		if (!CollectionUtils.isEmpty(comments)) {
			Set<Integer> cascadeIds = new HashSet<>();
			// 找出老师
			Set<Long> teacherUserIds = Sets.newHashSet();
			for (TxStudentComment comment : comments) {
				// Creator cascade ids and teacher ids are gathered for two batch lookups; ids of 0
				// are included and simply find nothing.
				cascadeIds.add(comment.getCreatorCascadeId().intValue());
				teacherUserIds.add(comment.getCreatorTeacherId());
			}

			Map<Long, TwoTuple<String, String>> teacherIdNameMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId, teacherUserIds);

			Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao
					.getTxCascadeNameAndAvatar(cascadeIds);
			OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
			String logo = orgInfoService.getLogo(orgId.intValue());
			OrgAccount orgAccount = orgAccountDao.getById(orgId, new String[]{"number"});

			for (TxStudentComment comment : comments) {
				CommentInfoDto commentDto = new CommentInfoDto();
				// Besides copying fields, this may write the comment back when a pending recording
				// has become available.
				commentPo2Dto(commentDto, comment, callMap, call400Map, storageMap, orgAccount);
				// 没这个权限mask这个号码
				if (!isShow) {
					commentDto.setContent(CommentUtil.maskMobile(comment.getContent()));
				}

				CreatorDto creatorDto = new CreatorDto();
				creatorDto.setCascadeId(comment.getCreatorCascadeId());
				creatorDto.setTeacherId(comment.getCreatorTeacherId());
				// Creator resolution: a cascade id other than Flag.NULL means an account created
				// it, 0 being the main account shown with the org contacts and logo and any other
				// id its credential name and avatar. Otherwise a positive teacher id uses the
				// teacher's name and avatar, and anything else gets the system avatar with "系统"
				// for system comments or "历史用户" for the rest.
				if (comment.getCreatorCascadeId() != Flag.NULL.getInt()) {
					if(comment.getCreatorCascadeId() == 0){
						creatorDto.setName(orgInfo.getContacts());
						creatorDto.setAvatarUrl(logo);
					}else{
						// Credential avatars fall back to a fixed default image when blank.
						creatorDto.setName(credentialMap.get(comment.getCreatorCascadeId()).getName());
						creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(
								credentialMap.get(comment.getCreatorCascadeId()).getAvatar(),
								"https://imgs.example/21644918_xqjeiipb.png"));
					}
				} else if(comment.getCreatorTeacherId() > 0){
					TwoTuple<String, String> tuple = teacherIdNameMap.get(comment.getCreatorTeacherId());
					creatorDto.setName(tuple.getFirst());
					creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(tuple.getSecond(), "https://imgs.example/21644918_xqjeiipb.png"));
				} else {
					creatorDto.setAvatarUrl(AvatarConstants.SYSTEM_AVATAR_URL);
					if (comment.getIsSystem() == Flag.TRUE.getInt()) {
						creatorDto.setName("系统");
					} else {
						creatorDto.setName("历史用户");
					}
				}
				commentDto.setCreator(creatorDto);

				commentsDto.add(commentDto);
			}
		}
 		// The response carries only the comment list; no paging metadata is set here.
 		reponse.setComments(commentsDto);
		return reponse;
	}

    /**
     * Copies a comment row into its DTO and resolves urls from the preloaded maps. Attachment urls
     * are joined with commas, skipping ids with no storage row. A pending call whose recording now
     * has a storage id is switched to that storage id and marked FINISH, and only those two
     * columns are persisted, so later reads skip the call lookup. E.g. soundId 88 with callMap
     * {88: 501} becomes soundId 501, FINISH.
     */
    private void commentPo2Dto(CommentInfoDto dto, TxStudentComment po, Map<Long, Long> callMap, Map<Long, Long> call400Map,
			Map<Integer, OrgStorage> storageMap, OrgAccount orgAccount) {
        dto.setCommentId(po.getId());
        dto.setUserId(po.getUserId());
		dto.setConsultUserId(po.getConsultUserId());
        dto.setContent(po.getContent());
        dto.setTemplateId(po.getTemplateId());
        dto.setStorageIds(po.getStorageIds());
        dto.setCreateTime(po.getCreateTime());
        dto.setCallStatus(po.getCallStatus());
        dto.setIsMobile(po.getIsMobile());
        dto.setIsSystem(po.getIsSystem());
		// Comments of the regular call kind always report origin -1; others keep their stored
		// origin.
		if(null != po.getIsMobile() && po.getIsMobile() ==  MobileStatus.IS_CALL.getCode()){
			dto.setOrigin(-1);
		}else {
			dto.setOrigin(po.getOrigin());
		}

        if (StringUtils.isNotEmpty(dto.getStorageIds())) {
            String[] storageIdsStr = dto.getStorageIds().split(",");
            List<String> urls = Lists.newArrayList();
            for (String storageId : storageIdsStr) {
                OrgStorage storage = storageMap.get(Integer.parseInt(storageId));
                if (storage != null) {
                    String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
                    urls.add(url);
                }
            }
            // When no attachment resolves, the joined string is empty rather than null.
            dto.setUrls(StringUtils.join(urls.toArray(new String[urls.size()]), ","));
        }
		if(po.getDownStatus() == DownLoadStatus.UNFINISH.getCode()){
			// 未完成的
			Long storageId = null;
			if(po.getIsMobile() == MobileStatus.IS_CALL.getCode()){
				storageId = callMap.get(po.getSoundId());
			} else if(po.getIsMobile() == MobileStatus.IS_400_CALL.getCode()){
				storageId = call400Map.get(po.getSoundId());
			}
			if(null != storageId && storageId > 0){
				// 下载完成
				po.setSoundId(storageId);
				po.setDownStatus(DownLoadStatus.FINISH.getCode());
				txStudentCommentDao.update(po, new String[]{"downStatus", "soundId"});
			}
		}
		// Sound fields and url are filled only for a finished recording whose storage row was
		// loaded; otherwise seconds, soundId and soundUrl stay unset on the DTO.
		if(po.getSoundId() > 0 && po.getDownStatus() == DownLoadStatus.FINISH.getCode()){
			OrgStorage storage = storageMap.get(po.getSoundId().intValue());
			if(storage != null){
				dto.setSeconds(po.getSeconds());
				dto.setSoundId(po.getSoundId());
				String url = StorageUtil.constructUrl(storage.getFid(), storage.getSn(), storage.getMimeType());
				dto.setSoundUrl(url);
			}
		}


        dto.setDownLoadStatus(po.getDownStatus());
        dto.setCommentType(po.getCommentType());
        dto.setGrowthComments(po.getGrowthComments());
        dto.setNotifyParents(po.getNotifyParents());
        // Only the poster url is set here; the share page url appears only in the maps from add
        // and modify.
        if (po.getNotifyParents() == Flag.TRUE.getInt()) {
            String USERCENTER_LINK = PropertiesReader.getValue("config", "usercenter.link");
            dto.setSharePosterUrl(USERCENTER_LINK
                    + String.format("%s/stu/growthDoc/poster.do?id=%s", orgAccount.getNumber(), po.getId()));
        }
        dto.setCreatorCascadeId(po.getCreatorCascadeId());
		dto.setCreatorTeacherId(po.getCreatorTeacherId());
    }

    /**
     * Turns newly created org students into system comments. The cursor row for this sync type is
     * created at the current time on first run, and each run asks the DAO for one page of
     * MAX_SYNC_NUM normal students from the cursor time. Returns false without saving anything
     * when the first row's createTime lies in the future; otherwise returns true, including when
     * there is nothing new.
     */
    @Override
    public boolean syncAddOrgStudent() {

        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao.getSyncTimestampByType(MsgSyncType.ADD_STU.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncType(MsgSyncType.ADD_STU.getSyncType());
            syncInfo.setSyncTime(new Date());
            txMsgSyncTimestampDao.save(syncInfo, false);
        }
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(MAX_SYNC_NUM);
        log.info("syncAddOrgStudent,syncTime={}", syncInfo.getSyncTime());
        List<OrgStudent> students = orgStudentsDao
                .getStudents(syncInfo.getSyncTime(), DeleteStatus.NORMAL.getValue(), page,
                        new String[] {"orgId", "userId", "createTime", "name", "nickName"});
        if (CollectionUtils.isNotEmpty(students)) {
            if (students.get(0).getCreateTime().after(new Date())) {
                return false;
            }
            // The new cursor is the createTime of the first row returned, so the DAO's ordering
            // decides how far the cursor moves per run.
            syncInfo.setSyncTime(students.get(0).getCreateTime());
            for (OrgStudent orgStudents : students) {
				txStudentCommentAPIService.saveByAddStudent(orgStudents);
            }
			// Only syncTime is written, and only after every student in the page has been handed
			// over.
			txMsgSyncTimestampDao.update(syncInfo, new String[] { "syncTime" });
        }
        return true;
    }

    /**
     * Same cursor scheme as syncAddOrgStudent, for successful purchases of org courses, using
     * updateTime as the cursor. Course names are loaded in one batch per page; a purchase whose
     * course has no name entry passes null as the name.
     */
    @Override
    public boolean syncCoursePurchase() {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao
                .getSyncTimestampByType(MsgSyncType.COURSE_PURCHASE.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncType(MsgSyncType.COURSE_PURCHASE.getSyncType());
            syncInfo.setSyncTime(new Date());
            txMsgSyncTimestampDao.save(syncInfo, false);
        }
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(MAX_SYNC_NUM);
        List<Integer> classType = Lists.newArrayList();
        classType.add(CourseType.ORG_COURSE.getCode());
        log.info("syncCoursePurchase,syncTime={}", syncInfo.getSyncTime());
        List<CoursePurchase> purchases = coursePurchaseDao.getCoursePurchaseList(syncInfo.getSyncTime(),
                PayStatus.SUCESS.getCode(), classType, page);
        if (CollectionUtils.isNotEmpty(purchases)) {
            if (purchases.get(0).getUpdateTime().after(new Date())) {
                return false;
            }
            // Cursor moves to the first purchase's updateTime, and is written only after the whole
            // page is saved.
            syncInfo.setSyncTime(purchases.get(0).getUpdateTime());
            Set<Long> courseIds = Sets.newHashSet();
            for (CoursePurchase coursePurchase : purchases) {
                courseIds.add(coursePurchase.getCourseId());
            }
            Map<Long, String> nameMap = orgCourseDao.getCourseNameMap(courseIds);

			for (CoursePurchase coursePurchase : purchases) {
				txStudentCommentAPIService
						.saveByCoursePurchase(coursePurchase.getOrgId(), coursePurchase.getUserId(),
								coursePurchase.getUpdateTime(), nameMap.get(coursePurchase.getCourseId()),
								coursePurchase.getPayMoney());
			}
			txMsgSyncTimestampDao.update(syncInfo, new String[] {"syncTime"});
        }
        return true;
    }

    /**
     * Overwrites every editable field of an existing non-system comment with the DTO's values,
     * including nulls, touches the consult user, optionally notifies colleagues, and returns a
     * share map. Returns an empty map when no org student matches the comment's userId, which is
     * the case for consult-user comments without a student record.
     */
    @Transactional(rollbackFor = Exception.class)
	@Override
	public Map<String, Object> modComment(CommentInfoDto dto, Long orgId) {
		Date now = new Date();
		if (dto.getCommentId() == null) {
			log.warn("mod comment error: commentId is null!");
			throw new BussinessException(CommonErrorCode.PARAM_ERROR);
		}
		TxStudentComment comment = txStudentCommentDao.getById(dto.getCommentId());
		if (comment == null || comment.getOrgId().longValue() != orgId.longValue()) {
			throw new BussinessException(StudentErrorCode.COMMENT_NOT_EXIST);
		}
		if (comment.getIsSystem() == AddType.SYSTEM.getCode()) {
			throw new BussinessException(StudentErrorCode.SYSTEM_COMMENT);
		}
		// Kept to detect a change of notifyParents; the share page url below is built only when
		// the flag moves to TRUE.
		Integer oldNotifyParents = comment.getNotifyParents();
		comment.setSeconds(dto.getSeconds());
		comment.setSoundId(dto.getSoundId());
		comment.setStorageIds(dto.getStorageIds());
		comment.setContent(dto.getContent());
		comment.setCommentType(dto.getCommentType());
		comment.setGrowthComments(dto.getGrowthComments());
		comment.setNotifyParents(dto.getNotifyParents());
		comment.setCreatorCascadeId(dto.getCreatorCascadeId());
		comment.setCreatorTeacherId(dto.getCreatorTeacherId());
		comment.setUpdateTime(now);
		// The full row is written, so fields the DTO left null become null in the stored comment.
		txStudentCommentDao.update(comment);
		// 更新用户
		if (comment.getConsultUserId() != null && comment.getConsultUserId() > 0) {
			// Only lastRemindTime and updateTime are touched here; lastFollowTime is set only on
			// creation.
			TxConsultUser user = txConsultUserDao.getById(comment.getConsultUserId());
			user.setLastRemindTime(now);
			user.setUpdateTime(now);
			txConsultUserDao.update(user);
		}

		// A positive consultUserId marks a consult-user comment, whose target id for the
		// notification prefix is that consult user id; otherwise the org student's userId is used.
		Long consultUserId = comment.getConsultUserId();
		Long userId = comment.getUserId();
		Integer userType = StudentType.ORG_STUDENTS.getCode();
		if(consultUserId != null && consultUserId > 0){
			userType = StudentType.CONSULT_USER.getCode();
			userId = consultUserId;
		}
		try {
			// The literal string "null" is treated like a missing value; any notification failure,
			// including an unknown target, is logged without undoing the edit.
			if(dto.getNotifyColleague() != null && !dto.getNotifyColleague().equals("null")) {
				log.info("comment dto={},userId={},userType={}",comment,userId,userType);
				String preInfoStr = generateSendNotifyInfos(userId, orgId, userType);
				sendNotifyToColleague(preInfoStr, dto, orgId);
			}
		} catch (Exception e) {
			log.error("modComment NotifyColleague error", e);
		}


		// The student is found by the comment's userId within orgId and supplies openId and the
		// display name.
		OrgStudent student = orgStudentDao.getStudentByUserId(orgId, comment.getUserId(), new String[] {"id", "userId", "orgId",
				"name", "nickName", "mobile", "weixin"});

		// 防止外面传userId=0等于空学生
		if (null == student) {
			// A userId of 0 or a consult user with no student record ends here with an empty map.
			return Maps.newHashMap();
		}

		OrgAccount orgAccount = orgAccountDao.getById(orgId, new String[]{"number"});
		String operatorName = null;
		if(null != comment.getCreatorCascadeId() && comment.getCreatorCascadeId().intValue() > 0){
			operatorName = txCascadeCredentialDao.getTxCascadCredentialNameByCascdeId(dto.getCreatorCascadeId());
		}else{
			operatorName =  orgInfoDao.getOrgInfo(orgId.intValue(), new String[]{"contacts"}).getContacts();
		}

		String USERCENTER_LINK = PropertiesReader.getValue("config", "usercenter.link");
		Map<String, Object> inner = Maps.newHashMap();
		inner.put("commentId", comment.getId());
		inner.put("sharePosterUrl",
				null != comment.getNotifyParents() && comment.getNotifyParents() == Flag.TRUE.getInt() ? USERCENTER_LINK + String
						.format("%s/stu/growthDoc/poster.do?id=%s", orgAccount.getNumber(), comment.getId()) : "");
		// The share page url is returned only when notifyParents changed and is now TRUE; e.g. old
		// 0 and new 1 gives both urls, while old 1 and new 1 gives only the poster url.
		inner.put("sharePageUrl",
				null != comment.getNotifyParents() && !Objects.equals(oldNotifyParents, comment.getNotifyParents())
						&& comment.getNotifyParents() == Flag.TRUE.getInt() ? USERCENTER_LINK + String
								.format("%s/stu/growthDoc/detail.do?id=%s&checkLogin=true",
										orgAccount.getNumber(), comment.getId()) : "");
		inner.put("openId", StringUtils.defaultIfBlank(student.getWeixin(), ""));
		inner.put("content", comment.getContent());
		inner.put("operatTime", System.currentTimeMillis());
		inner.put("studentName", student.getNotEmptyName());
		inner.put("operatorName", operatorName);
		return inner;
	}

	/**
	 * Persists a caller-prepared comment as is, with no ownership or system check, then builds the
	 * same share map as the other modComment. Here the share page url is set whenever
	 * notifyParents is TRUE, and openId is the raw weixin value, which may be null.
	 */
	@Override
	public Map<String, Object> modComment(TxStudentComment comment) {

		txStudentCommentDao.update(comment);

		OrgAccount orgAccount = orgAccountDao.getById(comment.getOrgId(), new String[]{"number"});
		OrgStudent student = orgStudentDao.getStudentByUserId(comment.getOrgId(), comment.getUserId(), new String[] {
				"id", "userId", "orgId",
				"name", "nickName", "mobile", "weixin"});
		if (null == student) {
			return Maps.newHashMap();
		}

		String operatorName = null;
		if(null != comment.getCreatorCascadeId() && comment.getCreatorCascadeId().intValue() >
				0){
			operatorName = txCascadeCredentialDao.getTxCascadCredentialNameByCascdeId(comment
					.getCreatorCascadeId());
		}else{
			operatorName =  orgInfoDao.getOrgInfo(comment.getOrgId().intValue(), new String[]{"contacts"}).getContacts();
		}

		String USERCENTER_LINK = PropertiesReader.getValue("config", "usercenter.link");
		Map<String, Object> inner = Maps.newHashMap();
		inner.put("commentId", comment.getId());
		inner.put("sharePosterUrl",
				null != comment.getNotifyParents() && comment.getNotifyParents() == Flag.TRUE.getInt() ? USERCENTER_LINK + String
						.format("%s/stu/growthDoc/poster.do?id=%s", orgAccount.getNumber(), comment.getId()) : "");

		inner.put("sharePageUrl", comment.getNotifyParents() == Flag.TRUE.getInt() ?  USERCENTER_LINK + String
				.format("%s/stu/growthDoc/detail.do?id=%s&checkLogin=true",
						orgAccount.getNumber(), comment.getId()) : "");
		inner.put("openId", student.getWeixin());
		inner.put("content", comment.getContent());
		inner.put("operatTime", System.currentTimeMillis());
		inner.put("studentName", student.getNotEmptyName());
		inner.put("operatorName", operatorName);

		return inner;
	}

    /**
     * Plain lookup by id with no organisation check.
     */
    @Override
    public TxStudentComment getTxStudentComment(long id) {
        return txStudentCommentDao.getById(id);
    }

    /**
     * Same cursor scheme as the other syncs, for successful signup purchases. For each signup in
     * the page it gathers its signed-up courses and passes two maps keyed by org course id: the
     * signup course rows and the course records. E.g. purchase 10 with courses 3 and 4 yields
     * course ids {3, 4} and both maps keyed by 3 and 4.
     */
    @Override
    public boolean syncSignupPurchase() {
        TxMsgSyncTimestamp syncInfo = txMsgSyncTimestampDao
                .getSyncTimestampByType(MsgSyncType.SIGNUP_PURCHASE.getSyncType());
        if (syncInfo == null) {
            syncInfo = new TxMsgSyncTimestamp();
            syncInfo.setSyncType(MsgSyncType.SIGNUP_PURCHASE.getSyncType());
            syncInfo.setSyncTime(new Date());
            txMsgSyncTimestampDao.save(syncInfo, false);
        }
        PageDto page = new PageDto();
        page.setPageNum(1);
        page.setPageSize(MAX_SYNC_NUM);
        log.info("syncSignupPurchase,syncTime={}", syncInfo.getSyncTime());

        List<OrgSignupInfo> sinupInfos = orgSignupInfoDao.getPurchases(syncInfo.getSyncTime(),
                PayStatus.SUCESS.getCode(), page);
        if (CollectionUtils.isNotEmpty(sinupInfos)) {
            if (sinupInfos.get(0).getUpdateTime().after(new Date())) {
                return false;
            }
            syncInfo.setSyncTime(sinupInfos.get(0).getUpdateTime());

            Set<Long> signupPurchaseIds = Sets.newHashSet();
            for (OrgSignupInfo orgSignupInfo : sinupInfos) {
                signupPurchaseIds.add(orgSignupInfo.getSignupPurchaseId());
            }
            List<OrgSignupCourse> coursePurchases = orgSignupCourseDao.loadByPurchaseIds(signupPurchaseIds,
                    new String[] {"signupPurchaseId", "orgCourseId"});// 关联的课程对应ID
            Set<Long> courseIds = Sets.newHashSet();
            // Groups signup course rows by signupPurchaseId so each signup finds its courses
            // without another query.
            Map<Long, List<OrgSignupCourse>> coursePurhaseMap = Maps.newHashMap();
            for (OrgSignupCourse orgSignupCourse : coursePurchases) {
                if (!coursePurhaseMap.containsKey(orgSignupCourse.getSignupPurchaseId())) {
                    coursePurhaseMap.put(orgSignupCourse.getSignupPurchaseId(), Lists.<OrgSignupCourse>newArrayList());
                }
                coursePurhaseMap.get(orgSignupCourse.getSignupPurchaseId()).add(orgSignupCourse);
                courseIds.add(orgSignupCourse.getOrgCourseId());
            }
            // One batch load of course columns for every course in the page, keyed by id via
            // toFieldMap.
            List<OrgCourse> courseList = orgCourseDao.getByIds(courseIds,
                    new String[] {"id", "name", "chargeType", "chargeUnit"});
            Map<Long, OrgCourse> courseMap = GenericsUtils.toFieldMap(courseList, "id");
            for (OrgSignupInfo orgSignupInfo : sinupInfos) {
                List<OrgSignupCourse> purchases = coursePurhaseMap.get(orgSignupInfo.getSignupPurchaseId());
                Map<Long, OrgSignupCourse> orgSignupCourseMap = Maps.newHashMap();
                Map<Long, OrgCourse> orgCourseMap = Maps.newHashMap();
                // A signup with no course rows passes two empty maps.
                if (CollectionUtils.isNotEmpty(purchases)) {
                    for (OrgSignupCourse orgSignupCourse : purchases) {
                        orgCourseMap.put(orgSignupCourse.getOrgCourseId(),
                                courseMap.get(orgSignupCourse.getOrgCourseId()));
                        orgSignupCourseMap.put(orgSignupCourse.getOrgCourseId(), orgSignupCourse);
                    }
                }
				txStudentCommentAPIService.saveBySignUpPurchase(orgSignupInfo, orgSignupCourseMap, orgCourseMap);
            }
            // Cursor is written only after every signup in the page has been handed over.
            txMsgSyncTimestampDao.update(syncInfo, new String[] {"syncTime"});
        }
        return true;
    }

    /**
     * Delegates the merge record entirely to the API service inside this method's own
     * rollback-on-any-exception transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
	public void mergeCommentRecord(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser, Long orgId) {
		txStudentCommentAPIService.saveByStudentMerge(sourceConsultUser, destConsultUser, orgId);
	}

    /**
     * Builds and saves a system comment on the destination consult user describing a merge, with
     * call status 0 and the text from getCommentRecord.
     */
    void doAfter(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser, Long orgId) {
        TxStudentComment addComment = new TxStudentComment();
        addComment.setCallStatus(0);
        addComment.setConsultUserId(destConsultUser.getId());
        addComment.setUserId(destConsultUser.getUserId());
        addComment.setContent(getCommentRecord(sourceConsultUser, destConsultUser));
        addComment.setOrgId(orgId);
        addComment.setCreateTime(new Date());
        addComment.setIsSystem(AddType.SYSTEM.getCode());
        log.info("orgId:{}, addComment:{}", orgId, addComment);
        txStudentCommentDao.save(addComment);
    }

    /**
     * Merge text lists each side's display name and, when not blank, its mobile in brackets; e.g.
     * source "A" with mobile "111" and destination with only nickName "B" give
     * "您将学生【A】【111】和学生【B】合并了".
     */
    private String getCommentRecord(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser) {
        String sourceName = sourceConsultUser.getName();
        String sourceNickName = sourceConsultUser.getNickName();
        String destName = destConsultUser.getName();
        String destNickName = destConsultUser.getNickName();
        String sourceMobile = sourceConsultUser.getMobile();
        String destMobile = destConsultUser.getMobile();
        StringBuffer sb = new StringBuffer();
        sb.append("您将学生【" + getConsulterName(sourceName, sourceNickName) + "】");
        if (StringUtils.isNotBlank(sourceMobile)) {
            sb.append("【" + sourceMobile + "】");
        }
        sb.append("和学生【" + getConsulterName(destName, destNickName) + "】");
        if (StringUtils.isNotBlank(destMobile)) {
            sb.append("【" + destMobile + "】");
        }
        sb.append("合并了");
        return sb.toString();
    }

    /**
     * Returns the first non-blank of name and nickName, else the literal "匿名用户".
     */
    private String getConsulterName(String source, String dest) {
        return StringUtils.isNotBlank(source) ? source : StringUtils.isNotBlank(dest) ? dest : "匿名用户";
    }

	/**
	 * Same assembly as searchComments for an already loaded list, with two differences: content is
	 * never masked, and comments with a positive templateId get their custom record from
	 * TxCustomRecordService. No organisation check is made on the comments themselves; orgId only
	 * scopes the creator and teacher lookups.
	 */
	@Override
	public List<CommentInfoDto> buildCommentDto(Long orgId, List<TxStudentComment> comments) {
		List<CommentInfoDto> commentsDto = Lists.newArrayList();
		Set<Long> callIds = Sets.newHashSet();
		Set<Long> call400Ids = Sets.newHashSet();
		for(TxStudentComment comment:comments){
			if(comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()){
				if(comment.getIsMobile() == MobileStatus.IS_CALL.getCode()){
					callIds.add(comment.getSoundId());
				} else if(comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()){
					call400Ids.add(comment.getSoundId());
				}
			}
		}
		Map<Long, Long> callMap = Maps.newHashMap();
		if(CollectionUtils.isNotEmpty(callIds)){
			List<CallServiceInfo> callInfos = callServiceInfoDao.getByIds(callIds);
			callMap = CollectorUtil.collectMap(callInfos, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getId();
				}
			}, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}
		Map<Long, Long> call400Map = Maps.newHashMap();
		if(CollectionUtils.isNotEmpty(call400Ids)){
			List<OrgPushCallInfo> call400Infos = orgPushCallInfoDao.getByIds(call400Ids);
			call400Map = CollectorUtil.collectMap(call400Infos, new Function<OrgPushCallInfo, Long>() {
				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getId();
				}
			}, new Function<OrgPushCallInfo, Long>() {

				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}
		Set<Integer> storageIds = Sets.newHashSet();
		for (TxStudentComment comment : comments) {
			if (StringUtils.isNotEmpty(comment.getStorageIds())) {
				// Unlike searchComments, a single id is also handled by split, which returns the
				// one-element array.
				String[] storageIdsStr = comment.getStorageIds().split(",");
				for (String storageId : storageIdsStr) {
					storageIds.add(Integer.parseInt(storageId));
				}
			}

			if(comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()){
				// 未完成的
				Long storageId = null;
				if(comment.getIsMobile() == MobileStatus.IS_CALL.getCode()){
					storageId = callMap.get(comment.getSoundId());
				} else if(comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()){
					storageId = call400Map.get(comment.getSoundId());
				}
				if(null != storageId && storageId > 0){
					// 下载完成
					storageIds.add(storageId.intValue());
				}
			} else if(comment.getDownStatus() == DownLoadStatus.FINISH.getCode() && null != comment.getSoundId() && comment.getSoundId() > 0){
				storageIds.add(comment.getSoundId().intValue());
			}

		}
		List<OrgStorage> storages = orgStorageDao.getByIds(storageIds);
		Map<Integer, OrgStorage> storageMap = CollectorUtil.collectMap(storages, new Function<OrgStorage, Integer>() {
			@Override
			public Integer apply(OrgStorage arg0) {
				return arg0.getId();
			}
		});
		// Creator ids for batch lookups, gathered the same way as in searchComments.
		Set<Integer> cascadeIds = new HashSet<>();
		// 找出老师
		Set<Long> teacherUserIds = Sets.newHashSet();
		for (TxStudentComment comment : comments) {
			cascadeIds.add(comment.getCreatorCascadeId().intValue());
			teacherUserIds.add(comment.getCreatorTeacherId());
		}

		Map<Long, TwoTuple<String, String>> teacherIdNameMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId, teacherUserIds);

		Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao.getTxCascadeNameAndAvatar(cascadeIds);
		OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
		String logo = orgInfoService.getLogo(orgId.intValue());
		OrgAccount orgAccount = orgAccountDao.getById(orgId, new String[]{"number"});

		for (TxStudentComment comment : comments) {
			CommentInfoDto commentDto = new CommentInfoDto();
			commentPo2Dto(commentDto, comment, callMap, call400Map, storageMap, orgAccount);

			CreatorDto creatorDto = new CreatorDto();
			creatorDto.setCascadeId(comment.getCreatorCascadeId());
			creatorDto.setTeacherId(comment.getCreatorTeacherId());
			if (comment.getCreatorCascadeId() != Flag.NULL.getInt()) {
				if(comment.getCreatorCascadeId() == 0){
					creatorDto.setName(orgInfo.getContacts());
					creatorDto.setAvatarUrl(logo);
				}else{
					creatorDto.setName(credentialMap.get(comment.getCreatorCascadeId()).getName());
					creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(
							credentialMap.get(comment.getCreatorCascadeId()).getAvatar(),
							"https://imgs.example/21644918_xqjeiipb.png"));
				}
			} else if(comment.getCreatorTeacherId() > 0){
				TwoTuple<String, String> tuple = teacherIdNameMap.get(comment.getCreatorTeacherId());
				creatorDto.setName(tuple.getFirst());
				creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(tuple.getSecond(), "https://imgs.example/21644918_xqjeiipb.png"));
			} else {
				creatorDto.setAvatarUrl(AvatarConstants.SYSTEM_AVATAR_URL);
				if (comment.getIsSystem() == Flag.TRUE.getInt()) {
					creatorDto.setName("系统");
				} else {
					creatorDto.setName("历史用户");
				}
			}
			// A positive templateId then pulls the filled custom record for this comment id and
			// template.
			commentDto.setCreator(creatorDto);

			//fill custom record
			if (commentDto.getTemplateId() > 0) {
				// 填充自定义模板
				commentDto
						.setCustomRecord(txCustomRecordService.getRecord(orgId, commentDto.getTemplateId(),
								commentDto.getCommentId()));

			}

			commentsDto.add(commentDto);
		}
		return commentsDto;
	}

	/**
	 * Loads the org student by row id, then its comments by userId with the given notifyParents
	 * filter, and assembles them through buildCommentDto.
	 */
	@Override
	public List<CommentInfoDto> listCommentsByStudentId(Long orgId, Long studentId, Integer studentType,
			Integer notifyParents) {

		OrgStudent orgStudent = orgStudentsDao.getById(studentId);

		List<TxStudentComment> comments = txStudentCommentDao
				.getCommentList(orgStudent.getUserId(), orgId, Integer.valueOf(StudentType.ORG_STUDENTS.getCode()),
						null, notifyParents, true, null);

		return buildCommentDto(orgId, comments);
	}

	/**
	 * Single-comment version of the listing pipeline: the same recording resolution, attachment
	 * and creator rules, plus custom record fill and, for a positive userId, a studentInfo map
	 * with name, avatar and mobile. A missing comment or one of another organisation fails the
	 * precondition check.
	 */
	@Transactional(readOnly = true)
	@Override
	public CommentInfoDto getCommentByCommentId(Long orgId, Long commentId) {
		TxStudentComment comment = txStudentCommentDao.getById(commentId);
		BussinessPreconditions.checkArgument(
				null != comment && null != comment.getOrgId() && comment.getOrgId().longValue() == orgId.longValue(),
				"can not find comment!");
		// Only this one comment is examined, so at most one call record id ends up in one of the
		// two sets.
		Set<Long> callIds = Sets.newHashSet();
		Set<Long> call400Ids = Sets.newHashSet();
		// 填充录音信息
		if (comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()) {
			if (comment.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
				callIds.add(comment.getSoundId());
			} else if (comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()) {
				call400Ids.add(comment.getSoundId());
			}
		}

		Map<Long, Long> callMap = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(callIds)) {
			List<CallServiceInfo> callInfos = callServiceInfoDao.getByIds(callIds);
			callMap = CollectorUtil.collectMap(callInfos, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getId();
				}
			}, new Function<CallServiceInfo, Long>() {
				@Override
				public Long apply(CallServiceInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}
		Map<Long, Long> call400Map = Maps.newHashMap();
		if (CollectionUtils.isNotEmpty(call400Ids)) {
			List<OrgPushCallInfo> call400Infos = orgPushCallInfoDao.getByIds(call400Ids);
			call400Map = CollectorUtil.collectMap(call400Infos, new Function<OrgPushCallInfo, Long>() {
				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getId();
				}
			}, new Function<OrgPushCallInfo, Long>() {

				@Override
				public Long apply(OrgPushCallInfo arg0) {
					return arg0.getStorageId();
				}
			});
		}

		Set<Integer> storageIds = Sets.newHashSet();
		if (StringUtils.isNotEmpty(comment.getStorageIds())) {
			String[] storageIdsStr = comment.getStorageIds().split(",");
			for (String storageId : storageIdsStr) {
				storageIds.add(Integer.parseInt(storageId));
			}
		}

		if (comment.getDownStatus() == DownLoadStatus.UNFINISH.getCode()) {
			// 未完成的
			Long storageId = null;
			if (comment.getIsMobile() == MobileStatus.IS_CALL.getCode()) {
				storageId = callMap.get(comment.getSoundId());
			} else if (comment.getIsMobile() == MobileStatus.IS_400_CALL.getCode()) {
				storageId = call400Map.get(comment.getSoundId());
			}
			if (null != storageId && storageId > 0) {
				// 下载完成
				storageIds.add(storageId.intValue());
			}
		} else if (comment.getDownStatus() == DownLoadStatus.FINISH.getCode() && null != comment.getSoundId()
				&& comment.getSoundId() > 0) {
			storageIds.add(comment.getSoundId().intValue());
		}
		// Storages are fetched in one query and keyed by id, as in the list variants.
		Map<Integer, OrgStorage> storageMap = CollectorUtil
				.collectMap(orgStorageDao.getByIds(storageIds), storage -> storage.getId());

		Set<Integer> cascadeIds = new HashSet<>();
		cascadeIds.add(comment.getCreatorCascadeId().intValue());
		Map<Integer, TXCascadeCredential> credentialMap = txCascadeCredentialDao
				.getTxCascadeNameAndAvatar(cascadeIds);
		OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
		String logo = orgInfoService.getLogo(orgId.intValue());
		OrgAccount orgAccount = orgAccountDao.getById(orgId, new String[]{"number"});

		// The teacher lookup gets an empty set unless this comment has a positive teacher id.
		Set<Long> teacherIds = Sets.newHashSet();
		if (comment.getCreatorTeacherId() > 0) {
			teacherIds.add(comment.getCreatorTeacherId());
		}

		// 取老师名字
		Map<Long, TwoTuple<String, String>> teacherIdNameMap = orgTeacherApiService.getNameAndAvatarByUserIds(orgId, teacherIds);

		// As in the list variants, this may persist a newly finished recording.
		CommentInfoDto commentDto = new CommentInfoDto();
		commentPo2Dto(commentDto, comment, callMap, call400Map, storageMap, orgAccount);

		CreatorDto creatorDto = new CreatorDto();
		creatorDto.setCascadeId(comment.getCreatorCascadeId());
		creatorDto.setTeacherId(comment.getCreatorTeacherId());
		if (comment.getCreatorCascadeId() != Flag.NULL.getInt()) {
			if (comment.getCreatorCascadeId() == 0) {
				creatorDto.setName(orgInfo.getContacts());
				creatorDto.setAvatarUrl(logo);
			} else {
				creatorDto.setName(credentialMap.get(comment.getCreatorCascadeId()).getName());
				creatorDto.setAvatarUrl(StringUtils
						.defaultIfBlank(credentialMap.get(comment.getCreatorCascadeId()).getAvatar(),
								"https://imgs.example/21644918_xqjeiipb.png"));
			}
		} else if (comment.getCreatorTeacherId() > 0) {
			TwoTuple<String, String> tuple = teacherIdNameMap.get(comment.getCreatorTeacherId());
			creatorDto.setName(tuple.getFirst());
			creatorDto.setAvatarUrl(StringUtils.defaultIfBlank(tuple.getSecond(), "https://imgs.example/21644918_xqjeiipb.png"));
		} else {
			creatorDto.setAvatarUrl(AvatarConstants.SYSTEM_AVATAR_URL);
			if (comment.getIsSystem() == Flag.TRUE.getInt()) {
				creatorDto.setName("系统");
			} else {
				creatorDto.setName("历史用户");
			}
		}
		commentDto.setCreator(creatorDto);

		// 填充自定义模板内容
		if (commentDto.getTemplateId() > 0) {
			// 填充自定义模板
			commentDto.setCustomRecord(
					txCustomRecordService.getRecord(orgId, commentDto.getTemplateId(), commentDto.getCommentId()));
		}

		// Student info is attached only when an org student with this userId exists in orgId; the
		// avatar comes from the API service keyed by student row id.
		if (commentDto.getUserId() > 0) {
			OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, commentDto.getUserId(),
					new String[] {"id", "userId", "avatar", "weixin", "nickName", "mobile"});
			if (orgStudent != null) {
			Map<Long, String> studentAvatarMap = orgStudentApiService
					.batchGetStudentAvatarUrl(Lists.newArrayList(orgStudent));
			Map<String, Object> studentInfo = Maps.newHashMap();
			studentInfo.put("studentName", orgStudent.getNotEmptyName());
			studentInfo.put("studentAvatar", studentAvatarMap.get(orgStudent.getId()));
			studentInfo.put("mobile", orgStudent.getMobile());
			commentDto.setStudentInfo(studentInfo);
			}
		}

		return commentDto;
	}

	/**
	 * Lists comments written with a given template, optionally by one teacher, newest page per
	 * pageDto, with student names and avatars. A search key first becomes the userIds of students
	 * whose name or mobile matches; no match returns an empty list without querying comments.
	 */
	@Transactional(readOnly = true)
	@Override
	public List<TxCustomRecordHistoryDto> listCustomRecordHistory(Long orgId, Long templateId, Long teacherId, String key, PageDto pageDto) {
		List<Long> userIds = null;
		if(StringUtils.isNotBlank(key)){
			userIds = orgStudentDao.listUserIdByNameOrMobile(orgId, key);
			if(CollectionUtils.isEmpty(userIds)){
				return Collections.EMPTY_LIST;
			}
		}
		List<TxStudentComment> comments = txStudentCommentDao.getTemplateCommentHistory(orgId, templateId, teacherId, userIds, pageDto);
		// Students for all comment userIds are loaded in one query; a null delete status is passed
		// through to the DAO.
		List<OrgStudent> students = orgStudentDao.
				getStudentByUserIdsAndDelStatus(orgId, comments.stream()
								.map(txStudentComment -> txStudentComment.getUserId())
								.collect(Collectors.toList()),
						null, new String[] { "id", "userId", "avatar", "weixin", "nickName", "mobile" });

		Map<Long, String> studentAvatarMap = orgStudentApiService.batchGetStudentAvatarUrl(students);
		// Keyed by userId to match comments, while avatars are keyed by student row id, hence the
		// two lookups below.
		Map<Long, OrgStudent> studentMap = CollectorUtil.collectMap(students, student -> student.getUserId());
		List<TxCustomRecordHistoryDto> result = Lists.newArrayList();
		for(TxStudentComment comment:comments){
			TxCustomRecordHistoryDto historyDto = new TxCustomRecordHistoryDto();
			historyDto.setCommentId(comment.getId());
			historyDto.setTemplateId(comment.getTemplateId());
			historyDto.setUserId(comment.getUserId());
			historyDto.setConsultUserId(comment.getConsultUserId());
			historyDto.setCreateTime(comment.getCreateTime());

			OrgStudent student = studentMap.get(comment.getUserId());
			historyDto.setStudentName(student.getNotEmptyName());
			historyDto.setStudentAvatar(studentAvatarMap.get(student.getId()));

			result.add(historyDto);
		}
		return result;
	}


	/**
	 * Soft delete: the row stays and only isdel and updateTime are written; a missing id fails the
	 * precondition.
	 */
	@Override
	public void deleteComment(Long commentId) {
		TxStudentComment comment = txStudentCommentDao.getById(commentId);
		BussinessPreconditions.checkArgument(null != comment, "找不到记录");
		comment.setIsdel(DeleteStatus.DELETED.getValue());
		comment.setUpdateTime(new Date());
		txStudentCommentDao.update(comment, new String[]{"isdel", "updateTime"});
	}

	/**
	 * Returns a blank comment holding an empty custom record for the template; the templateId is
	 * copied from that record, so it reflects what getEmptyRecord resolved.
	 */
	@Override
	public CommentInfoDto getEmptyComment(Long orgId, Long templateId) {
		CommentInfoDto commentInfoDto = new CommentInfoDto();
		// 获取自定义模板详情
		commentInfoDto.setCustomRecord(txCustomRecordService.getEmptyRecord(orgId, templateId));
		//模板ID
		commentInfoDto.setTemplateId(commentInfoDto.getCustomRecord().getTemplateId());
		return commentInfoDto;
	}

	/**
	 * Creates a template-based comment by a teacher and its custom record in one transaction that
	 * rolls back on any exception, so a failing record save also undoes the comment row. orgId,
	 * the DTO, templateId and userId must be non-null.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveNewCustomRecordComment(Long orgId, Long teacherId, CommentInfoDto commentInfoDto) {
		BussinessPreconditions.checkArgument(null != commentInfoDto && null != orgId, "param null!");
		BussinessPreconditions.checkArgument(null != commentInfoDto.getTemplateId(), "templateId can not be null");
		BussinessPreconditions.checkArgument(null != commentInfoDto.getUserId(), "userId can not be null");

		TxStudentComment comment = new TxStudentComment();
		comment.setConsultUserId(commentInfoDto.getConsultUserId());
		comment.setUserId(commentInfoDto.getUserId());
		comment.setOrgId(orgId);
		comment.setTemplateId(commentInfoDto.getTemplateId());
		comment.setStorageIds(commentInfoDto.getStorageIds());
		comment.setContent(commentInfoDto.getContent());
		comment.setCreateTime(new Date());
		comment.setUpdateTime(comment.getCreateTime());
		// Template comments are always growth comments that notify parents, with type and follow
		// type 0 and a normal delete status.
		comment.setGrowthComments(Flag.TRUE.getInt());
		comment.setNotifyParents(Flag.TRUE.getInt());
		comment.setCreatorTeacherId(teacherId);
		comment.setType(0);
		comment.setFollowType(0);
		// The comment is saved next and its id is then passed to saveNewRecord, so the save must
		// come first.
		comment.setIsdel(DeleteStatus.NORMAL.getValue());

		// 保存记录
		txStudentCommentDao.save(comment, false, new String[0]);
		//保存自定义模板
		txCustomRecordService.saveNewRecord(orgId, comment.getId(), commentInfoDto.getCustomRecord());
	}
}
