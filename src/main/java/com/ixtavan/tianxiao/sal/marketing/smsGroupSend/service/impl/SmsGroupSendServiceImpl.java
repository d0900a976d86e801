/*
 * Implements the SMS group-send service on top of the record, student, course, student-course and
 * org-account DAOs. Send records are built into list DTOs that carry their receivers' student
 * details, and these DTOs are kept in a Guava loading cache keyed by org and record id.
 * listSendRecord and getSmsGroupSendRecordDetail read through that cache, and markSendStatus drops
 * the entry it updates. Student lookups go through searchStudents (by student id) or
 * searchStudentsFromCourse (by class-course membership), and both end in buildStudentDto, which
 * can drop unreachable or repeated mobiles and then attaches avatar URLs. pullStuOrCourseInfos
 * either re-expands a stored record's receivers or returns a first page of matching students and
 * courses.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.service.impl;

import com.ixtavan.commons.lang.utils.collection.CollectionUtils;
import com.ixtavan.tianxiao.dal.activity.dao.SmsgroupSend.SmsGroupSendRecordDao;
import com.ixtavan.tianxiao.dal.activity.enums.SendStatus;
import com.ixtavan.tianxiao.dal.activity.po.SmsGroupSend.SmsGroupSendRecord;
import com.ixtavan.tianxiao.dal.enums.CourseTypeEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.common.api.OrgStudentApiService;
import com.ixtavan.tianxiao.sal.marketing.commons.constants.Config;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.CourseDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendListDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendRequest;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendResp;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.service.SmsGroupSendService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmsGroupSendServiceImpl implements SmsGroupSendService {

	private static final Logger log = LoggerFactory.getLogger(SmsGroupSendServiceImpl.class);

	@Autowired
	private SmsGroupSendRecordDao smsGroupSendRecordDao;

	@Autowired
	private OrgStudentDao orgStudentDao;

	@Autowired
	private OrgStudentCourseDao orgStudetnCourseDao;

	@Autowired
	private OrgCourseDao orgCourseDao;

	@Autowired
	private OrgStudentApiService studentApiService;

	@Autowired
	private OrgAccountDao orgAccountDao;

	/**
	 * Cache key layout: org 12 and record 345 give "12:345". extractIds splits on the colon, so
	 * both parts must be numeric.
	 */
	public static final String KEY_FORMAT = "%s:%s";

	/**
	 * Holds up to 2000 built record DTOs with no time-based expiry. An entry leaves only by size
	 * eviction or by the invalidate in markSendStatus, so the list and detail views show cached
	 * receivers and status until then.
	 */
	private LoadingCache<String, SmsGroupSendListDto> records = CacheBuilder.newBuilder().maximumSize(2000)
			.build(new CacheLoader<String, SmsGroupSendListDto>() {

				@Override
				public SmsGroupSendListDto load(String key) throws Exception {
					if (GenericsUtils.isNullOrEmpty(key)) {
						return null;
					}
					TwoTuple<Long, Long> orgAndRecordIds = extractIds(key);
					log.info("orgId is : {} and recordId is : {} ", orgAndRecordIds.first, orgAndRecordIds.second);
					// The lookup is scoped to the org, so a key resolves only that org's record.
					// Returning null on a miss makes Guava's get throw InvalidCacheLoadException
					// instead of caching null.
					SmsGroupSendRecord byId = smsGroupSendRecordDao.searchRecordWithOrgId(orgAndRecordIds.second,
							orgAndRecordIds.first);
					if (byId != null) {
						List<SmsGroupSendListDto> buildSmsGroupSendListDto = buildSmsGroupSendListDto(
								Lists.newArrayList(byId));
						return buildSmsGroupSendListDto.get(0);
					}
					return null;
				}

				private TwoTuple<Long, Long> extractIds(String key) {
					// For "12:345" this yields orgId 12 and recordId 345. A key without a colon
					// throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
					// NumberFormatException.
					String[] orgIdAndRecordId = key.split(":");
					String orgIdStr = orgIdAndRecordId[0];
					String recordIdStr = orgIdAndRecordId[1];
					Long recordId = Long.parseLong(recordIdStr);
					Long orgId = Long.parseLong(orgIdStr);
					return TupleUtil.tuple(orgId, recordId);
				}

				// getAll calls this for the keys not yet cached and batches them into one DAO
				// query per org. For example, "7:1", "7:2" and "9:5" become {7:[1,2], 9:[5]},
				// which means two queries.
				@Override
				public Map<String, SmsGroupSendListDto> loadAll(Iterable<? extends String> keys) throws Exception {
					if (GenericsUtils.isNullOrEmpty(keys)) {
						return GenericsUtils.emptyMap();
					}
					Map<Long, List<Long>> orgRecordIds = Maps.newHashMap();
					for (String key : keys) {
						TwoTuple<Long, Long> extractIds = extractIds(key);
						if (orgRecordIds.get(extractIds.first) == null) {
							orgRecordIds.put(extractIds.first, Lists.newArrayList(Arrays.asList(extractIds.second)));
						} else {
							orgRecordIds.get(extractIds.first).add(extractIds.second);
						}
					}
					Map<String, SmsGroupSendListDto> dtoMaps = Maps.newHashMap();
					for (Long orgId : orgRecordIds.keySet()) {
						HashSet<Long> newHashSet = Sets.newHashSet(orgRecordIds.get(orgId));
						List<SmsGroupSendRecord> byIds = smsGroupSendRecordDao.searchRecordsWithOrgId(orgId,
								newHashSet);
						List<SmsGroupSendListDto> buildSmsGroupSendListDto = buildSmsGroupSendListDto(byIds);
						// Re-keys each built DTO in KEY_FORMAT so Guava can match results to the
						// requested keys. Records the DAO did not return are absent from the map,
						// which makes Guava's getAll throw.
						dtoMaps.putAll(CollectionUtils.extractMap(buildSmsGroupSendListDto,
								new CollectionUtils.Extracter<String, SmsGroupSendListDto>() {
									@Override
									public String extract(SmsGroupSendListDto arg0) {
										return String.format(KEY_FORMAT, orgId, arg0.getRecordId());
									}
								}));
					}
					return dtoMaps;
				}

			});

	@Override
	public SmsGroupSendResp pullStuOrCourseInfos(SmsGroupSendRequest request) {
		log.info("request is : {} ", request);
		SmsGroupSendResp resp = new SmsGroupSendResp();
		SmsGroupSendRecord record = null;
		List<StudentDto> studentDtos = null;
		List<CourseDto> courseDtos = null;
		// With a record id, the stored receiver list is resolved again without paging. The request
		// is replaced, so only the org id carries over and needDistinct is forced on.
		if (request.getRecordId() != null) {
			/** 补填本地短信发送 */
			record = smsGroupSendRecordDao.searchRecordWithOrgId(request.getRecordId(), request.getOrgId());
			if (record == null) {
				throw new BussinessException(CommonErrorCode.INVALIDATE_CLIENTID, "当前机构没有该群发记录");
			}
			Long orgId = request.getOrgId();
			request = new SmsGroupSendRequest();
			request.setOrgId(orgId);
			request.setStudentIds(record.getAllReceiver());
			request.setNeedDistinct(true);
			// 补填本地短信无分页
			studentDtos = getAllStudents(request);
			// The receiver cap comes from configuration and defaults to 100 when unset. With the
			// default, 101 distinct reachable receivers raise PARAM_ERROR, while 100 pass.
			int limit = Integer.parseInt(GenericsUtils.isNullOrEmpty(Config.LOCAL_BATCH_SEND_COUNT_LIMIT) ? "100"
					: Config.LOCAL_BATCH_SEND_COUNT_LIMIT);
			if (studentDtos.size() > limit) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "本地发送短信接收人过多，建议限制接收人的数量以避免发送时间过长");
			}
		} else {
			/** 设置分页大小 */
			PageDto pageDto = new PageDto();
			// Without a record id, only a first page of 10 students and 10 courses is returned.
			// courseDtos stays null in the record branch.
			pageDto.setPageNum(1);
			pageDto.setPageSize(10);
			request.setPageDto(pageDto);
			studentDtos = searchStudents(request);
			courseDtos = searchCourses(request);
		}
		resp.setCourses(courseDtos);
		resp.setStudents(studentDtos);
		return resp;
	}

	@Override
	public List<StudentDto> getAllStudents(SmsGroupSendRequest request) {
		// Joins students picked by id with students enrolled in the picked class courses.
		// needDistinct is applied to each list on its own, not across the joined result.
		List<StudentDto> studentDtos = searchStudents(request);
		List<StudentDto> courseStus = searchStudentsFromCourse(request);
		studentDtos.addAll(courseStus);
		return studentDtos;
	}

	protected List<SmsGroupSendListDto> buildSmsGroupSendListDto(
			List<SmsGroupSendRecord> listAllSmsGroupRecords) {
		if (GenericsUtils.isNullOrEmpty(listAllSmsGroupRecords)){
            return GenericsUtils.emptyList();
        }
		// The first record's org id is used for every record's receiver lookup, so callers must
		// pass records of a single org, as load and loadAll do.
		Long orgId = listAllSmsGroupRecords.get(0).getOrgId();
		List<SmsGroupSendListDto> dtos = Lists.newArrayList();
		for (SmsGroupSendRecord record : listAllSmsGroupRecords) {
			log.info("record is : {} ", record);
			String receivers = record.getAllReceiver();
			SmsGroupSendRequest request = new SmsGroupSendRequest();
			request.setStudentIds(receivers);
			request.setOrgId(orgId);
			// Receiver ids are resolved through searchStudents without a page, so every matching
			// student is returned.
			List<StudentDto> allNames = searchStudents(request);
			SmsGroupSendListDto newInstance = SmsGroupSendListDto.newInstance(record, allNames);
			dtos.add(newInstance);
		}
		return dtos;
	}

	private List<StudentDto> searchStudentsFromCourse(SmsGroupSendRequest request) {
		List<Long> courseIds = request.getCourseIdList();
		Long orgId = request.getOrgId();
		// The course DAO finds the org's courses by the account's number, not by the org id. A
		// missing account rejects the call as NO_LOGIN.
		OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue(), "number");
		if (accountById == null) {
			throw new BussinessException(CommonErrorCode.NO_LOGIN, "非法访问");
		}
		// 获取机构未删除的班级课程id
		List<Long> noDelCourseIds = Lists.newArrayList();
		List<OrgCourse> orgCourseList = orgCourseDao.getOrgCourseList(Arrays.asList(accountById.getNumber()), null,
				CourseTypeEnum.IS_CLASS_TRUE.getCode(), null);
		// Only class courses whose isDel is 0 form the allowed set. That set goes to the
		// student-course query together with the requested ids and the allCourse flag.
		for (OrgCourse orgCourse : orgCourseList) {
			if (orgCourse.getIsDel() == 0) {
				noDelCourseIds.add(orgCourse.getId());
			}
		}
		log.info("noDelCourseIds : {} ", noDelCourseIds);
		Set<Long> filterIds = Sets.newHashSet(courseIds);
		List<OrgStudentCourse> allStudetnIds = orgStudetnCourseDao.searchStudentWithCourseIds(orgId, filterIds,
				noDelCourseIds, request.isAllCourse());
		List<Long> studentIds = Lists.newArrayList();
		// The enrolment rows are reduced to user ids, and students are then loaded by user id with
		// only the listed columns.
		for (OrgStudentCourse orgStudent : allStudetnIds) {
			studentIds.add(orgStudent.getUserId());
		}
		log.info("studentIds is : {} ", studentIds);
		List<OrgStudent> orgStudents = orgStudentDao.getStudentByUserIds(orgId, studentIds, "id", "name", "userId",
				"nickName", "mobile", "avatar");
		log.info("studentPO are : {} ", orgStudents);
		return buildStudentDto(orgStudents, orgId, request.isNeedDistinct());
	}

	private List<CourseDto> searchCourses(SmsGroupSendRequest request) {
		List<Long> courseIds = request.getCourseIdList();
		Long orgId = request.getOrgId();
		Set<Long> filterIds = Sets.newHashSet(courseIds);
		// Same account lookup as in searchStudentsFromCourse; the account number is the owner key
		// for the paginated course search below.
		OrgAccount accountById = orgAccountDao.getAccountById(orgId.intValue(), "number");
		if (accountById == null) {
			log.info("can not find orgAccount with orgId : {} ", orgId);
			throw new BussinessException(CommonErrorCode.NO_LOGIN, "当前机构不存在");
		}
		List<OrgCourse> allCourses = orgCourseDao.searchCourses(accountById.getNumber().longValue(), filterIds,
				request.isAllCourse(), null, null, null, request.getPageDto());
		if (GenericsUtils.isNullOrEmpty(allCourses)) {
			return GenericsUtils.emptyList();
		}
		List<CourseDto> courseDtos = Lists.newArrayList();
		if (GenericsUtils.notNullAndEmpty(allCourses)) {
			for (OrgCourse orgCourse : allCourses) {
				CourseDto dto = CourseDto.buildDto(orgCourse);
				courseDtos.add(dto);
			}
		}
		return courseDtos;
	}

	private List<StudentDto> searchStudents(SmsGroupSendRequest request) {
		List<Long> studentIds = request.getStudentIdList();
		Long orgId = request.getOrgId();
		// Duplicate ids collapse here. The DAO combines this set with isAllStudent and the
		// request's page, which may be unset.
		Set<Long> filterIds = new HashSet<>(studentIds);
		List<OrgStudent> searchStudent = orgStudentDao.searchStudent(orgId, filterIds, request.isAllStudent(),
				request.getPageDto());
		if (GenericsUtils.isNullOrEmpty(searchStudent)) {
			return GenericsUtils.emptyList();
		}
		return buildStudentDto(searchStudent, orgId, request.isNeedDistinct());
	}

	private List<StudentDto> buildStudentDto(List<OrgStudent> searchStudent, Long orgId, boolean needDistinct) {
		if (GenericsUtils.isNullOrEmpty(searchStudent)) {
			return GenericsUtils.emptyList();
		}
		List<StudentDto> studentDtos = Lists.newArrayList();
		Set<String> mobiles = Sets.newHashSet();
		for (OrgStudent student : searchStudent) {
			String mobile = student.getStudentMobile();
			if (needDistinct) {
				// When de-duplicating, students whose mobile is empty or masked (contains "****")
				// are skipped. Of several students sharing a mobile, only the first in DAO order
				// is kept, so mobiles A, A, B give two DTOs.
				if (GenericsUtils.notNullAndEmpty(mobile) && !mobile.contains("****")) {
					boolean add = mobiles.add(mobile);
					if (add == false) {
						continue;
					}
				} else {
					continue;
				}
			}
			StudentDto studentDto = new StudentDto();
			studentDto.setId(student.getId());
			Long userId = student.getUserId();
			String name = student.getName();
			// Falls back to the nickname when the name is empty.
			name = GenericsUtils.isNullOrEmpty(name) ? student.getNickName() : name;
			studentDto.setName(name);
			studentDto.setMobile(mobile);
			studentDto.setUserId(userId);
			studentDtos.add(studentDto);
		}
		// 设置头像
		Map<Long, String> studentAvatarUrlMap = studentApiService.batchGetStudentAvatarUrl(searchStudent);
		// Avatars are fetched for the full DAO list, including skipped students, and matched by
		// student id. A DTO with no URL in the map keeps its avatar unset.
		for (StudentDto dto : studentDtos) {
			String avatarUrl = studentAvatarUrlMap.get(dto.getId());
			if (avatarUrl != null) {
				dto.setAvatarUrl(avatarUrl);
			}
		}
		return studentDtos;
	}

	@Override
	public List<SmsGroupSendListDto> listSendRecord(final Long orgId, Long lastRecordId, PageDto pageDto) {
		// Only the ids of this page of records are used here. The DTO contents come from the
		// cache, keyed by org and id.
		List<SmsGroupSendRecord> listAllSmsGroupRecords = smsGroupSendRecordDao.listAllSmsGroupRecords(orgId,
				lastRecordId, pageDto, "id");
		if (GenericsUtils.isNullOrEmpty(listAllSmsGroupRecords)){
            return GenericsUtils.emptyList();
        }
		// The LinkedHashSet keeps the DAO order and drops repeated keys. immutableKeys saves that
		// order because allRecordIds is then trimmed down to the keys missing from the cache.
		Set<String> allRecordIds = Sets.newLinkedHashSet(
				CollectionUtils.extractList(listAllSmsGroupRecords, new CollectionUtils.Extracter<String, SmsGroupSendRecord>() {
					@Override
					public String extract(SmsGroupSendRecord arg0) {
						return String.format(KEY_FORMAT, orgId, arg0.getId());
					}
				}));
		List<String> immutableKeys = Lists.newArrayList(allRecordIds);
		List<SmsGroupSendListDto> ret = Lists.newArrayList();
		ImmutableMap<String, SmsGroupSendListDto> allPresent = records.getAllPresent(allRecordIds);
		ret.addAll(allPresent.values());
		ImmutableSet<String> keySet = allPresent.keySet();
		allRecordIds.removeAll(keySet);
		try {
			if (GenericsUtils.notNullAndEmpty(allRecordIds)) {
				log.info("allRecordIds are : {} ", allRecordIds);
				// getAll loads the missing keys through loadAll. If that throws, each key is
				// loaded alone with get, and keys that still fail are logged and left out.
				ImmutableMap<String, SmsGroupSendListDto> all = records.getAll(allRecordIds);
				if (all != null) {
					ret.addAll(all.values());
				}
			}
		} catch (Exception e) {
			log.error("can not get all from cache , and will get it from for-each ", e);
			for (String record : allRecordIds) {
				try {
					ret.add(records.get(record));
				} catch (Exception e1) {
					log.error("", e1);
				}
			}
		}
		// Results arrive cached-first and then freshly loaded, so they are mapped by key and
		// rebuilt in the original DAO order. A key with no DTO adds a null entry.
		Map<String, SmsGroupSendListDto> retMap = CollectionUtils.extractMap(ret,
				new CollectionUtils.Extracter<String, SmsGroupSendListDto>() {

					@Override
					public String extract(SmsGroupSendListDto arg0) {
						return String.format(KEY_FORMAT, orgId, arg0.getRecordId());
					}
				});
		ret.clear();
		for (String key : immutableKeys) {
			ret.add(retMap.get(key));
		}
		return SmsGroupSendListDto.buildTurncatureResp(ret);
	}

	@Override
	public boolean markSendStatus(Long recordId, Long orgId, String failureStuIds) {
		log.info("will markSendStatus for orgId : {}  recordId: {} ", orgId, recordId);
		try {
			SmsGroupSendRecord searchRecordWithOrgId = smsGroupSendRecordDao.searchRecordWithOrgId(recordId, orgId);
			if (searchRecordWithOrgId == null) {
				log.info("can not find the record with orgId:{} and recordId:{} ", orgId, recordId);
				return false;
			} else {
				// Sets the record to SEND_OK with the current time and drops its cache entry so
				// the next read loads the new status. Any exception, including one from the save,
				// is logged and reported as false.
				searchRecordWithOrgId.setSendStatus(SendStatus.SEND_OK.getCode());
				searchRecordWithOrgId.setSendTime(new Timestamp(System.currentTimeMillis()));
				records.invalidate(String.format(KEY_FORMAT, orgId, recordId));
				smsGroupSendRecordDao.saveOrUpdate(searchRecordWithOrgId);
			}
		} catch (Exception e) {
			log.error("can not markSendStatus cause by : {} ", e);
			return false;
		}

		return true;
	}

	@Override
	public SmsGroupSendListDto getSmsGroupSendRecordDetail(Integer orgId, Long recordId) {
		SmsGroupSendListDto sarchRecordWithOrgId = null;
		try {
			// Reads through the cache and loads from the database on a miss. A missing record or
			// any load failure is logged, and null is returned.
			sarchRecordWithOrgId = records.get(String.format(KEY_FORMAT, orgId, recordId));
			if (sarchRecordWithOrgId == null) {
				throw new BussinessException(CommonErrorCode.PARAM_ERROR, "当前机构没有改群发记录");
			}
		} catch (Exception e) {
			log.error("can not getSmsGroupSendRecordDetail from cache or db cause by : ", e);
		}
		return sarchRecordWithOrgId;
	}
}
