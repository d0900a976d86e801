package com.ixtavan.tianxiao.biz.consult.user.service.impl;
import com.ixtavan.tianxiao.biz.consult.enums.CallUserType;
import com.ixtavan.tianxiao.biz.consult.user.dto.ConsulterDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.request.ListConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.CallStudentInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.GetConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.dto.response.SimpleConsulterInfoResponseDto;
import com.ixtavan.tianxiao.biz.consult.user.exception.NoAvailableMobileException;
import com.ixtavan.tianxiao.biz.consult.user.exception.NonConsultUserException;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.advisory.dao.OrgCallRecorderDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.constant.StudentType;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoMContext;
import com.ixtavan.tianxiao.sal.callservice.dto.BidirectionalCallResponse;
import com.ixtavan.tianxiao.sal.callservice.dto.MakeCallDto;
import com.ixtavan.tianxiao.sal.callservice.service.CallService;
import com.ixtavan.tianxiao.sal.organization.org.service.TxCascadeCredentialService;
import com.ixtavan.tianxiao.sal.organization.org.service.impl.RequestSourceDesc;
import com.ixtavan.tianxiao.sal.organization.utils.DataAuthority;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.dto.response.OrgCommentsListReponse;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.mobile.MaskUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Consult-user queries and calls for one org. Every lookup by id checks that the record belongs to
 * the given orgId and throws NonConsultUserException otherwise.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService {

    @Resource
    private TxConsultUserDao consultUserDao;
    @Resource
    private OrgStudentCommentService orgStudentCommentService;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgCallRecorderDao orgCallRecorderDao;
    @Resource
    private CallService callService;
    @Resource
    private OrgInfoDao orgInfoDao;
    @Resource
    private UserDao userDao;
    @Autowired
    private TxCascadeCredentialService credentialService;

    private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);


    /**
     * 根据consultId或userNumber查询对应的学员id、咨询用户id和用户角色
     */
    @Override
    @Transactional(readOnly = true)
    public GetConsulterInfoResponseDto getExistStudentId(Long orgId, Long consulterId, Long userNumber) throws NonConsultUserException {
        Preconditions.checkNotNull(orgId, "org id can not be null");
        // At least one key is required; when both are given, consulterId wins and userNumber is
        // ignored.
        Preconditions.checkArgument(consulterId != null || userNumber != null, "user number");
        GetConsulterInfoResponseDto result = new GetConsulterInfoResponseDto();
        if (consulterId != null) {
            TxConsultUser consultUser = consultUserDao.getById(consulterId, "orgId", "userId",
                    "mobile", "delStatus", "studentId", "isConsulter");
            log.debug("consultUser:{}", consultUser);
            // Missing, other-org or non-NORMAL consult users are rejected as not found.
            if (consultUser == null || !orgId.equals(consultUser.getOrgId())
                    || consultUser.getDelStatus() != DeleteStatus.NORMAL.getValue()) {
                throw new NonConsultUserException(consulterId);
            }
            //先看看这个用户是否是已经导入的用户（是否包含有studentId）
            if (null != consultUser.getStudentId() && consultUser.getStudentId() > 0) {
                result.setStudentId(consultUser.getStudentId());
            } else {
                //如果包含有userId但是不包含studentId,则按userId查询机构学员
                Long userId = consultUser.getUserId();
                if (userId != null && userId > 0) {
                    OrgStudent orgStudent = orgStudentDao.getStudentByUserId(orgId, userId,
                            "id", "userId", "delStatus");
                    log.info("getExistStudentId-----orgStudent={}", orgStudent);
                    //若找到包含userId的orgStudent并且该数据未被删除，则将其ID作为studentId
                    if (null != orgStudent && orgStudent.getDelStatus() == DeleteStatus.NORMAL.getValue()) {
                        result.setStudentId(orgStudent.getId());
                        // Writes the found roster id back onto consultUser so getUserRole below
                        // reports STUDENT without another lookup.
                        consultUser.setStudentId(orgStudent.getId());
                    }
                }
            }
            result.setConsultUserId(consulterId);
            // In this branch the role is always set; in the userNumber branch it is set only when
            // a roster student is found, and stays unset when a consult user matched.
            result.setUserRole(getUserRole(consultUser));

        } else if (userNumber != null) {
            User user = userDao.getByNumber(userNumber, 
                    "id",
                    "mobile");
            // An unknown user number is a parameter error, not NonConsultUserException.
            if (user == null) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR, "无法查询到平台用户,用户表示:" + userNumber);
            }
            //先去咨询用户中查询是否存在相同学生
            List<TxConsultUser> list = consultUserDao.lookByUserId(orgId, user.getId(), "id", "studentId");
            log.info("getExistStudentId------List<TxConsultUser> list={}", list);
            if (CollectionUtils.isNotEmpty(list)) {
                // With several consult users for the same platform user, only the first returned
                // is used.
                TxConsultUser consulter = list.get(0);
                if (null != consulter.getStudentId() && consulter.getStudentId() > 0) {
                    result.setStudentId(consulter.getStudentId());
                }
                result.setConsultUserId(consulter.getId());
            } else {
                //再去机构学员中查询是否存在相同的用户信息
                OrgStudent orgStudent = orgStudentDao.getStudent(orgId, user.getId(), DeleteStatus.NORMAL.getValue(), "id", "userId", "delStatus");
                log.info("getExistStudentId-----orgStudent={}", orgStudent);
                if (null != orgStudent) {
                    result.setStudentId(orgStudent.getId());
                    result.setUserRole(MsgUserRole.STUDENT.getValue());
                }
            }
        }
        return result;
    }


    /**
     * Order matters: an existing studentId wins, then a live roster student for the userId, then
     * isConsulter picks CLUE (1) or CONSULT (anything else). Side effect: sets studentId on the
     * passed user when found by userId. Needs orgId, userId and isConsulter loaded on the user.
     */
    public Integer getUserRole(TxConsultUser user) {
        MsgUserRole userType = null;

        if (user.getStudentId() != null && user.getStudentId() > 0) {
            userType = MsgUserRole.STUDENT;       //按studentId
        } else if (user.getUserId() != null && user.getUserId() > 0) {        //再按userId   + 重置studentId
            OrgStudent orgStudent = orgStudentDao.getStudent(user.getOrgId(), user.getUserId(), DeleteStatus.NORMAL.getValue());
            if (orgStudent != null) {
                userType = MsgUserRole.STUDENT;
                user.setStudentId(orgStudent.getId());
            }
        }

        if (userType == null) {
            if (user.getIsConsulter() == 1) {
                userType = MsgUserRole.CLUE;
            } else {
                userType = MsgUserRole.CONSULT;
            }
        }
        return userType.getValue();
    }

    @Override
    @Transactional(readOnly = true)
    public List<SimpleConsulterInfoResponseDto> searchConsulterInfos(Integer type, Long orgId, ListConsulterRequestDto request, PageDto pageDto) {
        Preconditions.checkNotNull(orgId, "org id can not be null");
        if (request == null) {
            request = new ListConsulterRequestDto();
        }
        // Read once for the whole page; decides whether roster mobiles are shown or masked.
        boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        List<TxConsultUser> users = queryResult(type, orgId, request, pageDto);
        // Empty or null search result yields an immutable empty list.
        if (CollectionUtils.isNotEmpty(users)) {
            List<SimpleConsulterInfoResponseDto> result = Lists.newArrayList();
            Set<Long> studentIds = new HashSet<>();
            for (TxConsultUser user : users) {
                if (user.getStudentId() != null && user.getStudentId() > 0) {
                    studentIds.add(user.getStudentId());
                }
                result.add(buildSimpleConsultInfo(user));
            }
            // Roster enrichment runs only when type is null or 1.
            if (null == type || (null != type && 1 == type)) {
                // Roster students are fetched in one batch for all linked ids, keyed by id.
                Map<Long, OrgStudent> cache = getAndCacheStudents(studentIds);
                for (SimpleConsulterInfoResponseDto dto : result) {
                    Long studentId = dto.getStudentId();
                    if (studentId != null && studentId > 0) {
                        OrgStudent stu = cache.get(studentId);
                        if (stu != null) {
                            //处理学生名称以及学生id
                            dto.setStudentId(stu.getId());
                            // Blank roster name: the display name is replaced by nickname, else by
                            // the masked roster mobile. Non-blank: only studentName is set and
                            // name keeps the consult user's name.
                            if (StringUtils.isBlank(stu.getName())) {
                                if (StringUtils.isNotEmpty(stu.getNickName())) {
                                    dto.setName(stu.getNickName());
                                } else {
                                    dto.setName(MaskUtil.maskMobile(stu.getMobile()));
                                }
                            } else {
                                dto.setStudentName(stu.getName());
                            }

                            //展示权限
                            String mobile = stu.getMobile();
                            // Only rows with a matching roster student get their mobile replaced
                            // and masked here; other rows keep the consult user's mobile set in
                            // buildSimpleConsultInfo.
                            if (!isShow) {
                                dto.setMobile(MaskUtil.maskMobile(mobile));
                            } else {
                                dto.setMobile(mobile);
                            }

                        }
                    }

                }
            }
            return result;
        }

        return Collections.emptyList();
    }


    @DataAuthority(resourceTypes = RequestSourceDesc.CONSULT_LIST)
    private List<TxConsultUser> queryResult(Integer type, Long orgId, ListConsulterRequestDto request, PageDto pageDto) {
        log.info("ListConsulterRequestDto is : {} ", request);
        Set<Integer> consultSources = Sets.newHashSet();
        // A comma-separated consultSources list takes precedence over the single consultSource.
        // Entries that are not plain digits, such as "-1" or "a", are logged and skipped; digit
        // strings beyond int range still throw from parseInt.
        if (StringUtils.isNoneBlank(request.getConsultSources())) {
            for (String consultSource : StringUtils.splitByWholeSeparator(request.getConsultSources(), ",")) {
                if (!StringUtils.isNumeric(consultSource)) {
                    log.warn("error consult course :{},ignore condition", consultSource);
                } else {
                    consultSources.add(Integer.parseInt(consultSource));
                }
            }
        } else if (request.getConsultSource() != null) {
            consultSources.add(request.getConsultSource());
        }

        Integer txCascadeId = TianxiaoMContext.getTXCascadeId();
        // When the data-authority check passes, the cascade filter is dropped (null), so the
        // search spans the whole org instead of only the caller's cascade account.
        if (RequestSourceDesc.CONSULT_LIST.canAccess("queryResult", getClass(), Integer.class,
                Long.class, ListConsulterRequestDto.class, PageDto.class)) {
            txCascadeId = null;
        }

        List<TxConsultUser> users = consultUserDao.search(type, request.getKey(), orgId, txCascadeId, request.getIntensionLevel(),
                consultSources, request.getStartTime(), request.getEndTime(), pageDto);
        log.info("query size is : {} ", users.size());
        return users;
    }


    /**
     * Returns an empty map for null or empty input, or when nothing is found; otherwise maps
     * roster id to student with only the listed columns loaded.
     */
    private Map<Long, OrgStudent> getAndCacheStudents(Set<Long> studentIds) {
        Map<Long, OrgStudent> studentMap = Maps.newHashMap();
        if (studentIds == null || studentIds.isEmpty()) {
            return studentMap;
        }
        List<OrgStudent> students = orgStudentDao.getByIds(studentIds,
                "id",
                "name",
                "nickName",
                "mobile",
                "showMobile");
        if (students == null || students.isEmpty()) {
            return studentMap;
        }
        studentMap = CollectorUtil.collectMap(students, new Function<OrgStudent, Long>() {
            @Override
            public Long apply(OrgStudent input) {
                return input.getId();
            }
        });
        return studentMap;
    }

    private SimpleConsulterInfoResponseDto buildSimpleConsultInfo(TxConsultUser user) {
        SimpleConsulterInfoResponseDto dto = new SimpleConsulterInfoResponseDto();
        // Consult users from the MARKING source are shown as ONLINE_IM; other sources map by their
        // own type.
        if (user.getConsultSource() == MessageSource.MARKING.getValue()) {
            dto.setConsultType(MessageSource.ONLINE_IM);
        } else {
            dto.setConsultType(MessageSource.getByType(user.getConsultSource()));
        }
        dto.setConsultUserId(user.getId());
        dto.setIntensionLevel(user.getIntensionLevel());
        dto.setMobile(user.getMobile());
        // Blank names get a fixed placeholder label.
        dto.setName(StringUtils.isNotBlank(user.getName()) ? user.getName() : "在线留单学生");
        dto.setNumber(user.getUserNumber());
        dto.setStudentId(user.getStudentId());
        return dto;
    }


    @Override
    @Transactional(readOnly = true)
    public CallStudentInfoResponseDto getCallStudentInfoByMobile(Long consulterId, String mobile, Long orgId, Integer cascadeId) throws NonConsultUserException {
        // Mobile must be non-blank and both ids positive.
        Preconditions.checkArgument(StringUtils.isNoneBlank(mobile), "mobile is illegal");
        Preconditions.checkArgument(orgId != null && orgId > 0, "org id is illegal");
        Preconditions.checkArgument(consulterId != null && consulterId > 0, "consulter id is illegal");
        CallStudentInfoResponseDto result = new CallStudentInfoResponseDto();
        result.setMobile(mobile);
        TxConsultUser user = consultUserDao.getById(consulterId, "id", "name", "weixinNickName",
                "mobile", "orgId");
        if (user == null || user.getOrgId().longValue() != orgId.longValue()) {
            throw new NonConsultUserException(consulterId);
        }
        result.setConsulterId(user.getId());
        // From here on the stored consult-user mobile is used for the call-count lookup; the
        // result keeps the mobile passed in.
        mobile = user.getMobile();
        result.setStudentName(user.getName());
        //通话信息
        OrgInfo info = orgInfoDao.getOrgInfo(orgId.intValue(), "extension");
        // The org must have an extension assigned; otherwise the call fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(info != null && StringUtils.isNoneBlank(info.getExtension()), "机构分机号未分配");

        OrgCommentsListReponse commentResp = null;
        // Call stats are matched by mobile plus the org's extension, which is why a missing
        // extension fails fast above.
        Map<String, Object> callInfo = orgCallRecorderDao.queryCallCountAndTime(mobile, info.getExtension());
        log.debug("query call info by mobile:{},orgId:{},result:{}", mobile, orgId, callInfo);
        if (callInfo != null) {
            // Stats are read by these exact map keys; the count may be any Number and is narrowed
            // to int.
            String cntKey = "CNT_id";
            Number count = (Number) callInfo.get(cntKey);
            if (count != null) {
                result.setCallCount(count.intValue());
            }
            result.setLastCallTime((Date) callInfo.get("MAX_TIME"));
        }
        OrgStudent orgStudent = null;
        if (user.getStudentId() != null && user.getStudentId() > 0) {
            orgStudent = orgStudentDao.getById(user.getStudentId());
            // A roster student from another org or one marked deleted is discarded, so comments
            // fall back to the consult user's own comments.
            if (orgStudent == null || orgStudent.getOrgId().longValue() != orgId.longValue()
                    || orgStudent.getDelStatus().intValue() == DeleteStatus.DELETED.getValue()) {
                orgStudent = null;
            }
        }
        if (orgStudent != null) {
            result.setStudentId(orgStudent.getId());
            if (StringUtils.isNoneBlank(orgStudent.getName())) {
                result.setStudentName(orgStudent.getName());
            } else if (StringUtils.isNoneBlank(orgStudent.getNickName())) {
                result.setStudentName(orgStudent.getNickName());
            }
            commentResp = orgStudentCommentService.getComments(StudentType.ORG_STUDENTS.getCode(), orgStudent.getId(), orgId, cascadeId, Flag.FALSE.getInt());
            if (commentResp != null && CollectionUtils.isNotEmpty(commentResp.getComments())) {
                log.debug("student comment info:{}", commentResp);
                result.setComments(commentResp.getComments());
            }
        } else {
            commentResp = orgStudentCommentService.getComments(StudentType.CONSULT_USER.getCode(), consulterId, orgId, cascadeId, Flag.FALSE.getInt());
            if (commentResp != null && CollectionUtils.isNotEmpty(commentResp.getComments())) {
                log.debug("consulter comment info:{}", commentResp);
                result.setComments(commentResp.getComments());
            }
        }
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public BidirectionalCallResponse callStudent(Long consulterId, Long studentId, String subscriberTel, CallUserType userType, Long orgId)
            throws NonConsultUserException {
        // At least one id must be positive; when consulterId is non-null it is used and studentId
        // is ignored.
        Preconditions.checkArgument((consulterId != null && consulterId > 0) ||
                studentId != null && studentId > 0, "consulter user id or student id at least have one value");
        Preconditions.checkArgument(userType != null, "user type is illegal");
        Preconditions.checkArgument(orgId != null && orgId > 0, "org id is illegal.");

        MakeCallDto makeCall = new MakeCallDto();
        if (consulterId != null) {
            TxConsultUser user = consultUserDao.getById(consulterId, "userId", "id",
                    "orgId", "mobile", "parentMobile");
            if (user == null || !user.getOrgId().equals(orgId)) {
                throw new NonConsultUserException(consulterId);
            }
            // Fails when there is neither a stored mobile nor a platform user to call.
            if (StringUtils.isBlank(user.getMobile()) && user.getUserId() == 0) {
                log.warn("no cdb user exist and no consulter mobile:{}", user);
                throw new NoAvailableMobileException(consulterId);
            }
            // Without a platform user the call goes out under the anonymous user id.
            if (user.getUserId() != null && user.getUserId() > 0) {
                makeCall.setCalledUserId(user.getUserId());
            } else {
                //没有平台用户时使用匿名用户id
                makeCall.setCalledUserId(CallService.ANONYMOUS_USER_ID);
            }

            //按呼叫对象选择号码
            if (userType.equals(CallUserType.Parent)) {
                if (StringUtils.isBlank(user.getParentMobile())) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未设置咨询客户家长联系电话");
                } else {
                    makeCall.setCalledUserMobile(user.getParentMobile());
                }
            } else {
                if (StringUtils.isNoneBlank(user.getMobile())) {
                    makeCall.setCalledUserMobile(user.getMobile());
                }
            }
        } else {
            OrgStudent orgStudent = orgStudentDao.getById(studentId, "userId", "orgId", "mobile", "parentMobile");
            // A missing roster student or one from another org is reported with
            // NonConsultUserException carrying the student id.
            if (orgStudent == null || !orgStudent.getOrgId().equals(orgId)) {
                throw new NonConsultUserException(studentId);
            }
            makeCall.setCalledUserId(orgStudent.getUserId());
            if (userType.equals(CallUserType.Parent)) {
                if (StringUtils.isBlank(orgStudent.getParentMobile())) {
                    throw new BussinessException(CommonErrorCode.PARAM_ERROR, "未设置花名册学生家长联系电话");
                } else {
                    makeCall.setCalledUserMobile(orgStudent.getParentMobile());
                }
            } else {
                String mobile = orgStudent.getStudentMobile();
                if (StringUtils.isNoneBlank(mobile)) {
                    makeCall.setCalledUserMobile(mobile);
                }
            }
        }

        // The org id is used as the subscriber user id.
        makeCall.setSubscriberUserId(orgId);
        // Subscriber mobile is set only when non-blank.
        if (StringUtils.isNoneBlank(subscriberTel)) {
            makeCall.setSubscriberMobile(subscriberTel);
        }
        log.info("submit call student request:{}", makeCall);
        BidirectionalCallResponse res = callService.bidirectionalCall(makeCall);
        return res;
    }

    @Override
    @Transactional(readOnly = true)
    public ConsulterDto getConsultUserBaseInfo(Long orgId, Long consulterId) throws NonConsultUserException {
        Preconditions.checkNotNull(orgId, "org id can not be null");
        Preconditions.checkNotNull(consulterId, "consult user id can not be null");
        // Loads the full record, unlike the column-limited lookups elsewhere.
        TxConsultUser consultUser = consultUserDao.getById(consulterId);
        if (consultUser == null || !consultUser.getOrgId().equals(orgId)) {
            throw new NonConsultUserException(consulterId);
        }
        ConsulterDto dto = ConsulterDto.convertToDto(consultUser);
        // Blank names get the same placeholder label as the list view.
        if (StringUtils.isBlank(dto.getName())) {
            dto.setStudentName("在线留单学生");
        } else {
            dto.setStudentName(dto.getName());
        }
        boolean isShow = credentialService.isShowMobile(orgId, TianxiaoMContext.getTXCascadeId());
        // Both the student and the parent mobile are masked when the cascade account may not see
        // mobiles.
        if (!isShow) {
            dto.setMobile(MaskUtil.maskMobile(dto.getMobile()));
            dto.setParentMobile(MaskUtil.maskMobile(dto.getParentMobile()));
        }
        return dto;
    }
}
