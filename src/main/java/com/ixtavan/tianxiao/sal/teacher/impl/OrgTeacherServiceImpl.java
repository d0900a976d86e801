/*
 * Manages an organisation's teachers: it creates and edits them through a remote REST endpoint and
 * local tables, terminates, pauses and re-enables them, and builds list and detail DTOs by joining
 * teacher, user, storage, lesson, comment and recommendation lookups. Membership-changing writes
 * end by passing the affected user ids to saveOrUpdateOrgTeacher(orgId, userIds), which rebuilds
 * per-teacher documents for the current calendar month. Listing first queries the document DAO and
 * falls back to the relational DAO when that query throws. Class-record checks from
 * FilterSoftDelTeacherService decide whether a teacher may be deleted and which course-teacher
 * links change status.
 */
package com.ixtavan.tianxiao.sal.teacher.impl;

import com.ixtavan.tianxiao.constant.OrgTeacherStatus;
import com.ixtavan.tianxiao.dal.activity.dao.article.OrgTeacherDocumentMongoDbDao;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeCredentialDao;
import com.ixtavan.tianxiao.dal.org.po.ClassHour;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacher;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeCredential;
import com.ixtavan.tianxiao.dal.solr.dto.OrgTeacherDocument;
import com.ixtavan.tianxiao.dal.solr.enums.OrgTeacherMarkType;
import com.ixtavan.tianxiao.dal.solr.enums.OrgTeacherUseStatus;
import com.ixtavan.tianxiao.dal.storage.dao.StorageDao;
import com.ixtavan.tianxiao.dal.storage.po.Storage;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.dao.TeacherModifiedDao;
import com.ixtavan.tianxiao.dal.user.dao.UserDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.dal.user.po.TeacherModified;
import com.ixtavan.tianxiao.dal.user.po.User;
import com.ixtavan.tianxiao.dto.RestfulResult;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.ErpErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.ParameterException;
import com.ixtavan.tianxiao.sal.common.api.FilterSoftDelTeacherService;
import com.ixtavan.tianxiao.sal.common.api.OrgTeacherForSolrService;
import com.ixtavan.tianxiao.sal.push.constant.Config;
import com.ixtavan.tianxiao.sal.push.utils.RestUtil;
import com.ixtavan.tianxiao.sal.teacher.api.OrgTeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherInfoDto;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeachersDto;
import com.ixtavan.tianxiao.sal.teacher.dto.request.TeacherInfoRequest;
import com.ixtavan.tianxiao.sal.teacher.enums.OrgTeacherSource;
import com.ixtavan.tianxiao.sal.teacher.exception.MongoDbServerException;
import com.ixtavan.tianxiao.sal.teacher.util.OrgTeacherUtil;
import com.ixtavan.tianxiao.sal.teacher.util.TeacherErrorCode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.ArithUtil;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.HtmlUtils;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.ixtavan.tianxiao.util.rest.RestUtils;
import com.ixtavan.tianxiao.util.storage.StorageUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose collaborators are all field-injected. Some methods are static
 * (saveOrEditTeacher, getTokenFromCache, countTime), so they use only the static logger and static
 * utilities, never the injected DAOs.
 */
@Service
public class OrgTeacherServiceImpl implements OrgTeacherService {

    private static final Logger log = LoggerFactory.getLogger(OrgTeacherServiceImpl.class);

    @Autowired
    private OrgTeacherDao orgTeacherDao;
    @Autowired
    private OrgCourseDao orgCourseDao;
    @Autowired
    private UserDao userDao;
    @Autowired
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Autowired
    private OrgAccountDao orgAccountDao;
    @Autowired
    private TeacherDao teacherDao;
    @Autowired
    private OrgCourseGroupRelateDao orgCourseGroupRelateDao;
    @Autowired
    private StorageDao storageDao;
    @Autowired
    private OrgLessonCommentDao orgLessonCommentDao;
    @Autowired
    private OrgClassLessonDao orgClassLessonDao;
    @Autowired
    private TeacherModifiedDao teacherModifiedDao;
    /**
     * Optional injection: when no bean exists this stays null, listByQuery then throws a
     * NullPointerException, listDocs turns it into MongoDbServerException, and
     * list(TeacherInfoRequest) falls back to the relational query.
     */
    @Autowired(required = false)
    private OrgTeacherDocumentMongoDbDao orgTeacherDocumentMongoDbDao;
    @Autowired
    private FilterSoftDelTeacherService filterSoftDelTeacherService;
    @Autowired
    private OrgTeacherForSolrService orgTeacherForSolrService;
    @Autowired
    private TXCascadeCredentialDao txCascadeCredentialDao;
    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;

