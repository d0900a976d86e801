/*
 * Builds a ranked dashboard whose rows are either schools or course groups, each with income,
 * cost, profit and ebitda, and copies records into courseKexiaoDao, the same DAO the income
 * figures are read from. getIndexDashBoard fills in default school and course-group selections,
 * writes them back into the request object, and hands it to getSchoolData or getCourseData. Those
 * helpers read income from the DAOs and get costs by calling a fee search service over HTTP for
 * each school and course group, then sort the rows with the comparator from getCompare.
 * importOldData copies the full history page by page, and importData copies only yesterday's
 * records.
 */
package com.ixtavan.tianxiao.biz.dashboard.service.impl;

import com.ixtavan.tianxiao.biz.dashboard.dto.FeeRecordDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexDto;
import com.ixtavan.tianxiao.biz.dashboard.dto.YunyingIndexRequestParamDto;
import com.ixtavan.tianxiao.biz.dashboard.service.YunyingIndexService;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupDao;
import com.ixtavan.tianxiao.dal.course.dao.OrgCourseGroupRelateDao;
import com.ixtavan.tianxiao.dal.course.po.OrgCourseGroup;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseKexiaoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentKexiaoRecordDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseKexiao;
import com.ixtavan.tianxiao.dal.org.po.OrgInfo;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgSubAccountService;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YunyingIndexServiceImpl implements YunyingIndexService{
	private static final Logger log = LoggerFactory.getLogger(YunyingIndexServiceImpl.class);

	/**
	 * Spring injects these collaborators. The sub-account service lists the sub-accounts of a
	 * master org, orgInfoDao supplies short names, the course-group DAOs turn group ids into
	 * groups and course ids, and the two kexiao DAOs are the copy source and the income store.
	 */
	@Autowired
	private OrgSubAccountService subAccountService;
	@Autowired
	private OrgStudentKexiaoRecordDao studentKexiaoRecordDao;
	@Autowired
	private OrgCourseKexiaoDao courseKexiaoDao;
	@Autowired
	private OrgInfoDao orgInfoDao;
	@Autowired
	private OrgCourseGroupDao courseGroupDao;
	@Autowired
	private OrgCourseGroupRelateDao courseGroupRelateDao;

	/**
	 * Returns null, not an empty list, for any rankType other than 0 or 1. The resolved orgIds,
	 * names and courseTypeIds are written back into paramDto, so the caller's object is changed
	 * and the helpers read their inputs only from it.
	 */
	@Override
	public List<YunyingIndexDto> getIndexDashBoard(YunyingIndexRequestParamDto paramDto) {
		boolean isMaster = paramDto.getIsMaster();
		List<Long> orgIds = paramDto.getOrgIds();
		List<Long> courseTypeIds = paramDto.getCourseTypeIds();
		int rankType = paramDto.getRankType();
		Long orgId = paramDto.getOrgId();
		List<YunyingIndexDto> data = new ArrayList<>();
		List<String> names = new ArrayList<>();
		// Rows are schools. Exactly one short name is appended per org id, in the same order,
		// because getSchoolData pairs names.get(i) with orgIds.get(i).
		if(rankType == 0){
			if(isMaster){	//总校
				if(CollectionUtils.isEmpty(orgIds)){	//没选择机构
					orgIds = new ArrayList<>();
					// With no org chosen, a master org ranks every org the sub-account service
					// returns for it.
					List<OrgSubAccount> subAccounts = subAccountService.getMasterandslavesOrgId(orgId);
					for(OrgSubAccount subAccount : subAccounts){
						orgIds.add((long)subAccount.getOrgId());
						OrgInfo orgInfo = orgInfoDao.getOrgInfo(subAccount.getOrgId());
						names.add(orgInfo.getShortName());
					}
				}else {
					for(Long _orgId : orgIds){
						OrgInfo orgInfo = orgInfoDao.getOrgInfo(_orgId.intValue());
						names.add(orgInfo.getShortName());
					}
				}
			}else {		//直营校
				// A non-master org ranks only itself, replacing whatever orgIds the request
				// carried.
				orgIds = new ArrayList<>();
				orgIds.add(orgId);
				OrgInfo orgInfo = orgInfoDao.getOrgInfo(orgId.intValue());
				names.add(orgInfo.getShortName());
			}
			// A null or empty course-type selection means every course group of the chosen orgs.
			if(CollectionUtils.isEmpty(courseTypeIds)){	//没有选择班级类型
				courseTypeIds = new ArrayList<>();
				List<Long> courseGroupIds = courseGroupDao.getOrgsCourseGroupList(orgIds);
				courseTypeIds.addAll(courseGroupIds);
			}
			paramDto.setOrgIds(orgIds);
			paramDto.setNames(names);
			paramDto.setCourseTypeIds(courseTypeIds);
			data = getSchoolData(paramDto);
		}else if(rankType == 1){
			if(isMaster){
				// A master org sums over every org the sub-account service returns and ignores any
				// orgIds in the request.
				orgIds = new ArrayList<>();
				List<OrgSubAccount> subAccounts = subAccountService.getMasterandslavesOrgId(orgId);
				for(OrgSubAccount subAccount : subAccounts){
					orgIds.add((long)subAccount.getOrgId());
				}
			}else {
				orgIds.add(orgId);
			}
			if(CollectionUtils.isEmpty(courseTypeIds)){	//没有选择班级类型
				// Ids and names are appended in one loop, so they stay aligned by position.
				List<OrgCourseGroup> courseGroups = courseGroupDao.getBathCourseGroupList(orgIds);
				courseTypeIds = new ArrayList<>();
				for(OrgCourseGroup orgCourseGroup:courseGroups){
					courseTypeIds.add(orgCourseGroup.getId().longValue());
					names.add(orgCourseGroup.getName());
				}
			}else {
				// Only names are looked up here. getCourseData pairs them with courseTypeIds by
				// position, so this list must hold one group per id in the same order.
				List<OrgCourseGroup> courseGroups = courseGroupDao.getByIds(courseTypeIds);
				for(OrgCourseGroup orgCourseGroup:courseGroups){
					names.add(orgCourseGroup.getName());
				}
			}
			paramDto.setOrgIds(orgIds);
			paramDto.setCourseTypeIds(courseTypeIds);
			paramDto.setNames(names);
			data = getCourseData(paramDto);
		}else {
			return null;
		}
		return data;
	}

	/**
	 * Each non-empty page of 1000 rows is saved and the next page is fetched, and the loop ends at
	 * the first empty page. The whole pass runs once with argument 0 and once with argument 1.
	 */
	@Override
	public void importOldData() {
		PageDto pageDto = new PageDto();
		pageDto.setPageNum(0);
		pageDto.setPageSize(1000);
		List<OrgCourseKexiao> courseKexiaos = studentKexiaoRecordDao.getRecordEveryday(0, pageDto);
		while (courseKexiaos.size() > 0) {
			courseKexiaoDao.saveAll(courseKexiaos);
			pageDto.setPageNum(pageDto.getPageNum()+1);
			courseKexiaos = studentKexiaoRecordDao.getRecordEveryday(0, pageDto);
		}
		
		// The page number is reset so the second pass starts from the first page; pageSize stays
		// 1000.
		pageDto.setPageNum(0);
		List<OrgCourseKexiao> classKexiaos = studentKexiaoRecordDao.getRecordEveryday(1, pageDto);
		while (classKexiaos.size() > 0) {
			courseKexiaoDao.saveAll(classKexiaos);
			pageDto.setPageNum(pageDto.getPageNum()+1);
			classKexiaos = studentKexiaoRecordDao.getRecordEveryday(1, pageDto);
		}
	}
	
	/**
	 * The window runs from yesterday at 00:00:00.000 to yesterday at 23:59:59.999, both in the JVM
	 * default time zone. Run at 10:30 on any day, it covers the whole previous calendar day.
	 */
	@Override
	public void importData() {
		Calendar calendar  = Calendar.getInstance();
		// add with a negative amount also rolls the month and year back, so on the first of a
		// month the window falls on the last day of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date start = calendar.getTime();
		Calendar calendarEnd  = Calendar.getInstance();
		calendarEnd.add(Calendar.DAY_OF_MONTH, -1);
		calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
		calendarEnd.set(Calendar.MINUTE, 59);
		calendarEnd.set(Calendar.SECOND, 59);
		calendarEnd.set(Calendar.MILLISECOND, 999);
		Date end = calendarEnd.getTime();
		
		List<OrgCourseKexiao> courseKexiaos = studentKexiaoRecordDao.getYesterdayRecord(0, start, end);
		courseKexiaoDao.saveAll(courseKexiaos);
		
		List<OrgCourseKexiao> classKexiaos = studentKexiaoRecordDao.getYesterdayRecord(1, start, end);
		courseKexiaoDao.saveAll(classKexiaos);
	}

	/**
	 * Example: income 5000, all fees 3000 and filtered-subject fees 1200 give profit 2000 and
	 * ebitda 3800, because ebitda subtracts only the fees of the filtered subjects.
	 */
	private List<YunyingIndexDto> getSchoolData(YunyingIndexRequestParamDto paramDto) {
		List<YunyingIndexDto> yunyingIndexDtos = new ArrayList<>();
		List<Long> orgIds = paramDto.getOrgIds();
		List<String> names = paramDto.getNames();
		List<Long> courseTypeIds = paramDto.getCourseTypeIds();
		long start = paramDto.getStartTime();
		long end = paramDto.getEndTime();
		Date dateStart = new Date(start);
		Date dateEnd = new Date(end);
		int orderKey = paramDto.getOrderKey();
		int orderType = paramDto.getOrderType();
		// Course ids are resolved once, since every school row uses the same course-group
		// selection.
		List<Long> courseIds = courseGroupRelateDao.getCourseIdsByGroupIds(courseTypeIds);
		// names must be at least as long as orgIds, because each row takes its name from the same
		// index.
		for(int index = 0; index < orgIds.size(); index++){
			String name = names.get(index);
			YunyingIndexDto yunyingIndexDto = new YunyingIndexDto();
			long orgId = orgIds.get(index);
			yunyingIndexDto.setId(orgId);
			yunyingIndexDto.setName(name);
			long kexiao = courseKexiaoDao.getSchoolIncome(dateStart, dateEnd, Collections.singletonList(orgId), courseIds);
			yunyingIndexDto.setIncome(kexiao);
			// Each row makes one fee request per course group for cost, plus one per course group
			// and filtered subject for ebitda. With 4 groups and 2 subjects, that is 4 + 8 = 12
			// HTTP calls per school.
			long cost = getCourseCost(courseTypeIds, orgId, start, end);
			yunyingIndexDto.setCost(cost);
			long profit = kexiao - cost;
			yunyingIndexDto.setProfit(profit);
			// The subject list is read again from the properties file for every row.
			List<Long> subjectIds = getFilterSubjectId();
			long subjectsCost = getCourseSubjectsCost(subjectIds, courseTypeIds, orgId, start, end);
			long ebitda = kexiao - subjectsCost;
			yunyingIndexDto.setEbitda(ebitda);
			yunyingIndexDtos.add(yunyingIndexDto);
		}
		Collections.sort(yunyingIndexDtos, getCompare(orderKey, orderType));
		return yunyingIndexDtos;
	}
	
	/**
	 * Works like getSchoolData with the roles swapped: one row per course-group id, named by the
	 * same index of names. Income is looked up by course ids alone, while cost and ebitda are
	 * summed over every org in orgIds.
	 */
	private List<YunyingIndexDto> getCourseData(YunyingIndexRequestParamDto paramDto){
		List<YunyingIndexDto> yunyingIndexDtos = new ArrayList<>();
		List<Long> orgIds = paramDto.getOrgIds();
		List<String> names = paramDto.getNames();
		List<Long> courseTypeIds = paramDto.getCourseTypeIds();
		long start = paramDto.getStartTime();
		long end = paramDto.getEndTime();
		Date dateStart = new Date(start);
		Date dateEnd = new Date(end);
		int orderKey = paramDto.getOrderKey();
		int orderType = paramDto.getOrderType();
		for(int index = 0; index < courseTypeIds.size(); index++){
			String name = names.get(index);
			YunyingIndexDto yunyingIndexDto = new YunyingIndexDto();
			long courseTypeId = courseTypeIds.get(index);
			yunyingIndexDto.setId(courseTypeId);
			yunyingIndexDto.setName(name);
			long kexiao = getCourseKexiao(dateStart, dateEnd, Collections.singletonList(courseTypeId));
			yunyingIndexDto.setIncome(kexiao);
			long cost = getSchoolCost(courseTypeId, orgIds, start, end);
			yunyingIndexDto.setCost(cost);
			long profit = kexiao - cost;
			yunyingIndexDto.setProfit(profit);
			List<Long> subjectIds = getFilterSubjectId();
			long subjectsCost = getSchoolSubjectsCost(subjectIds, courseTypeId, orgIds, start, end);
			long ebitda = kexiao - subjectsCost;
			yunyingIndexDto.setEbitda(ebitda);
			yunyingIndexDtos.add(yunyingIndexDto);
		}
		Collections.sort(yunyingIndexDtos, getCompare(orderKey, orderType));
		return yunyingIndexDtos;
	}
	
	
	/**
	 * 按班级类型汇总指定科目的费用
	 */
	private long getCourseSubjectsCost(List<Long> subjectIds,List<Long> courseTypeIds,long orgId, long start,long end){
		// Sends one fee search for each pair of course group and subject. An empty subject list or
		// group list returns 0 without making any request.
		long cost = 0l;
		String url = getSearchURL();
		for(Long courseTypeId : courseTypeIds){
			// A fresh map is made per course group. Its four shared keys stay fixed while
			// subjectId is overwritten for each request below, so every call carries exactly one
			// subject.
			Map param = Maps.newHashMap();
			param.put("courseTypeId", courseTypeId);
			param.put("schoolId", orgId);
			param.put("incrurreStartTime", start);
			param.put("incurreEndTime", end);
			for(Long subjectId : subjectIds){
				param.put("subjectId", subjectId);
				String responseStr = HttpClientUtils.doGet(url, param, "application/json;charset=UTF-8");
				List<FeeRecordDto> feeRecordDtos = null;
				// A parse failure is only logged: feeRecordDtos stays null, and that request adds
				// 0 to the total.
				try {
					feeRecordDtos = JacksonUtil.str2List(responseStr, FeeRecordDto.class);
				} catch (IOException e) {
					log.error(e.getMessage());
				}
				double amount = 0;
				if(feeRecordDtos != null){
					for(FeeRecordDto feeRecordDto : feeRecordDtos){
						amount = amount + feeRecordDto.getAmount();
					}
				}
				// Each request's amount is added and the result is truncated toward zero, so
				// fractions are dropped per request rather than at the end. A running total of 10
				// plus amounts 2.7 and 3.6 gives 12 and then 15, not 16.
				cost = (long)(cost + amount);
			}
		}
		return cost;
	}
	
	/**
	 * Uses the same request-and-sum scheme as getCourseSubjectsCost, but for one course group
	 * across every org in orgIds, with one request per org and subject pair.
	 */
	private long getSchoolSubjectsCost(List<Long> subjectIds, long courseTypeId, List<Long> orgIds, long start,long end){
		long cost = 0l;
		String url = getSearchURL();
		for(Long orgId : orgIds){
			Map param = Maps.newHashMap();
			param.put("courseTypeId", courseTypeId);
			param.put("schoolId", orgId);
			param.put("incrurreStartTime", start);
			param.put("incurreEndTime", end);
			for(Long subjectId : subjectIds){
				param.put("subjectId", subjectId);
				String responseStr = HttpClientUtils.doGet(url, param, "application/json;charset=UTF-8");
				List<FeeRecordDto> feeRecordDtos = null;
				try {
					feeRecordDtos = JacksonUtil.str2List(responseStr, FeeRecordDto.class);
				} catch (IOException e) {
					log.error(e.getMessage());
				}
				double amount = 0;
				if(feeRecordDtos != null){
					for(FeeRecordDto feeRecordDto : feeRecordDtos){
						amount = amount + feeRecordDto.getAmount();
					}
				}
				cost = (long)(cost + amount);
			}
		}
		return cost;
	}
	
	/**
	 * 按班级类型汇总机构的费用
	 */
	private long getCourseCost(List<Long> courseTypeIds,long orgId,long start,long end){
		// Makes one fee search per course group with no subjectId, so all of the org's fee records
		// for that group in the window count. An empty courseTypeIds returns 0 with no request.
		long cost = 0l;
		String url = getSearchURL();
		for(Long courseTypeId : courseTypeIds){
			Map param = Maps.newHashMap();
			param.put("courseTypeId", courseTypeId);
			param.put("schoolId", orgId);
			param.put("incrurreStartTime", start);
			param.put("incurreEndTime", end);
			String responseStr = HttpClientUtils.doGet(url, param, "application/json;charset=UTF-8");
			List<FeeRecordDto> feeRecordDtos = null;
			try {
				feeRecordDtos = JacksonUtil.str2List(responseStr, FeeRecordDto.class);
			} catch (IOException e) {
				log.error(e.getMessage());
			}
			double amount = 0;
			if(feeRecordDtos != null){
				for(FeeRecordDto feeRecordDto : feeRecordDtos){
					amount = amount + feeRecordDto.getAmount();
				}
			}
			cost = (long)(cost + amount);
		}
		return cost;
	}
	
	/**
	 * Counterpart of getCourseCost for getCourseData. It makes one request per org for the single
	 * course group and sums the amounts with the same per-request truncation.
	 */
	private long getSchoolCost(long courseTypeId, List<Long> orgIds, long start, long end){
		long cost = 0l;
		String url = getSearchURL();
		for(Long orgId : orgIds){
			Map param = Maps.newHashMap();
			param.put("courseTypeId", courseTypeId);
			param.put("schoolId", orgId);
			param.put("incrurreStartTime", start);
			param.put("incurreEndTime", end);
			String responseStr = HttpClientUtils.doGet(url, param, "application/json;charset=UTF-8");
			List<FeeRecordDto> feeRecordDtos = null;
			try {
				feeRecordDtos = JacksonUtil.str2List(responseStr, FeeRecordDto.class);
			} catch (IOException e) {
				log.error(e.getMessage());
			}
			double amount = 0;
			if(feeRecordDtos != null){
				for(FeeRecordDto feeRecordDto : feeRecordDtos){
					amount = amount + feeRecordDto.getAmount();
				}
			}
			cost = (long)(cost + amount);
		}
		return cost;
	}
	
	
	/**
	 * The URL is read from fee.properties on each call. Each cost helper fetches it once and
	 * reuses it for every request in its loops.
	 */
	private String getSearchURL() {
		String urlStr = PropertiesReader.getProperties("fee.properties")
				.getProperty("fee.url.search");
		return urlStr;
	}
	
	
	/**
	 * The fitersubject value is split on literal dots, which are escaped because split takes a
	 * regex, so "3.17" yields [3, 17]. Any part that is not a whole number makes Long.parseLong
	 * throw NumberFormatException.
	 */
	private List<Long> getFilterSubjectId(){
		String subjectStr = PropertiesReader.getProperties("subjectfilter.properties")
				.getProperty("fitersubject");
		String[] idStr = subjectStr.split("\\.");
		List<Long> ids = new ArrayList<>();
		for(String id : idStr){
			ids.add(Long.parseLong(id));
		}
		return ids;
	}

	
	/**
	 * Resolves the groups to their course ids and asks courseKexiaoDao for income in the window
	 * over those courses, with no org filter.
	 */
	private long getCourseKexiao(Date start, Date end, List<Long> courseTypeIds){
		List<Long> courseIds = courseGroupRelateDao.getCourseIdsByGroupIds(courseTypeIds);
		return courseKexiaoDao.getIncome(start, end, courseIds);
	}
	
	/**
	 * orderKey picks the sort field: 0 is income, 1 is cost, 2 is profit, and any other value is
	 * ebitda. orderType 0 sorts ascending, and any other value sorts descending by swapping the
	 * operands. Long.compare avoids the overflow a subtraction could hit. For example, orderKey 2
	 * with orderType 1 puts profit 2000 before 500.
	 */
	private Comparator<YunyingIndexDto> getCompare(int orderKey,int orderType){
		return new Comparator<YunyingIndexDto>() {
			
			@Override
			public int compare(YunyingIndexDto o1, YunyingIndexDto o2) {
				if(orderKey == 0){
					if(orderType == 0){
						return Long.compare(o1.getIncome(), o2.getIncome());
					}else {
						return Long.compare(o2.getIncome(), o1.getIncome());
					}
				}else if(orderKey == 1){
					if(orderType == 0){
						return Long.compare(o1.getCost(), o2.getCost());
					}else {
						return Long.compare(o2.getCost(), o1.getCost());
					}
				}else if(orderKey == 2){
					if(orderType == 0){
						return Long.compare(o1.getProfit(), o2.getProfit());
					}else {
						return Long.compare(o2.getProfit(), o1.getProfit());
					}					
				}else {
					if(orderType == 0){
						return Long.compare(o1.getEbitda(), o2.getEbitda());
					}else {
						return Long.compare(o2.getEbitda(), o1.getEbitda());
					}
				}
			}
		};
	}
}
