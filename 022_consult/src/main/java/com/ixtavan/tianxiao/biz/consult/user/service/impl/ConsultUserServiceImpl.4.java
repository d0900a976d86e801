package com.ixtavan.tianxiao.biz.consult.user.service.impl;

import com.ixtavan.tianxiao.biz.consult.dto.request.MergeConsulterRequestDto;
import com.ixtavan.tianxiao.biz.consult.user.service.ConsultUserService;
import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MessageSource;
import com.ixtavan.tianxiao.dal.roster.dao.CustomFieldValueDao;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.CustomFieldValue;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentCommentService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentTagService;
import com.ixtavan.tianxiao.sal.student.api.customFields.CustomFieldValueService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.base.Preconditions;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Merges one consult user of an org into another, and registers consult users found by WeChat open
 * id or student id.
 */
@Service
public class ConsultUserServiceImpl implements ConsultUserService {
	private static final Logger log = LoggerFactory.getLogger(ConsultUserServiceImpl.class);

    @Resource
    private TxConsultUserDao consultUserDao;
    @Resource
    private OrgStudentTagService orgStudentTagService;
    @Resource
    private OrgStudentCommentService orgStudentCommentService;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private FansDao fansDao;
    @Autowired
    private OrgStorageDao orgStorageDao;
    @Autowired
    private CustomFieldValueDao customFieldValueDao;
    @Autowired
    private CustomFieldValueService customFieldValueService;