    /**
     * Checks the name: it must be non-null and at most 15 characters, or Preconditions throws
     * IllegalArgumentException. Checks mobile uniqueness among signed teachers, creates or updates
     * the remote profile, saves the OrgTeacher row, refreshes its documents and returns detail().
     * The remote call must come before the row save because, for a new teacher, it is the step
     * that fills in userId.
     */
    @Override
    public OrgTeacherInfoDto saveTeacher(Long orgId, TeacherInfoRequest request, Long szManagerId) {
        Preconditions.checkArgument(request.getName() != null && request.getName().length() <= 15, "姓名必填,而且不能大于15个字");

        OrgTeacher orgTeacher = null;
        // 修改时需要判断老师手机号是否重复
        if (request.getId() == null) {
            // For a new teacher, any signed teacher of this org with the same mobile counts as a
            // duplicate, whatever its row id.
            List<OrgTeacher> temp = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, request.getMobile(), OrgTeacherStatus.SIGNED.getCode());
            log.info("find all temp orgTeacher is :{} ", temp);
            if (temp != null && temp.size() > 0) {
                throw new BussinessException(TeacherErrorCode.MOBILE_DOUBLE);
            }
        } else {
            // On edit the row must exist and belong to orgId, or PARAM_ERROR is thrown, so one
            // org's id cannot be used to edit another org's teacher through this method.
            orgTeacher = orgTeacherDao.getById(request.getId());
            if (orgTeacher == null || !orgId.equals(orgTeacher.getOrgId())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR);
            }
            // The recheck runs only when the mobile changes, so keeping the current number does
            // not collide with the teacher's own signed row. request.getMobile() must be non-null
            // here because equals is called on it.
            if (!request.getMobile().equals(orgTeacher.getMobile())) {
                List<OrgTeacher> temp = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, request.getMobile(), OrgTeacherStatus.SIGNED.getCode());
                if (temp != null && temp.size() > 0) {
                    throw new BussinessException(TeacherErrorCode.MOBILE_DOUBLE);
                }
            }
        }
        // Only new rows get the source type, the org account number and the manager id. Edits keep
        // the values already loaded from the database.
        if (request.getId() == null) {
            orgTeacher = new OrgTeacher();
            orgTeacher.setType(OrgTeacherSource.TIANXIAO.getStatus());
            // orgId is narrowed to int for the account lookup. A missing account leaves orgNumber
            // unset rather than failing.
            OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue());
            if (orgAccount != null) {
                orgTeacher.setOrgNumber(orgAccount.getNumber());
            }
            orgTeacher.setOrgManagerId(szManagerId);
        }
        // Throws IO_ERROR on any remote failure, before anything is written locally. On create it
        // sets orgTeacher.userId from the response, and the next two calls depend on that value.
        saveOrEditTeacher(orgTeacher, request, orgId);
        // The row is saved with status SIGNED. detail() then reads orgTeacher.getId(), so on
        // insert the save has to leave the generated id on this object.
        saveOrUpdateOrgTeacher(orgTeacher, request, orgId);
        // Rebuilds the search documents for this single user for the current month.
        saveOrUpdateOrgTeacher(orgId, Arrays.asList(orgTeacher.getUserId()));
        return detail(orgTeacher.getId());
    }

    /**
     * Computes a month window from the first of this month at 00:00 to the first of next month at
     * 00:00, and asks OrgTeacherForSolrService to create documents for the given user ids in that
     * window. The returned map is only logged. A null or empty id list skips the call entirely.
     */
    private void saveOrUpdateOrgTeacher(Long orgId, List<Long> teacherUserIds) {
        Date beginDate = null;
        Date endDate = null;
        Date timestamp = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(timestamp);
        // Adding one month before truncating gives the first of next month. On day 31, Calendar
        // clamps to the last day of the next month, which still truncates to the correct month
        // start.
        c.add(Calendar.MONTH, 1);
        Date time2 = c.getTime();
        // The day and time in this pattern are literals, so formatting then parsing cuts any
        // instant down to its month start. For example, any moment on day 17 becomes day 01
        // 00:00:00 of the same month and year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-01 00:00:00");
        try {
            // If parsing failed, beginDate and endDate would stay null and be passed on as null.
            beginDate = format.parse(format.format(timestamp));
            endDate = format.parse(format.format(time2));
        } catch (ParseException e) {
        }
        Map<Long, OrgTeacherDocument> createOrgTeacherDocuments = null;
        if (GenericsUtils.notNullAndEmpty(teacherUserIds)) {
            createOrgTeacherDocuments = orgTeacherForSolrService.createOrgTeacherDocuments(orgId, teacherUserIds, beginDate, endDate, true);
        }
        log.info("createOrgTeacherDocuments are :{} ", createOrgTeacherDocuments);
    }

    @Override
    public OrgTeacherInfoDto saveTeacherOld(Long orgId, TeacherInfoRequest request, Long szManagerId) {
        Preconditions.checkArgument(request.getName() != null && request.getName().length() <= 15, "姓名必填,而且不能大于15个字");

        OrgTeacher orgTeacher = null;
        // 修改时需要判断老师手机号是否重复
        if (request.getId() == null) {
            List<OrgTeacher> temp = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, request.getMobile(), OrgTeacherStatus.SIGNED.getCode());
            if (temp != null && temp.size() > 0) {
                throw new BussinessException(TeacherErrorCode.MOBILE_DOUBLE);
            }
        } else {
            orgTeacher = orgTeacherDao.getById(request.getId());
            if (orgTeacher == null || !orgId.equals(orgTeacher.getOrgId())) {
                throw new BussinessException(CommonErrorCode.PARAM_ERROR);
            }
            if (!request.getMobile().equals(orgTeacher.getMobile())) {
                List<OrgTeacher> temp = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, request.getMobile(), OrgTeacherStatus.SIGNED.getCode());
                if (temp != null && temp.size() > 0) {
                    throw new BussinessException(TeacherErrorCode.MOBILE_DOUBLE);
                }
            }
        }
        if (request.getId() == null) {
            orgTeacher = new OrgTeacher();
            orgTeacher.setType(OrgTeacherSource.TIANXIAO.getStatus());
            OrgAccount orgAccount = orgAccountDao.getAccountById(orgId.intValue());
            if (orgAccount != null) {
                orgTeacher.setOrgNumber(orgAccount.getNumber());
            }
            orgTeacher.setOrgManagerId(szManagerId);
        }
        // A new row, or an existing row without a user, gets its user id from the "id" entry of
        // OrgTeacherUtil's map. A missing entry leaves userId null for the calls that follow.
        if (orgTeacher.getUserId() == null) {
            Map<String, Long> userInfoMap = OrgTeacherUtil.getUserIdAndNumber(orgId, request.getMobile(), request.getName());
            orgTeacher.setUserId(userInfoMap.get("id"));
        }

        // Both profile rows are loaded before saving. A null result makes the matching helper
        // build and insert a new row for this user.
        Teacher teacher = teacherDao.getByUserId(orgTeacher.getUserId());
        TeacherModified teacherModified = teacherModifiedDao.getByUserId(orgTeacher.getUserId());
        saveOrUpdateOrgTeacher(orgTeacher, request, orgId);
        SaveOrUpdateCdbTeacher(teacher, request, orgId, orgTeacher);
        SaveOrUpdateCdbTeacherModify(teacherModified, request, orgId, orgTeacher);
        // Only on create is the cdb link written, using the user's number. It is skipped silently
        // if the user row cannot be found.
        if (request.getId() == null) {
            User user = userDao.getById(orgTeacher.getUserId());
            if (user != null) {
                orgTeacherDao.saveCdbOrgTeacher(orgTeacher.getUserId(), user.getNumber(), orgId);
            }
        }
        return detail(orgTeacher.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(Long teacherId) {
        OrgTeacher orgTeacher = orgTeacherDao.getById(teacherId);
        if (orgTeacher != null) {
            Set<Long> teacherIds = Sets.newHashSet();
            teacherIds.add(orgTeacher.getId());
            // With a single id the count is 0 or 1. Any true entry blocks the deletion.
            int count = checkoutHasClassRecord(orgTeacher.getOrgId().intValue(), teacherIds);
            if (count != 0) {
                throw new BussinessException(ErpErrorCode.TEACHER_HAS_CLASS_RECORD);
            }
            hardDelOrgTeacher(orgTeacher);
            saveOrUpdateOrgTeacher(orgTeacher.getOrgId(), Arrays.asList(orgTeacher.getUserId()));
        } else {
            throw new BussinessException(CommonErrorCode.PARAM_ERROR);
        }
    }

    /**
     * Despite the name, the OrgTeacher row is kept: it is marked TERMINATED with the current fire
     * time. The orgId on the matching Teacher and TeacherModified rows is then cleared to null,
     * detaching the user from the org. Either profile row may be absent.
     */
    private void hardDelOrgTeacher(OrgTeacher orgTeacher) {
        orgTeacher.setStatus(OrgTeacherStatus.TERMINATED.getCode());
        orgTeacher.setFireTime(new Date());
        log.info("del teacher == {}", orgTeacher);
        orgTeacherDao.update(orgTeacher);
        Teacher teacher = teacherDao.getByUserId(orgTeacher.getUserId());
        if (teacher != null) {
            teacher.setOrgId(null);
            teacher.setUpdatedAt(new Date());
            teacherDao.update(teacher, true, "orgId");
        }
        TeacherModified teacherModified = teacherModifiedDao.getByUserId(orgTeacher.getUserId());
        if (teacherModified != null) {
            teacherModified.setOrgId(null);
            teacherModified.setUpdatedAt(new Date());
            teacherModifiedDao.update(teacherModified, true, "orgId");
        }
    }

    @Override
    public OrgTeacherInfoDto detail(Long teacherId) {
        OrgTeacher orgTeacher = orgTeacherDao.getById(teacherId);
        log.info("orgTeacher is :{} ", orgTeacher);
        OrgTeacherInfoDto orgTeacherInfoDto = new OrgTeacherInfoDto();
        if (orgTeacher != null) {
            Teacher teacher = teacherDao.getByUserId(orgTeacher.getUserId());
            if (teacher != null) {
                orgTeacherInfoDto.setUserId(teacher.getUserId());
                orgTeacherInfoDto.setId(orgTeacher.getId());
                orgTeacherInfoDto.setName(teacher.getRealName());
                orgTeacherInfoDto.setAvatar(teacher.getAvatar());
                // The avatar field holds a storage id. The URL is built from that storage row's
                // fid, mime type and sn, and stays unset if the row is gone.
                if (teacher.getAvatar() != null) {
                    Storage storage = storageDao.getById(teacher.getAvatar());
                    if (storage != null) {
                        String avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
                        orgTeacherInfoDto.setAvatarUrl(avatarUrl);
                    }
                }
                if (teacher.getBirthday() != null) {
                    orgTeacherInfoDto.setBirthday(teacher.getBirthday().getTime());
                }
                User user = userDao.getById(teacher.getUserId());
                if (user != null) {
                    orgTeacherInfoDto.setNumber(user.getNumber());
                }
                // "无" is the placeholder saveOrEditTeacher sends for an empty remark, so it is
                // shown as an empty description. Null is shown the same way.
                orgTeacherInfoDto.setDescr(teacher.getIntroduce() != null && !teacher.getIntroduce().equals("无") ? teacher.getIntroduce() : "");
                orgTeacherInfoDto.setStatus(orgTeacher.getUseStatus());
                // The class-record map is keyed by OrgTeacher id. A missing or false entry both
                // count as having no record.
                Map<Long, Boolean> hasClassRecords = filterSoftDelTeacherService.hasClassRecord(orgTeacher.getOrgId().intValue(), Arrays.asList(teacherId));
                boolean hasClassRecord = (hasClassRecords.get(orgTeacher.getId()) != null && hasClassRecords.get(orgTeacher.getId())) ? true : false;

                log.info("useStatus :{} and hasClassRecord:{} ", orgTeacher.getUseStatus(), hasClassRecord);
                // The mark type combines the use status with the class-record flag. The list path
                // computes the same mark from the document's finished class time instead.
                orgTeacherInfoDto.setMarkType(OrgTeacherMarkType.getMarkType(orgTeacher.getUseStatus(), hasClassRecord));
                orgTeacherInfoDto.setMobile(orgTeacher.getMobile());
                orgTeacherInfoDto.setGender(teacher.getSex());
                // The remark gets HTML tags stripped, unlike the description above. The same "无"
                // placeholder rule applies.
                orgTeacherInfoDto.setRemark(teacher.getOtherInfo() != null && !teacher.getOtherInfo().equals("无") ? HtmlUtils.delHTMLTag(teacher.getOtherInfo()) : "");
            }
        }
        return orgTeacherInfoDto;
    }

    @Override
    public List<OrgTeacherInfoDto> list(Long orgId, Long lastId, Integer pageSize) {
        List<OrgTeacher> orgTeachers = orgTeacherDao.listByLastId(orgId, lastId, pageSize, true, OrgTeacherStatus.SIGNED.getCode());
        if (orgTeachers == null) {
            return GenericsUtils.<OrgTeacherInfoDto> emptyList();
        }
        return buildOrgTeacherInfo(orgId, orgTeachers);
    }

    @Override
    public List<OrgTeacherInfoDto> listByOrgTeacherIds(Long orgId, List<Long> teacherIds) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgId);
        condition.put("id", teacherIds);
        condition.put("status", OrgTeacherStatus.SIGNED.getCode());

        List<OrgTeacher> orgTeachers = orgTeacherDao.queryByCondition(condition, null);

        return buildOrgTeacherInfo(orgId, orgTeachers);
    }

    @Override
    public Map<Long, OrgTeacherInfoDto> queryMapByOrgTeacherIds(Long orgId, List<Long> teacherIds) {

        List<OrgTeacherInfoDto> list = listByOrgTeacherIds(orgId, teacherIds);

        Map<Long, OrgTeacherInfoDto> map = Maps.newHashMap();
        for (OrgTeacherInfoDto dto : list) {
            map.put(dto.getId(), dto);
        }
        return map;
    }

    @Override
    public List<OrgTeacherInfoDto> list(TeacherInfoRequest teacherInfoRequest) {
        log.info("teacherInfoRequest is :{} ", teacherInfoRequest);
        List<OrgTeacherDocument> orgTeachers = null;
        try {
            orgTeachers = listDocs(teacherInfoRequest);
        } catch (Exception e) {
            log.warn("can not find OrgTeacherInfoDto cause by mongoDBServerExcepiton:{} ,so will return default value with request:{} ", e, teacherInfoRequest);
            List<OrgTeacher> orgTeacheres = orgTeacherDao.listByPageDto(teacherInfoRequest.getOrgId(), teacherInfoRequest.getUseStatus(), OrgTeacherStatus.SIGNED.getCode(), teacherInfoRequest.getPageDto());
            if (orgTeacheres == null) {
                return GenericsUtils.<OrgTeacherInfoDto> emptyList();
            }
            return buildOrgTeacherInfo(teacherInfoRequest.getOrgId(), orgTeacheres);
        }
        if (GenericsUtils.isNullOrEmpty(orgTeachers)) {
            return GenericsUtils.<OrgTeacherInfoDto> emptyList();
        }
        return buildOrgTeacherInfoWithSolrDocs(teacherInfoRequest.getOrgId(), teacherInfoRequest.getCountType(), orgTeachers);
    }

    /**
     * Logs the cause and rethrows every failure as MongoDbServerException, so callers see a single
     * exception type whatever went wrong, including a missing DAO bean.
     */
    public List<OrgTeacherDocument> listDocs(TeacherInfoRequest teacherInfoRequest) {
        try {
            return queryOrgTeacherDocumentsFromMongoDB(teacherInfoRequest);
        } catch (Exception e) {
            GenericsUtils.logErrorAndInfo(log, e, "error find data from mongoDB", teacherInfoRequest);
            throw new MongoDbServerException();
        }
    }

    /**
     * 从MongoDB中获取OrgTeacherDocument的List
     * 
     * @param teacherInfoRequest 查询的条件
     * @return
     */
    private List<OrgTeacherDocument> queryOrgTeacherDocumentsFromMongoDB(TeacherInfoRequest teacherInfoRequest) {
        //从mongoDB查询出来的数据结果
        List<Map<String, Object>> listByQuery = orgTeacherDocumentMongoDbDao.listByQuery(teacherInfoRequest.getOrgId().intValue(), teacherInfoRequest.getUseStatus(), teacherInfoRequest.getCountType(),
                teacherInfoRequest.getOrderType(), teacherInfoRequest.getSearchKey(), teacherInfoRequest.getPageDto());
        // Converts each raw map row into an OrgTeacherDocument.
        List<OrgTeacherDocument> retDocuments = OrgTeacherDocument.buidOrgTeacherDocumentFromMap(listByQuery);
        return retDocuments;
    }

    /**
     * Runs each batch lookup once for all documents, keyed by teacher user id: recommendation
     * counts, finished lessons for the current month, user rows and avatar storages. It then
     * builds one DTO per document in input order. Most figures, such as class times, student
     * counts, score and use status, come straight from the document.
     */
    private List<OrgTeacherInfoDto> buildOrgTeacherInfoWithSolrDocs(Long orgId, Integer countType, List<OrgTeacherDocument> list) {
        List<OrgTeacherInfoDto> result = Lists.newArrayList();
        Map<Long, OrgTeacherDocument> orgTeacherMap = CollectorUtil.collectMap(list, new Function<OrgTeacherDocument, Long>() {
            @Override
            public Long apply(OrgTeacherDocument teacher) {
                return teacher.getTeacherUserId();
            }
        });

        Map<Long, Integer> recommendMap = orgCourseGroupRelateDao.isRecommendTeacher(orgTeacherMap.keySet());
        // The window runs from the first day of the current month to DateUtil.getDayDiff(0).
        // ClassHour.teacherId is matched against user ids in the loop below, so here it holds a
        // user id.
        List<ClassHour> teacherLessoId = orgClassLessonDao.queryFinishedLessonCountByTeacherIds(orgId, orgTeacherMap.keySet(), DateUtil.getFirstDate(new Date()), DateUtil.getDayDiff(0));
        Map<Long, ClassHour> classHourMap = CollectorUtil.collectMap(teacherLessoId, new Function<ClassHour, Long>() {
            @Override
            public Long apply(ClassHour classHour) {
                return classHour.getTeacherId();
            }
        });
        Map<Long, User> userMap = userDao.getMapByIds(orgTeacherMap.keySet());
        // This map is used only for its key set: the distinct avatar storage ids to fetch in one
        // query.
        Map<Long, OrgTeacherDocument> storageIds = CollectorUtil.collectMap(list, new Function<OrgTeacherDocument, Long>() {
            @Override
            public Long apply(OrgTeacherDocument teacher) {
                return teacher.getAvatarStorageId();
            }
        });
        List<Storage> storages = storageDao.getByIds(storageIds.keySet());
        Map<Long, Storage> storageMap = CollectorUtil.collectMap(storages, new Function<Storage, Long>() {
            @Override
            public Long apply(Storage storage) {
                return storage.getId();
            }
        });

        for (OrgTeacherDocument orgTeacher : list) {
            log.info("orgTeacher is :{} ", orgTeacher);
            OrgTeacherInfoDto dto = new OrgTeacherInfoDto();
            dto.setId(orgTeacher.getOrgTeacherId());
            dto.setName(orgTeacher.getName());
            Long userId = orgTeacher.getTeacherUserId();
            // A teacher with no finished lessons in the window shows 0.
            dto.setClassNum(classHourMap.get(userId) == null ? 0 : classHourMap.get(userId).getLessonCount().intValue());

            // The score is stored in hundredths. For example, 456 gives 4.56, rounded by
            // ArithUtil.round(…, 1) to 4.6, and 0 gives exactly 0.
            long commentScore = orgTeacher.getScoreNum();
            if (commentScore == 0) {
                dto.setCommentNum(Double.valueOf(0));
            } else {
                dto.setCommentNum(ArithUtil.round(commentScore / 100.0, 1));
            }
            Integer count = recommendMap.get(orgTeacher.getTeacherUserId());
            // A missing or zero recommendation count both mean not recommended. Any positive count
            // means recommended.
            if (count == null || count == 0) {
                dto.setRecommended(false);
            } else {
                dto.setRecommended(true);
            }
            // createTime is already epoch milliseconds in the document. When it is missing, the
            // current time is used instead.
            dto.setCreateDate(orgTeacher.getCreateTime() == null ? new Date().getTime() : orgTeacher.getCreateTime());
            if (orgTeacher.getAvatarStorageId() != null) {
                Storage storage = storageMap.get(orgTeacher.getAvatarStorageId());
                if (storage != null) {
                    String avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
                    dto.setAvatarUrl(avatarUrl);
                }
            }
            dto.setUserId(orgTeacher.getTeacherUserId());
            User user = userMap.get(orgTeacher.getTeacherUserId());
            // A missing user row yields number 0 rather than null.
            dto.setNumber(user == null ? 0 : user.getNumber());
            dto.setCountType(countType);

            // Here any finished class time above zero counts as a class record, rather than asking
            // FilterSoftDelTeacherService as detail() does.
            boolean hasClassRecord = (orgTeacher.getFinishedClassTime() != null && orgTeacher.getFinishedClassTime() > 0) ? true : false;
            Integer markType = OrgTeacherMarkType.getMarkType(orgTeacher.getUseStatus(), hasClassRecord);
            dto.setMarkType(markType);
            // Arrange and finished times are minutes, turned into hour strings by countTime. For
            // example, 90 becomes "1.5".
            dto.setTotalClassTime(countTime(orgTeacher.getArrangeClassTime()));
            dto.setFinishClassTime(countTime(orgTeacher.getFinishedClassTime()));
            dto.setTotalStudentCount(String.valueOf(orgTeacher.getArrangeStudentCount()));
            dto.setFinishStudentCount(String.valueOf(orgTeacher.getHasSignupStudentCount()));
            // The int 0 and the double branch combine into a double, so a zero score becomes
            // "0.0". A score of 456 becomes "4.6".
            dto.setScore(String.valueOf(commentScore == 0 ? 0 : ArithUtil.round(commentScore / 100.0, 1)));
            dto.setStatus(orgTeacher.getUseStatus());
            result.add(dto);
        }
        return result;
    }

    /**
     * Converts minutes to hours with one decimal, rounding half up. For example, 90 gives "1.5",
     * 100 gives 1.666… and so "1.7", and null gives "0.0". toPlainString avoids exponent notation.
     */
    public static String countTime(Integer time) {
        if (time == null) {
            return "0.0";
        }
        BigDecimal b1 = new BigDecimal(time);// 分钟数
        BigDecimal b2 = new BigDecimal(60);
        return b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    public List<OrgTeacherInfoDto> listPage(Long orgId, PageDto pageDto) {
        List<OrgTeacher> orgTeachers = orgTeacherDao.getTeachersByOrgId(orgId, pageDto);
        if (orgTeachers == null) {
            return GenericsUtils.<OrgTeacherInfoDto> emptyList();
        }
        return buildOrgTeacherInfo(orgId, orgTeachers);
    }

    @Override
    public List<OrgTeachersDto> getAndUpdateOrgTeacherByOpenId(Long orgId, String weixinOpenId) {
        List<OrgTeacher> teachers = orgTeacherDao.getTeacherByOpenIdAndOrgId(orgId, weixinOpenId, OrgTeacherStatus.SIGNED.getCode());
        List<OrgTeachersDto> result = Lists.newArrayList();
        if (teachers != null && !teachers.isEmpty()) {
            OrgTeachersDto item = null;
            for (OrgTeacher teacher : teachers) {
                Teacher realTeacher = teacherDao.getByUserId(teacher.getUserId());
                log.info("teacher is : {} and realTeacher is :{} ", teacher, realTeacher);
                item = new OrgTeachersDto();
                // Copies matching bean properties from the row first. The explicit setters that
                // follow then override teacherId and name.
                BeanUtils.copyProperties(teacher, item);
                item.setTeacherId(teacher.getUserId());
                item.setClassName(getClassName(orgId, teacher.getUserId()));
                String nickName = realTeacher != null ? realTeacher.getNickName() : null;
                String realName = realTeacher != null ? realTeacher.getRealName() : null;
                item.setName(GenericsUtils.isNullOrEmpty(nickName) ? realName : nickName);
                result.add(item);
                if (!weixinOpenId.equals(teacher.getWeixin())) {
                    teacher.setWeixin(weixinOpenId);
                    teacher.setUpdateTime(new Date());
                    orgTeacherDao.update(teacher, "weixin", "updateTime");
                }
            }
        }
        return result;
    }

    @Override
    public OrgTeachersDto getAndUpdateOrgStudentByMobile(Long orgId, String mobile, String name, String weinOpenId) throws BussinessException {
        OrgTeachersDto result = null;
        List<OrgTeacher> teachers = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, mobile, OrgTeacherStatus.SIGNED.getCode());
        if (teachers == null || teachers.isEmpty()) {
            throw new BussinessException(CommonErrorCode.NOT_FOUND, "绑定失败，您所填写的手机号不是老师手机号");
        } else {
            result = new OrgTeachersDto();
            BeanUtils.copyProperties(teachers.get(0), result);
            result.setTeacherId(teachers.get(0).getId());
            for (OrgTeacher teacher : teachers) {
                String weixin = teacher.getWeixin();
                // weinOpenId must be non-null because equals is called on it. Rows already holding
                // this open id are not rewritten.
                if (!weinOpenId.equals(weixin)) {
                    teacher.setWeixin(weinOpenId);
                    teacher.setUpdateTime(new Date());
                    orgTeacherDao.update(teacher, "weixin", "updateTime");
                }
            }
        }
        return result;
    }

    /**
     * Returns the name of the first course found for the teacher's course ids under the org number
     * with the course-type flag set. Returns the fallback label when there are no ids, no courses
     * or a blank name. The org account must exist, since its number is dereferenced.
     */
    private String getClassName(Long orgId, Long teacherId) {
        List<Long> courseIds = orgCourseTeacherDao.getOrgTeacherCourseIds(orgId, teacherId);
        String name = "";
        if (courseIds != null && !courseIds.isEmpty()) {
            // orgId is turned into an int, and the account number into a long, by going through
            // their decimal strings.
            OrgAccount orgAccount = orgAccountDao.getAccountById(Integer.parseInt(orgId + ""));
            List<OrgCourse> list = orgCourseDao.getCourseList(courseIds, Long.parseLong(orgAccount.getNumber() + ""), CourseTypeEnum.IS_COURSE_TRUE.getCode(), null,
                    null, null);
            if (list == null || list.isEmpty()) {
                name = "";
            } else {
                name = list.get(0).getName();
            }
        }
        return StringUtils.isNotBlank(name) ? name : "未加班";
    }

    /**
     * Copies the mobile, orgId and request id onto the row. When the id is null, sign, create and
     * invite times are all set to the same instant. The status is always reset to SIGNED, so
     * saving through this method also re-signs an edited row whatever its previous status.
     */
    private void saveOrUpdateOrgTeacher(OrgTeacher teacher, TeacherInfoRequest request, Long orgId) {
        teacher.setMobile(request.getMobile());
        teacher.setOrgId(orgId);
        teacher.setId(request.getId());
        Date now = new Date();
        if (teacher.getId() == null) {
            teacher.setSignTime(now);
            teacher.setCreateTime(now);
            teacher.setInviteTime(now);
        }
        teacher.setUpdateTime(now);
        teacher.setStatus(OrgTeacherStatus.SIGNED.getCode());
        log.debug("save or update org teacher = {}", teacher);
        orgTeacherDao.saveOrUpdate(teacher);
    }

    /**
     * Creates a Teacher for the org teacher's user when none exists, then overwrites name, gender,
     * avatar and orgId from the request. A null or empty remark leaves both intro fields
     * unchanged. Otherwise a remark over 20 characters is cut to its first 20 plus "...": a
     * 25-character remark is stored as 23 characters, while otherInfo keeps the full text.
     */
    private void SaveOrUpdateCdbTeacher(Teacher teacher, TeacherInfoRequest request, Long orgId, OrgTeacher orgTeacher) {
        if (teacher == null) {
            teacher = new Teacher();
            teacher.setCreatedAt(new Date());
            teacher.setUserId(orgTeacher.getUserId());
        }
        teacher.setRealName(request.getName());
        teacher.setSex(request.getGender());
        teacher.setAvatar(request.getAvatar());
        if (StringUtils.isNotEmpty(request.getRemark())) {
            if (request.getRemark().length() > 20) {
                teacher.setShortIntroduce(request.getRemark().substring(0, 20) + "...");
            } else {
                teacher.setShortIntroduce(request.getRemark());
            }
            teacher.setOtherInfo(request.getRemark());
        }
        teacher.setOrgId(orgId);
        // The birthday arrives as epoch milliseconds. A null value keeps the stored birthday.
        if (request.getBirthday() != null) {
            teacher.setBirthday(new Date(request.getBirthday()));
        }
        teacher.setUpdatedAt(new Date());
        log.debug("save or update cdb teacher = {}", teacher);
        teacherDao.saveOrUpdate(teacher);
    }

    /**
     * Mirrors SaveOrUpdateCdbTeacher field for field on the TeacherModified row, so both profile
     * tables hold the same name, intro, avatar, birthday and org after a save.
     */
    private void SaveOrUpdateCdbTeacherModify(TeacherModified teacherModified, TeacherInfoRequest request, Long orgId, OrgTeacher orgTeacher) {
        if (teacherModified == null) {
            teacherModified = new TeacherModified();
            teacherModified.setCreatedAt(new Date());
            teacherModified.setUserId(orgTeacher.getUserId());
        }
        teacherModified.setRealName(request.getName());
        teacherModified.setSex(request.getGender());
        teacherModified.setAvatar(request.getAvatar());
        if (StringUtils.isNotEmpty(request.getRemark())) {
            if (request.getRemark().length() > 20) {
                teacherModified.setShortIntroduce(request.getRemark().substring(0, 20) + "...");
            } else {
                teacherModified.setShortIntroduce(request.getRemark());
            }
            teacherModified.setOtherInfo(request.getRemark());
        }
        teacherModified.setOrgId(orgId);
        if (request.getBirthday() != null) {
            teacherModified.setBirthday(new Date(request.getBirthday()));
        }
        teacherModified.setUpdatedAt(new Date());
        log.debug("save or update cdb teacherModified = {}", teacherModified);
        teacherModifiedDao.saveOrUpdate(teacherModified);
    }

    /**
     * Runs the batch lookups by user id: Teacher rows, users, this month's finished lessons,
     * comment averages, recommendation counts and avatar storages. It then builds DTOs in input
     * order. Rows with no Teacher are skipped, so the result can be shorter than the input list.
     */
    private List<OrgTeacherInfoDto> buildOrgTeacherInfo(Long orgId, List<OrgTeacher> list) {
        List<OrgTeacherInfoDto> result = Lists.newArrayList();
        Map<Long, OrgTeacher> orgTeacherMap = CollectorUtil.collectMap(list, new Function<OrgTeacher, Long>() {
            @Override
            public Long apply(OrgTeacher teacher) {
                return teacher.getUserId();
            }
        });
        List<Teacher> teachers = teacherDao.getByUserIds(orgTeacherMap.keySet());
        Map<Long, Teacher> teacherMap = CollectorUtil.collectMap(teachers, new Function<Teacher, Long>() {
            @Override
            public Long apply(Teacher teacher) {
                return teacher.getUserId();
            }
        });
        Map<Long, User> userMap = userDao.getMapByIds(orgTeacherMap.keySet());
        List<ClassHour> teacherLessoId = orgClassLessonDao.queryFinishedLessonCountByTeacherIds(orgId, orgTeacherMap.keySet(), DateUtil.getFirstDate(new Date()),
                DateUtil.getDayDiff(0));
        Map<Long, ClassHour> classHourMap = CollectorUtil.collectMap(teacherLessoId, new Function<ClassHour, Long>() {
            @Override
            public Long apply(ClassHour classHour) {
                return classHour.getTeacherId();
            }
        });
        // Comment averages are in hundredths, the same scale as the document score. A missing
        // average shows as 0.
        Map<Long, Long> scoreMap = orgLessonCommentDao.getAveCommentByTeacherIds(orgTeacherMap.keySet());
        Map<Long, Integer> recommendMap = orgCourseGroupRelateDao.isRecommendTeacher(orgTeacherMap.keySet());
        // Used only for its key set of avatar storage ids. The avatar here comes from the Teacher
        // row, not from the OrgTeacher.
        Map<Long, Teacher> storageIds = CollectorUtil.collectMap(teachers, new Function<Teacher, Long>() {
            @Override
            public Long apply(Teacher teacher) {
                return teacher.getAvatar();
            }
        });
        List<Storage> storages = storageDao.getByIds(storageIds.keySet());
        Map<Long, Storage> storageMap = CollectorUtil.collectMap(storages, new Function<Storage, Long>() {
            @Override
            public Long apply(Storage storage) {
                return storage.getId();
            }
        });
        for (OrgTeacher orgTeacher : list) {
            OrgTeacherInfoDto dto = new OrgTeacherInfoDto();
            Teacher teacher = teacherMap.get(orgTeacher.getUserId());
            if (null == teacher) {
                continue;
            }
            dto.setId(orgTeacher.getId());
            dto.setMobile(orgTeacher.getMobile());
            if (teacher != null) {
                dto.setName(teacher.getRealName());
                if (teacher.getBirthday() != null) {
                    dto.setBirthday(teacher.getBirthday().getTime());
                }
            }

            dto.setClassNum(classHourMap.get(orgTeacher.getUserId()) == null ? 0 : classHourMap.get(orgTeacher.getUserId()).getLessonCount().intValue());

            Long commentScore = scoreMap.get(orgTeacher.getUserId());
            if (commentScore == null) {
                dto.setCommentNum(Double.valueOf(0));
            } else {
                dto.setCommentNum(ArithUtil.round(commentScore / 100.0, 1));
            }
            Integer count = recommendMap.get(orgTeacher.getUserId());
            if (count == null || count == 0) {
                dto.setRecommended(false);
            } else {
                dto.setRecommended(true);
            }
            // The create date shown is the sign time in milliseconds, or the current time when the
            // sign time is unset.
            dto.setCreateDate(orgTeacher.getSignTime() == null ? new Date().getTime() : orgTeacher.getSignTime().getTime());
            if (teacher.getAvatar() != null) {
                Storage storage = storageMap.get(teacher.getAvatar());
                if (storage != null) {
                    String avatarUrl = StorageUtil.constructUrl(storage.getFid(), storage.getMimetype(), storage.getSn());
                    dto.setAvatarUrl(avatarUrl);
                }
            }
            dto.setGender(teacher.getSex());
            dto.setUserId(teacher.getUserId());
            User user = userMap.get(teacher.getUserId());
            dto.setNumber(user == null ? 0 : user.getNumber());
            // Remark and otherInfo get the same HTML-stripped text. The description instead comes
            // from the 20-character short intro, with the "无" placeholder blanked in all three.
            dto.setRemark(teacher.getOtherInfo() != null && !teacher.getOtherInfo().equals("无") ? HtmlUtils.delHTMLTag(teacher.getOtherInfo()) : "");
            dto.setDescr(teacher.getShortIntroduce() != null && !teacher.getShortIntroduce().equals("无") ? teacher.getShortIntroduce() : "");
            dto.setOtherInfo(teacher.getOtherInfo() != null && !teacher.getOtherInfo().equals("无") ? HtmlUtils.delHTMLTag(teacher.getOtherInfo()) : "");
            result.add(dto);
        }
        return result;
    }

    @Override
    public OrgTeacher getByUserId(long uid) {
        return orgTeacherDao.getTeachersByUserId(uid);
    }

    @Override
    public int getTeacherIds(long id) {
        List<Long> list = orgTeacherDao.getTeacherIds(id, OrgTeacherStatus.SIGNED.getCode());
        return list.size();
    }

    /**
     * POSTs the profile as form arguments to the org_teacher controller: "create" when there is no
     * request id, otherwise "update_profile". An update omits the mobile and sends user_id, so the
     * remote side never receives a changed mobile even though the local row stores it. On create,
     * the returned user_id is copied onto the teacher.
     */
    public static void saveOrEditTeacher(OrgTeacher teacher, TeacherInfoRequest request, Long orgId) {
        Map<String, String> args = Maps.newHashMap();
        args.put("name", request.getName());
        args.put("mobile", request.getMobile());
        args.put("org_id", orgId.toString());
        args.put("school_age", "0");
        // A null or empty remark is sent as the "无" placeholder, which the read paths turn back
        // into an empty string.
        args.put("intro", request.getRemark() != null && !request.getRemark().equals("") ? request.getRemark() : "无");
        if (request.getAvatar() != null) {
            args.put("avatar_storage_id", request.getAvatar().toString());
        }
        // Every teacher is sent the same photo ids, read from the erp properties key, whatever
        // their gender.
        args.put("photo_storage_ids", PropertiesReader.getValue("erp", "teacher.male.photo.id"));
        if (request.getBirthday() != null) {
            args.put("birthday", DateUtil.getStrByDate(new Date(request.getBirthday())));
        }
        // Gender must be non-null. This line is outside the try, so a null gender escapes as a
        // NullPointerException rather than IO_ERROR.
        args.put("gender", request.getGender().toString());
        args.put("app_id", Config.APP_ID);
        args.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // Also outside the try, so a token failure reaches the caller as TOKEN_ERROR.
        args.put("auth_token", getTokenFromCache());
        try {
            String controller = "org_teacher";
            String action = "create";
            if (request.getId() != null) {
                action = "update_profile";
                args.remove("mobile");
                args.put("user_id", teacher.getUserId() + "");
            }
            RestfulResult<Object> result = RestUtil.getInstance().rest(RestUtils.RestMethod.POST, controller, action, null, args, null);
            log.info("addOrEditBaseInfo.args:{}, ret:{}", args, result);
            if (result == null) {
                throw new BussinessException(CommonErrorCode.IO_ERROR, "调用主站接口添加老师是吧");
            }
            // Code 1 is treated as a remote rejection. Any other code counts as success.
            if (result.getCode() == 1) {
                throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, result.getMsg());
            }
            if (request.getId() == null) {

                // The numeric user_id is read as Integer and widened to long. A missing data map
                // or key leaves userId unchanged.
                Map<String, Integer> data = (Map<String, Integer>) result.getData();
                if (data != null) {
                    Integer userId = data.get("user_id");
                    if (userId != null) {
                        teacher.setUserId(userId.longValue());
                    }
                }
            }
        } catch (Exception e) {
            log.warn("addBaseInfo failed, e:{}", e);
            throw new BussinessException(CommonErrorCode.IO_ERROR, "老师保存失败");
        }
    }

    /**
     * Asks RestUtil for its auth token and turns any failure into TOKEN_ERROR.
     */
    public static String getTokenFromCache() {
        String token = null;
        try {
            token = RestUtil.getInstance().getAuthToken();

            log.info("Get token from cached");
        } catch (Exception e) {
            throw new BussinessException(CommonErrorCode.TOKEN_ERROR, "获取系统Token错误");
        }
        return token;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeTeacher(Integer orgId, Collection<Long> teacherIds) {
        List<Long> updateOrgCourseTeacherStatus = updateOrgCourseTeacherStatus(orgId, teacherIds, OrgCourseTeacher.softDelWithClassRecord);
        removeTeachers(orgId, teacherIds);
        saveOrUpdateOrgTeacher(orgId.longValue(), updateOrgCourseTeacherStatus);
        log.info("has removeTeachers:{} ", teacherIds);
    }

    /**
     * Returns the user ids of every OrgTeacher found for the given ids. Only those whose
     * class-record entry is missing or false get their course-teacher rows set to status. The
     * update is keyed by user ids alone; orgId is not passed to it. Null or empty input, or no
     * rows found, returns an empty list with no writes.
     */
    private List<Long> updateOrgCourseTeacherStatus(Integer orgId, Collection<Long> teacherIds, Integer status) {
        if (GenericsUtils.isNullOrEmpty(teacherIds)) {
            return GenericsUtils.emptyList();
        }
        Map<Long, Boolean> hasClassRecord = filterSoftDelTeacherService.hasClassRecord(orgId, teacherIds);
        // Only the id and userId columns are loaded, which is all the loop needs.
        List<OrgTeacher> byIds = orgTeacherDao.getByIds(teacherIds, "id", "userId");
        if (GenericsUtils.isNullOrEmpty(byIds)) {
            return GenericsUtils.emptyList();
        }

        List<Long> teacherUserIds = Lists.newArrayList();
        Set<Long> needUpdateToCanSeeUserIds = Sets.newHashSet();
        for (OrgTeacher ot : byIds) {
            Long otId = ot.getId();
            Long userId = ot.getUserId();
            teacherUserIds.add(userId);
            boolean isHasClassRecord = (hasClassRecord.get(otId) != null && hasClassRecord.get(otId));
            if (!isHasClassRecord) {
                needUpdateToCanSeeUserIds.add(userId);
            }
        }
        // 没有课程记录的老师，其课程关系更新为传入的状态
        orgCourseTeacherDao.updateStatusWithUserIds(needUpdateToCanSeeUserIds, status);
        return teacherUserIds;
    }

    /**
     * Sparse update per id, setting useStatus to PAUSE and keyed by id and orgId. A failing id is
     * logged and the loop carries on with the rest.
     */
    private void removeTeachers(Integer orgId, Collection<Long> teacherIds) {
        for (Long teacherId : teacherIds) {
            OrgTeacher obj = new OrgTeacher();
            obj.setUseStatus(OrgTeacherUseStatus.PAUSE.code);
            obj.setId(teacherId);
            obj.setOrgId(orgId.longValue());
            try {
                orgTeacherDao.update(obj, false);
            } catch (Exception e) {
                log.error("can not find record with :orgID:{}  and teacherId:{} ", orgId, teacherId);
            }

        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reUseTeacher(int orgId, List<Long> teacherIds) {
        for (Long teacherId : teacherIds) {
            OrgTeacher obj = new OrgTeacher();
            obj.setUseStatus(OrgTeacherUseStatus.IN_USE.code);
            obj.setId(teacherId);
            obj.setOrgId((long) orgId);
            try {
                orgTeacherDao.update(obj, false);
            } catch (Exception e) {
                log.error("can not find record with :orgID:{}  and teacherId:{} so can not reUseTeacher it ", orgId, teacherId);
            }
        }
        List<Long> updateOrgCourseTeacherStatus = updateOrgCourseTeacherStatus(orgId, teacherIds, OrgCourseTeacher.normal);
        saveOrUpdateOrgTeacher(Long.valueOf(orgId), updateOrgCourseTeacherStatus);
        log.info("has removeTeachers:{} ", teacherIds);

    }

    @Override
    public int removeAllTeachers(int orgId, int confirm) {
        List<OrgTeacher> orgTeacherListByOrgIds = orgTeacherDao.getPausedOrgTeacherListByOrgIds(Arrays.asList((long) orgId));
        log.info("find all orgTeacherListByOrgIds are:{} ", orgTeacherListByOrgIds);
        Set<Long> teacherIds = Sets.newHashSet();
        for (OrgTeacher ot : orgTeacherListByOrgIds) {
            teacherIds.add(ot.getId());
        }
        Map<Long, Boolean> hasClassRecord = filterSoftDelTeacherService.hasClassRecord(orgId, teacherIds);
        // 没有课程记录的老师改为真删除，有记录的不处理
        int count = checkoutHasClassRecord(hasClassRecord);
        if (count == 0 || (count != 0 && confirm == 1)) {
            List<Long> hardDelTeachers = Lists.newArrayList();
            for (OrgTeacher ot : orgTeacherListByOrgIds) {
                Long id = ot.getId();
                Boolean containsKey = hasClassRecord.get(id);
                // A missing entry is treated like a class record, so only teachers explicitly
                // reported false are terminated.
                if (containsKey != null && !containsKey) {
                    hardDelTeachers.add(ot.getUserId());
                    hardDelOrgTeacher(ot);
                    log.info("delete orgTeacher:{} ", ot);
                } else {
                    log.info("ot {} has class record , so will not delete it ", ot);
                }
            }
            // Refreshes documents only for the terminated users. An empty list skips the refresh.
            saveOrUpdateOrgTeacher(Long.valueOf(orgId), hardDelTeachers);
        } else if (count == teacherIds.size()) {
            log.info("current operator can not be do cause by all teachers has clas record whit orgId:{} and confirm:{} ", orgId, confirm);
            throw new BussinessException(ErpErrorCode.ALL_TEACHER_HAS_CLASS_RECORD);
        }
        log.info("[OrgTeacherServiceImpl] remove teacherIds :{} ", teacherIds);
        return count;
    }

    /**
     * Asks for class records of the given teacher ids and returns how many are flagged true.
     */
    private int checkoutHasClassRecord(int orgId, Set<Long> teacherIds) {
        Map<Long, Boolean> hasClassRecord = filterSoftDelTeacherService.hasClassRecord(orgId, teacherIds);
        log.info("hasClassRecord are :{} ", hasClassRecord);
        int count = countHasRecords(hasClassRecord);
        return count;
    }

    /**
     * Same counting as above, for a map the caller already has.
     */
    private int checkoutHasClassRecord(Map<Long, Boolean> hasClassRecord) {
        int count = 0;
        log.info("hasClassRecord are :{} ", hasClassRecord);
        count = countHasRecords(hasClassRecord);
        return count;
    }

    /**
     * Counts entries whose value is true. A null or empty map gives 0.
     */
    private int countHasRecords(Map<Long, Boolean> hasClassRecord) {
        int count = 0;
        if (GenericsUtils.notNullAndEmpty(hasClassRecord)) {
            for (Map.Entry<Long, Boolean> entry : hasClassRecord.entrySet()) {
                if (entry.getValue()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Long getUserIdByCascadeId(Long orgId, Integer cascadeId) {
        String mobile = "";
        if (cascadeId == null || cascadeId == 0) {
            OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue(), "mobile", "isDel");
            if (accountById != null) {
                if (accountById.getIsDel() == DeleteStatus.NORMAL.getValue()) {
                    mobile = accountById.getMobile();
                }
            }
        } else {
            TXCascadeAccount account = cascadeAccountDao.getById(cascadeId);
            if (account == null) {
                throw new ParameterException("子账号不存在,cascadeId=" + cascadeId);
            }
            TXCascadeCredential txCascadeCredential = txCascadeCredentialDao.getById(account.getCredentialId(), "mobile");
            if (txCascadeCredential != null) {
                mobile = txCascadeCredential.getMobile();
            }
        }
        if (GenericsUtils.notNullAndEmpty(mobile)) {
            // Passes a null status, unlike the other lookups that pass SIGNED, so a paused or
            // terminated row with this mobile can also match.
            List<OrgTeacher> teacherByMobileAndOrgId = orgTeacherDao.getTeacherByMobileAndOrgId(orgId, mobile, null);
            log.info("find all orgTeachers are:{} ", teacherByMobileAndOrgId);
            if (GenericsUtils.notNullAndEmpty(teacherByMobileAndOrgId)) {
                OrgTeacher orgTeacher = teacherByMobileAndOrgId.get(0);
                log.info("find all orgTeacher is:{} ", orgTeacher);
                return orgTeacher.getUserId();
            }
        }

        log.info("Cannot find orgTeacherId:orgId={},cascadeId={} ", orgId, cascadeId);
        return null;
    }

}