    /**
     * Order matters. Tags and comments are merged while both rows are live. The source's consult
     * source is applied to dest before mergeStudentInfo, which copies it onto the student. Any
     * exception rolls back every write, the source's deletion included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mergeCosulter(MergeConsulterRequestDto param, Long orgId, Long cascadeId) throws BussinessException {
        // A null cascadeId is stored as 0 on the destination by updateDestConsultUser.
        if (cascadeId == null) {
            cascadeId = 0L;
        }
        Preconditions.checkNotNull(orgId, "org id can not be null");
        this.paramValidator(param);
        TxConsultUser sourceConsultUser = consultUserDao.getOrgConsultUser(orgId, param.getSourceConsulter());
        log.info("ConsultUserServiceImpl:mergeCosulter-------sourceConsultUser={}", sourceConsultUser);
        if (sourceConsultUser == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "原始咨询用户不存在");
        }
        TxConsultUser destConsultUser = consultUserDao.getOrgConsultUser(orgId, param.getDestConsulter());
        log.info("ConsultUserServiceImpl:mergeCosulter-------destConsultUser={}", destConsultUser);
        if (destConsultUser == null) {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR, "目标咨询用户不存在");
        }

        // May set dest's userId and studentId in memory. Nothing is written until
        // updateDestConsultUser saves dest.
        OrgStudent student = getAndSetStudentId(param, orgId, destConsultUser);
        log.info("ConsultUserServiceImpl:mergeCosulter-------student={}", student);

        //////////////////////////////// 消除冲突 ///////////////////////////////
        //3. merge tags
        orgStudentTagService.mergeTags(sourceConsultUser, destConsultUser, orgId);
        //4. merge comments
        orgStudentCommentService.mergeCommentRecord(sourceConsultUser, destConsultUser, orgId);
        // Only delStatus and updateTime are written. The in-memory source keeps its other values,
        // and the merge steps below still read them.
        this.deleteSourceConsult(sourceConsultUser);
        //来源
        this.updateConsultSouce(sourceConsultUser, destConsultUser);
        //5. save TxStudent, TxConsultUser
        this.mergeStudentInfo(param, sourceConsultUser, destConsultUser, orgId, student, cascadeId);

        //solr for source
        this.updateSolr(sourceConsultUser);
        //solr for destination
        this.updateSolr(destConsultUser);
    }

    /**
     * Returns null and leaves dest untouched when no positive studentId is given. A student from
     * another org is rejected even if it exists.
     */
    private OrgStudent getAndSetStudentId(MergeConsulterRequestDto param, Long orgId, TxConsultUser destConsultUser) throws BussinessException {
        OrgStudent student = null;
        Long studentId = param.getStudentId();
        if (param.getStudentId() != null && param.getStudentId() > 0) {
            if (studentId == null || studentId == 0L) {
                throw new BussinessException(CommonErrorCode.PERMISSION_DENY, "无权合并该学生");
            }
            student = orgStudentDao.getById(studentId);
            if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
                throw new BussinessException(CommonErrorCode.UNKNOW, "学生不存在");
            }
            destConsultUser.setUserId(student.getUserId());
            destConsultUser.setStudentId(student.getId());
        }
        return student;
    }

    /**
     * The student row is touched only when a positive studentId was given. Dest and its custom
     * fields are always saved.
     */
    private void mergeStudentInfo(MergeConsulterRequestDto param, TxConsultUser sourceConsultUser, TxConsultUser destConsultUser, Long orgId, OrgStudent student, Long cascadeId) {
        if (param.getStudentId() != null && param.getStudentId() > 0) {
            this.getAndSetStudent(param, orgId, destConsultUser.getUserId(), student, sourceConsultUser, destConsultUser.getConsultSource());
        }
        //更新目标咨询用户
        this.updateDestConsultUser(destConsultUser, param, sourceConsultUser, cascadeId);
        //更新目标咨询用户的自定义字段
        this.updateDestConsultUserCustomFiled(orgId, destConsultUser, sourceConsultUser);
    }

    /**
     * The student's own values win. Source values only fill blanks. Strings that are null or blank
     * count as empty. Gender and relationship count as empty when null or negative, and branch
     * counts as empty when null or 0. For dates the later one wins.
     */
    private void getAndSetStudent(MergeConsulterRequestDto param, Long orgId, Long userId, OrgStudent student, TxConsultUser sourceConsultUser, Integer consultSource) {
        if (student != null) {
            log.debug("from student:{}", student);

            student.setAddress(mergeProperties(sourceConsultUser.getAddress(), student.getAddress()));
            student.setDegreeClass(mergeProperties(sourceConsultUser.getDegreeClass(), student.getDegreeClass()));
            student.setFatherOccupation(mergeProperties(sourceConsultUser.getFatherOccupation(), student.getFatherOccupation()));
            student.setMatherOccupation(mergeProperties(sourceConsultUser.getMatherOccupation(), student.getMatherOccupation()));
            student.setName(mergeProperties(sourceConsultUser.getName(), student.getName()));
            student.setNextRemindTime(mergeProperties(sourceConsultUser.getNextRemindTime(), student.getNextRemindTime()));
            student.setParentName(mergeProperties(sourceConsultUser.getParentName(), student.getParentName()));
            student.setParentMobile(mergeProperties(sourceConsultUser.getParentMobile(), student.getParentMobile()));
            student.setBirthday(mergeProperties(sourceConsultUser.getBirthday(), student.getBirthday()));
            student.setSchool(mergeProperties(sourceConsultUser.getSchool(), student.getSchool()));
            // showMobile takes the source mobile only when the student's mobile is blank.
            student.setShowMobile(mergeProperties(sourceConsultUser.getMobile(), student.getMobile()));
            if (((student.getGender() == null) || student.getGender() < 0) && sourceConsultUser.getSex() != null) {
                student.setGender(sourceConsultUser.getSex());
            }
            student.setQq(mergeProperties(sourceConsultUser.getQq(), student.getQq()));
            if (((student.getRelationship() == null) || student.getRelationship() < 0) && sourceConsultUser.getRelatives() != null) {
                student.setRelationship(sourceConsultUser.getRelatives());
            }
            student.setMail(mergeProperties(sourceConsultUser.getMail(), student.getMail()));
            if (((student.getBranchId() == null) || student.getBranchId() == 0L)
                    && sourceConsultUser.getCampusOrgId() != null && sourceConsultUser.getCampusOrgId() > 0) {
                student.setBranchId(sourceConsultUser.getCampusOrgId().longValue());
            }
            //头像
            if (((student.getAvatar() == null) || student.getAvatar() == 0L)
                    && StringUtils.isNotBlank(sourceConsultUser.getPortrait())
                    && StringUtils.isNotBlank(sourceConsultUser.getPortrait())) {
                // The portrait is parsed into fid, sn and mime type. The first matching storage
                // row becomes the avatar. If no row matches, the avatar stays as it was.
                String portrait = sourceConsultUser.getPortrait();
                String fid = OrgStorage.parseFid(portrait);
                String sn = OrgStorage.parseSn(portrait);
                Integer mimeType = OrgStorage.parseMimetype(portrait);
                if (StringUtils.isNotBlank(fid) && StringUtils.isNotBlank(sn) && mimeType != null) {
                    List<OrgStorage> list = orgStorageDao.list(fid, sn, mimeType);
                    if (CollectionUtils.isNotEmpty(list)) {
                        student.setAvatar(list.get(0).getId().longValue());
                    }
                }
            }
            //weixin
            if (StringUtils.isBlank(student.getWeixin()) && StringUtils.isNotBlank(sourceConsultUser.getWeixinOpenId())) {
                student.setWeixin(sourceConsultUser.getWeixinOpenId());
            }

            //output
            log.debug("to student:{}", student);

            //来源
            if (consultSource != null) {
                student.setSource(consultSource);
                //org渠道录入
                if (consultSource.intValue() == MessageSource.ONLINE_IM.getValue()) {
                    student.setOrigin(0);
                }
                else {
                    student.setOrigin(1);
                }
            }
            else {
                //org渠道录入
                student.setOrigin(1);
            }
            orgStudentDao.update(student, false);

        }
    }

    /**
     * The consult user created earlier keeps its source. With equal create times, dest keeps its
     * own.
     */
    private void updateConsultSouce(TxConsultUser sourceConsultUser, TxConsultUser destConsultUser) {
        if (sourceConsultUser.getCreateTime().before(destConsultUser.getCreateTime())) {
            destConsultUser.setConsultSource(sourceConsultUser.getConsultSource());
        }
    }

    /**
     * Dest values win and source values fill blanks, as in getAndSetStudent. Birthday is filled
     * only when null. Consult status, intension level, sex, relatives and consult source are
     * filled when null or negative. For the tracking times the later one wins. The row is then
     * saved whole.
     */
    void updateDestConsultUser(TxConsultUser destConsultUser, MergeConsulterRequestDto param, TxConsultUser sourceConsultUser, Long cascadeId) {
        destConsultUser.setAddress(mergeProperties(sourceConsultUser.getAddress(), destConsultUser.getAddress()));
        if (destConsultUser.getBirthday() == null && sourceConsultUser.getBirthday() != null) {
            destConsultUser.setBirthday(sourceConsultUser.getBirthday());
        }
        if (((destConsultUser.getConsultStatus() == null) || destConsultUser.getConsultStatus() < 0)
                && sourceConsultUser.getConsultStatus() != null) {
            destConsultUser.setConsultStatus(sourceConsultUser.getConsultStatus());
        }
        destConsultUser.setDegreeClass(mergeProperties(sourceConsultUser.getDegreeClass(), destConsultUser.getDegreeClass()));
        destConsultUser.setFatherOccupation(mergeProperties(sourceConsultUser.getFatherOccupation(), destConsultUser.getFatherOccupation()));
        if (((destConsultUser.getIntensionLevel() == null) || destConsultUser.getIntensionLevel() < 0)
                && sourceConsultUser.getIntensionLevel() != null) {
            destConsultUser.setIntensionLevel(sourceConsultUser.getIntensionLevel());
        }
        destConsultUser.setMatherOccupation(mergeProperties(sourceConsultUser.getMatherOccupation(), destConsultUser.getMatherOccupation()));
        destConsultUser.setMobile(mergeProperties(sourceConsultUser.getMobile(), destConsultUser.getMobile()));
        destConsultUser.setNextRemindTime(mergeProperties(sourceConsultUser.getNextRemindTime(), destConsultUser.getNextRemindTime()));
        destConsultUser.setParentName(mergeProperties(sourceConsultUser.getParentName(), destConsultUser.getParentName()));
        destConsultUser.setParentMobile(mergeProperties(sourceConsultUser.getParentMobile(), destConsultUser.getParentMobile()));
        destConsultUser.setSchool(mergeProperties(sourceConsultUser.getSchool(), destConsultUser.getSchool()));
        destConsultUser.setName(mergeProperties(sourceConsultUser.getName(), destConsultUser.getName()));
        destConsultUser.setWeixin(mergeProperties(sourceConsultUser.getWeixin(), destConsultUser.getWeixin()));
        destConsultUser.setWeixinAppId(mergeProperties(sourceConsultUser.getWeixinAppId(), destConsultUser.getWeixinAppId()));
        destConsultUser.setWeixinNickName(mergeProperties(sourceConsultUser.getWeixinNickName(), destConsultUser.getWeixinNickName()));
        destConsultUser.setWeixinOpenId(mergeProperties(sourceConsultUser.getWeixinOpenId(), destConsultUser.getWeixinOpenId()));
        destConsultUser.setPortrait(mergeProperties(sourceConsultUser.getPortrait(), destConsultUser.getPortrait()));
        if (((destConsultUser.getSex() == null) || destConsultUser.getSex() < 0) && sourceConsultUser.getSex() != null) {
            destConsultUser.setSex(sourceConsultUser.getSex());
        }
        // The merged user is always marked valid, whatever either side held.
        destConsultUser.setIsInvalid(Flag.FALSE.getInt());
        destConsultUser.setReasonForInvalid("");

        destConsultUser.setFinallyHoldTime(mergeProperties(sourceConsultUser.getFinallyHoldTime(), destConsultUser.getFinallyHoldTime()));
        destConsultUser.setLastPullTime(mergeProperties(sourceConsultUser.getLastPullTime(), destConsultUser.getLastPullTime()));
        destConsultUser.setLastPushTime(mergeProperties(sourceConsultUser.getLastPushTime(), destConsultUser.getLastPushTime()));
        destConsultUser.setLastInvalidTime(mergeProperties(sourceConsultUser.getLastInvalidTime(), destConsultUser.getLastInvalidTime()));
        destConsultUser.setLastBrowseTime(mergeProperties(sourceConsultUser.getLastBrowseTime(), destConsultUser.getLastBrowseTime()));
        destConsultUser.setLastRemindTime(mergeProperties(sourceConsultUser.getLastRemindTime(), destConsultUser.getLastRemindTime()));

        destConsultUser.setQq(mergeProperties(sourceConsultUser.getQq(), destConsultUser.getQq()));
        if (((destConsultUser.getRelatives() == null) || destConsultUser.getRelatives() < 0)
                && sourceConsultUser.getRelatives() != null) {
            destConsultUser.setRelatives(sourceConsultUser.getRelatives());
        }
        if (((destConsultUser.getConsultSource() == null) || destConsultUser.getConsultSource() < 0)
                && sourceConsultUser.getConsultSource() != null) {
            destConsultUser.setConsultSource(sourceConsultUser.getConsultSource());
        }
        destConsultUser.setMail(mergeProperties(sourceConsultUser.getMail(), destConsultUser.getMail()));
        //cascade Id
        destConsultUser.setCascadeId(cascadeId);
        consultUserDao.update(destConsultUser);
    }

    /**
     * Copies only the fields dest lacks. Where both have a value, dest's is kept even if they
     * differ. The source rows are not changed. An empty source map writes nothing.
     */
    void updateDestConsultUserCustomFiled(Long orgId, TxConsultUser destConsultUser, TxConsultUser sourceConsultUser) {
        Date now = new Date();
        Map<Long, CustomFieldValue> destMap = customFieldValueService.mapFieldValues(orgId, false, destConsultUser.getId());
        Map<Long, CustomFieldValue> sourceMap = customFieldValueService.mapFieldValues(orgId, false, sourceConsultUser.getId());
        if (MapUtils.isNotEmpty(sourceMap)) {
            List<CustomFieldValue> listAdd = new ArrayList<>();
            CustomFieldValue destValue = null;
            CustomFieldValue sourceValue = null;
            for (Long fieldId : sourceMap.keySet()) {
                destValue = destMap.get(fieldId);
                sourceValue = sourceMap.get(fieldId);
                if (destValue == null && sourceValue != null) {
                    //新增
                    destValue = new CustomFieldValue();
                    destValue.setId(null);
                    destValue.setCreateTime(now);
                    destValue.setUpdateTime(now);
                    // New rows belong to dest, including the studentId that getAndSetStudentId may
                    // have just set.
                    destValue.setConsultUserId(destConsultUser.getId());
                    destValue.setStudentId(destConsultUser.getStudentId());
                    destValue.setOrgId(orgId);
                    destValue.setFieldId(fieldId);
                    destValue.setFieldType(sourceValue.getFieldType());
                    destValue.setValue(sourceValue.getValue());
                    listAdd.add(destValue);
                }
            }
            if (CollectionUtils.isNotEmpty(listAdd)) {
                customFieldValueDao.saveAll(listAdd);
            }
        }
    }

    /**
     * Dest wins when both are non-blank. The result is never null. For example, ("a", " ") gives
     * "a", ("a", "b") gives "b", and (null, "") gives "".
     */
    private String mergeProperties(String source, String dest) {
        if (StringUtils.isNotBlank(source) && StringUtils.isNotBlank(dest)) {
            return dest;
        }
        if (StringUtils.isNotBlank(source) && StringUtils.isBlank(dest)) {
            return source;
        }
        if (StringUtils.isBlank(source) && StringUtils.isNotBlank(dest)) {
            return dest;
        }
        return "";
    }

    /**
     * Returns the later date, or dest when both are equal. Returns null only when both are null.
     * For example, source 10:00 and dest 09:00 give 10:00.
     */
    private Date mergeProperties(Date source, Date dest) {
        if (source != null && dest != null) {
            return source.getTime() > dest.getTime() ? source : dest;
        }
        if (dest != null) {
            return dest;
        }
        if (source != null) {
            return source;
        }
        return null;
    }

    /**
     * Soft delete. The backlog for the source is cleared before the row is written.
     */
    void deleteSourceConsult(TxConsultUser sourceConsultUser) {
        sourceConsultUser.setDelStatus(DeleteStatus.DELETED.getValue());
        sourceConsultUser.setUpdateTime(new Date());
        //del backlog
        delSysBacklog(sourceConsultUser.getOrgId(), sourceConsultUser);
        log.info("deleteSourceConsult.sourceConsultUser:{}", sourceConsultUser);
        consultUserDao.update(sourceConsultUser, "delStatus", "updateTime");
    }

    /**
     * A null id throws NullPointerException through Preconditions, not BussinessException.
     */
    private void paramValidator(MergeConsulterRequestDto param) {
        Preconditions.checkNotNull(param.getSourceConsulter(), "source consulter id can not be null");
        Preconditions.checkNotNull(param.getDestConsulter(), "destination consulter id can not be null");
    }

    @Transactional(readOnly = true)
    @Override
    public List<TxConsultUser> searchHasMobileConsulter(PageDto pageDto, String format, String value) {
        List<TxConsultUser> consulters = consultUserDao.searchHasMobileConsulter(pageDto, format, value);
        log.debug("consulters:{}", consulters);
        return consulters;
    }
    
    /**
     * Returns the id of the existing consult user for this open id, relinking it to the student if
     * needed. Otherwise it creates a new one.
     */
    @Transactional(rollbackFor = { Exception.class, BussinessException.class })
	@Override
	public Long regConsulter(Long orgId, String openId, String showName, Long studentId) {
		List<TxConsultUser> consulters = null;
		// A blank open id or "0" skips the consult user lookup, so a new consult user is always
		// created.
		if (StringUtils.isNotBlank(openId) && !openId.equals("0")) {
			consulters = consultUserDao.lookByParams(orgId, openId);
		} else {
			openId = "";
		}
		// 直接根据studentID取学生信息
		OrgStudent student = null;
		if (studentId != null && studentId > 0) {
			student = orgStudentDao.getById(studentId);
			// A student from another org is ignored, not rejected. The open id lookup below is
			// tried instead.
			if (student == null || student.getOrgId().longValue() != orgId.longValue()) {
				student = null;
			}
		}
		// 2. 根据openid 判断是否存在学生,获得学生id
		if (student == null) {
			List<OrgStudent> orgStudents = orgStudentDao.getStudentByOpenIdAndOrgId(orgId, openId);
			if (orgStudents != null && orgStudents.size() > 0) {
				// With several matches, the first student is used.
				student = orgStudents.get(0);
				studentId = student.getId();
			}
		}
		// 3. 如果之前注册过咨询用户，则更新咨询用户信息，并返回咨询用户的id
		if (consulters != null && !consulters.isEmpty()) {
			TxConsultUser consulter = consulters.get(0);
			// studentId is non-null whenever student is set here. Either it was passed in, or it
			// was taken from the matched student.
			if (student != null && !studentId.equals(consulter.getStudentId())) {
				consulter.setStudentId(studentId);
				consulter.setUpdateTime(new Date());
				consulter.setMobile(student.getMobile());
				consulter.setUserId(student.getUserId());
				// Only the studentId, updateTime and userId columns are written.
				consultUserDao.update(consulter, "studentId", "updateTime", "userId");
			}
			return consulters.get(0).getId();
		}
		return saveAndReturnId(orgId, openId, showName, student);
	}

	/**
	 * New consult users take their source from the student. Without a student, the source is
	 * WECHAT.
	 */
	private Long saveAndReturnId(Long orgId, String openId, String showName, OrgStudent student) {
		TxConsultUser consultUser = new TxConsultUser();
		consultUser.setWeixinOpenId(openId);
		// The app id comes from the fan record only for a real open id.
		if (StringUtils.isNotBlank(openId) && !"0".equals(openId)) {
			Fans fans = fansDao.getByOpenId(openId);
			if (fans != null) {
				consultUser.setWeixinAppId(fans.getAuthorizerAppId());
			}
		}
		consultUser.setName(showName);
		consultUser.setNickName(showName);
		consultUser.setOrgId(orgId);
		if (student != null) {
			consultUser.setStudentId(student.getId());
			consultUser.setUserId(student.getUserId());
			consultUser.setMobile(student.getMobile());
			consultUser.setNextRemindTime(student.getNextRemindTime());
			consultUser.setConsultSource(student.getSource());
		} else {
			consultUser.setConsultSource(MessageSource.WECHAT.getValue());
		}
		consultUserDao.save(consultUser);
		// A backlog is added only when a next remind time was copied from the student. It uses the
		// id that save assigned.
		if (consultUser.getNextRemindTime() != null) {
			addSysBacklog(orgId, consultUser.getId());
		}
		return consultUser.getId();
	}
}
