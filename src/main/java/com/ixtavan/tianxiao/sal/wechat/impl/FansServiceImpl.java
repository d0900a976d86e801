/*
 * Keeps a local table of WeChat followers for each authorized official account in step with
 * WeChat, and serves that table to the org's pages. listFans pages the local rows and, on page
 * one, asks isNeedToSync whether a background sync task should be queued. That check answers no
 * when a sync log shows a running fans task, when a Redis marker shows a check within the last
 * five seconds, or when the local subscribed count matches WeChat's total. syncFansIncrement
 * fetches all follower open IDs, inserts only the new ones in batches of about 100, and records
 * its progress in a sync log. Other methods set remarks in WeChat and then locally, refresh single
 * fans, and copy WeChat head images to remote storage, recording each upload as an OrgStorage row.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.constant.Flag;
import com.ixtavan.tianxiao.dal.org.constant.MIMEType;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStorageDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgStorage;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.roster.dao.TxConsultUserDao;
import com.ixtavan.tianxiao.dal.roster.po.TxConsultUser;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncStatus;
import com.ixtavan.tianxiao.dal.wechat.constant.WechatDataSyncType;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizationInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.dao.FansDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizationInfo;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.dal.wechat.po.Fans;
import com.ixtavan.tianxiao.dal.wechat.po.OrgWechatDataSyncLog;
import com.ixtavan.tianxiao.dto.upload.UploadResult;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.exception.CustomException;
import com.ixtavan.tianxiao.exception.WebServiceException;
import com.ixtavan.tianxiao.exception.WechatException;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizationInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.AuthorizerInfoService;
import com.ixtavan.tianxiao.sal.wechat.api.FansService;
import com.ixtavan.tianxiao.sal.wechat.api.WechatDataSyncLogService;
import com.ixtavan.tianxiao.sal.wechat.constant.WechatApi;
import com.ixtavan.tianxiao.sal.wechat.dto.fans.FansDetailDto;
import com.ixtavan.tianxiao.sal.wechat.dto.fans.FansListDto;
import com.ixtavan.tianxiao.sal.wechat.dto.fans.FansListRecordDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;
import com.ixtavan.tianxiao.sal.wechat.helper.user.FansServiceApiHelper;
import com.ixtavan.tianxiao.sal.wechat.task.FansSyncJob;
import com.ixtavan.tianxiao.sal.wechat.task.TaskHelper;
import com.ixtavan.tianxiao.sal.wechat.util.FileUploadUtils;
import com.ixtavan.tianxiao.sal.wechat.util.LocalFileHelper;
import com.ixtavan.tianxiao.sal.wechat.util.StorageUtil;
import com.ixtavan.tianxiao.sal.wechat.validator.WechatApiValidator;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.util.httpclient.HttpClientUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisConnectionUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Collaborators are all field-injected. listFans hands this instance to each FansSyncJob it
 * queues.
 */
@Service
public class FansServiceImpl implements FansService {

	private static final Logger log = LoggerFactory.getLogger(FansServiceImpl.class);

	@Autowired
	private FansDao fansDao;
	@Autowired
	private AuthorizationInfoDao authorizationInfoDao;
	@Autowired
	private AuthorizerInfoDao authorizerInfoDao;
	@Autowired
	private AuthorizationInfoService authorizationInfoService;
	@Autowired
	private TxConsultUserDao txConsultUserDao;
	@Autowired
	private OrgStudentDao orgStudentDao;
	@Autowired
	private OrgStorageDao orgStorageDao;
	@Autowired
	private AuthorizerInfoService authorizerInfoService;
	
    /**
     * Optional bean. Only redisFansSyncInterval reads it, and it takes a raw connection from the
     * bean's connection factory.
     */
    @Autowired(required=false)
    private RedisTemplate<String,String> redisTemplate;
	
	@Autowired
    private WechatDataSyncLogService wechatDataSyncLogService;

	/**
	 * Returns false when this app ID already synced within the last 5 seconds. Otherwise it sets
	 * an expiring marker for the next 5 seconds and returns true. An exception is only logged, and
	 * the method then returns true.
	 */
	public boolean redisFansSyncInterval (String appId) {
	    // The app ID is formatted into the key pattern from RedisKeyEnums, giving one marker per
	    // official account.
	    String key = String.format(RedisKeyEnums.CRM.TX_WECHAT_FANS_INTERVAL_PRE.getRedisKey(), appId);
	    Long intervalSeconds = 5L;
	    RedisConnection connection = redisTemplate.getConnectionFactory().getConnection();
	    try {
	        // The DB index is selected on this raw connection before exists and setEx, so the
	        // marker key lives in the configured Redis DB. The connection is released in finally
	        // on every path.
	        connection.select(WechatProperties.getRedisDB());
            // 同步间隔内redis中有值
            if (connection.exists(key.getBytes())) {
                return false;
            }
            // The value is empty; only the key's presence for 5 seconds matters.
            connection.setEx(key.getBytes(), intervalSeconds, "".getBytes());
            return true;
	    } catch (Exception e) {
	        log.error("Wechat - redisFansSyncInterval - exception - e:{}", e);
	    } finally {
	        RedisConnectionUtils.releaseConnection(connection, redisTemplate.getConnectionFactory());
	    }
	    return true;
	}
	
	@Override
	public boolean isNeedToSync(int orgId) {
	    try {
	        // Any failure in this block, including a missing authorizer row, ends in the final
	        // return false, so an error here does not queue a sync.
	        AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
	        // 任务正在进行
	        if (wechatDataSyncLogService.hasTaskOngoing(authorizerInfo.getAuthorizerAppId(), WechatDataSyncType.FANS)) {
                log.info("wechat fans - isNeedToSync - RETURN FALSE - orgId:{}", orgId);
                return false;
            }
            // 同步任务有时间间隔
	        if (!redisFansSyncInterval(authorizerInfo.getAuthorizerAppId())) {
	            log.info("wechat fans - isNeedToSync - RETURN FALSE - orgId:{}", orgId);
	            return false;
	        }
	        // The token is refreshed before the validator and the count request use it.
	        AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
	        WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.USER_LIST, true);
	        // 粉丝数目
            int fansCount = fansDao.countSubscribe(authorizationInfo.getAuthorizerAppId());
            int wechatFansCount = FansServiceApiHelper.getFansCount(authorizationInfo.getAuthorizerAccessToken());
            // Only totals are compared. Equal totals with different members do not trigger a sync.
            if(fansCount != wechatFansCount) {
                log.info("wechat fans - isNeedToSync - RETURN TURE - orgId:{}, fansCount:{},wechatFansCount:{}", orgId, fansCount, wechatFansCount);
                return true;
            }
	    } catch (BussinessException | WechatException e) {
	        log.warn("wechat fans - isNeedToSync - orgId:{}, CustomException:{}", orgId, e);
	    } catch (Exception e) {
	        log.error("wechat fans - isNeedToSync - Exception - orgId:{}", orgId);
	        log.error("wechat fans - isNeedToSync - Exception", e);
	    }
	    log.info("wechat fans - isNeedToSync - RETURN FALSE - orgId:{}", orgId);
	    return false;
	}
	
	@Override
	public FansListDto listFans(Integer orgId, String searchText, PageDto pageDto) throws CustomException {
		// Both rows are loaded by org ID and checked by WechatApiValidator before any paging
		// happens.
		AuthorizationInfo authorizationInfo = authorizationInfoDao.getByOrgId(orgId);
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);

		WechatApiValidator._4CallApi(authorizationInfo, authorizerInfo, WechatApi.USER_LIST);
		// first page should sync fans list
		if (pageDto.getPageNum() == 1) {
		    if (isNeedToSync(orgId)) {
		        try {
		            // The task is only queued here. The list below is built from the rows stored
		            // now, so any new fans appear on a later call.
		            log.info("wechat - listFans - handle - add fansSync task - appId:{}", authorizerInfo.getAuthorizerAppId());
		            // A failure to queue the task only prints a stack trace; the list is still
		            // returned.
		            TaskHelper.getInstance().addTask(new FansSyncJob(this, authorizerInfo.getAuthorizerAppId()));
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
		
		String authorizerAppId = authorizerInfo.getAuthorizerAppId();

		// The total comes from count(authorizerAppId) alone and does not use searchText, while the
		// page rows come from search with searchText.
		Integer count = fansDao.count(authorizerAppId);
		List<Fans> fansList = null;
		// 总数
		if (count > 0) {
			fansList = fansDao.search(authorizerAppId, searchText, pageDto);
		} else {
			fansList = new ArrayList<>();
		}
		// pageDto is updated in place, so callers read the page size and total from the object
		// they passed in.
		pageDto.setCurPageCount(fansList.size());
		pageDto.setCount(count);
		List<FansListRecordDto> recordList = FansListRecordDto.buildList(fansList);
		if (recordList != null && !recordList.isEmpty()) {
			List<String> openIdList = new ArrayList<>();
			for (FansListRecordDto dto : recordList) {
				openIdList.add(dto.getOpenId());
			}
			// One query fetches the consult users for the whole page, not one query per row.
			Map<String, TxConsultUser> keyOpenIdValueConsultUserIdMap = txConsultUserDao.mapKeyOpenIdValueId(orgId, openIdList);
			
			for (FansListRecordDto dto : recordList) {
				TxConsultUser user = keyOpenIdValueConsultUserIdMap.get(dto.getOpenId());
				if (user != null) {
					dto.setConsultUserId(user.getId());
					// getUserRole may query orgStudentDao once for each row that has a userId but
					// no positive studentId.
					dto.setUserRole(getUserRole(user));
				} else {
					// -1 in both fields marks a fan with no consult user record.
					dto.setUserRole(-1);
					dto.setConsultUserId(-1L);
				}
			}
		}

		FansListDto dto = new FansListDto(recordList);
		return dto;
	}

	/**
	 * The order of the checks matters. A positive studentId means STUDENT. Otherwise a positive
	 * userId with a non-deleted org student also means STUDENT. Only when neither applies does
	 * isConsulter choose CLUE over CONSULT. userType is never null at the return.
	 */
	public int getUserRole(TxConsultUser user) {
		MsgUserRole userType = null;
		if (user.getStudentId() != null && user.getStudentId() > 0) {
			userType = MsgUserRole.STUDENT;
		} else if (user.getUserId() != null && user.getUserId() > 0) {
			// Only a non-deleted org student matched by org ID and user ID counts. A deleted one
			// falls through to the consulter check.
			OrgStudent orgStudent = orgStudentDao.getStudent(user.getOrgId(), user.getUserId(), DeleteStatus.NORMAL.getValue());
			if (orgStudent != null) {
				userType = MsgUserRole.STUDENT;
			}
		}
		if (userType == null) {
			if (Flag.getBoolean(user.getIsConsulter())) {
				userType = MsgUserRole.CLUE;
			} else {
				userType = MsgUserRole.CONSULT;
			}
		}
		return userType.getValue();
	}

	@Transactional(readOnly=true)
	@Override
	public FansDetailDto getFansDetail(String openId) {
		// The DAO result goes straight to FansDetailDto.build, with no app or org check.
		Fans fans = fansDao.getByOpenId(openId);
		return FansDetailDto.build(fans);
	}
    
	/**
	 * 已废弃
	 */
	@Deprecated
	@Transactional(rollbackFor=Exception.class)
	@Override
	public void syncFansFullAmount(String authorizerAppId) throws CustomException {
		log.info("wechat - FansService - syncFansFullAmount - start - authorizerAppId:{}", authorizerAppId);
		int fansNum=0, failNum=0;
		// The org ID from the stored authorization row is what refreshAccessToken and, on retry,
		// forceRefreshAccessToken receive here.
		AuthorizationInfo authorizationInfo = authorizationInfoService.getByAuthorizerAppId(authorizerAppId);
		authorizationInfo = authorizationInfoService.refreshAccessToken(authorizationInfo.getOrgId());
		String accessToken = authorizationInfo.getAuthorizerAccessToken();
		// get all fans open id
		List<String> openIds = FansServiceApiHelper.getAllFansOpenIdList(accessToken);
		
		// The open ID list may be null. In that case the log shows size 0, the loop is skipped,
		// and fansNum and failNum stay at 0.
		int openIdSize = openIds == null ? 0 : openIds.size();
		log.info("wechat - FansService - syncFans - start - openIds size:{}", openIdSize);
		// Open IDs are processed in batches, and a batch is flushed when i hits a multiple of 100
		// or the last index. With 250 IDs the flushes come at i=100 (101 IDs), i=200 (100 IDs) and
		// i=249 (49 IDs).
		if (CollectionUtils.isNotEmpty(openIds)) {
			fansNum = openIds.size();
			List<String> tempOpendIds = new ArrayList<>();
			for (int i=0;i<openIds.size();++i) {
				tempOpendIds.add(openIds.get(i));
				if ((i != 0 && (i % 100) == 0) || i==(openIds.size()-1)) {
					// One DB query per batch finds which open IDs are already stored.
					Map<String, Fans> openIdMap = fansDao.mapKeyOpenIdValueFans(tempOpendIds);
					List<Fans> fansList = new ArrayList<>();
					Fans fans = null;
					// Each open ID in the batch costs one WeChat request. New fans collect in
					// fansList for one batch insert, while changed existing fans are updated one
					// row at a time.
					for (String tempOpenId : tempOpendIds) {
						try {
							fans = FansServiceApiHelper.getFansInfo(accessToken, tempOpenId);
						} catch (WechatException e) {
							// An invalid token is force-refreshed and the same open ID is retried
							// once. Any other WechatException stops the whole sync.
							if (e.getErrorCode() != SalWechatErrorCode.WECHAT_ACCESS_TOKEN_INVALID) {
								log.error("wechat - FansServiceImpl - syncFansFullAmount - getFansInfo WechatException(all fail) - authorizerAppId:{},e:{}", authorizerAppId, e);
								throw e;
							}
							accessToken = authorizationInfoService.forceRefreshAccessToken(authorizationInfo.getOrgId()).getAuthorizerAccessToken();
							fans = FansServiceApiHelper.getFansInfo(accessToken, tempOpenId);
						} catch (WebServiceException e) {
							log.warn("wechat - FansServiceImpl - syncFansFullAmount - getFansInfo Exception - authorizerAppId:{},openId:{},e:{}", authorizerAppId, tempOpenId, e);
							failNum++;
							continue;
						} catch (Exception e) {
							log.error("wechat - FansServiceImpl - syncFansFullAmount - getFansInfo Exception - authorizerAppId:{},openId:{},e:{}", authorizerAppId, tempOpenId, e);
							failNum++;
							continue;
						}
						if (fans != null) {
							Fans dbFans = openIdMap.get(tempOpenId);
							if (dbFans == null) {
								fans.initBasicAttribute();
								fans.setAuthorizerAppId(authorizerAppId);
								// A new fan gets epoch 0 as its last communication time.
								fans.setLastCommunicationTime(new Date(0));
								fansList.add(fans);
							} else {
								// A stored fan is rewritten only when nick, head image URL or
								// subscribe differ from WeChat's copy. The stored id and last
								// communication time are carried over onto the WeChat object that
								// is saved.
								if (!dbFans.getNick().equals(fans.getNick()) 
										|| !dbFans.getHeadImgUrl().equals(fans.getHeadImgUrl())
										|| !dbFans.getSubscribe().equals(fans.getSubscribe())) {
									fans.setId(dbFans.getId());
									fans.setLastCommunicationTime(dbFans.getLastCommunicationTime());
									// The open ID came from WeChat's follower list, so subscribe
									// is set to 1 here.
									fans.setSubscribe(1);
									fans.setUpdateTime(new Date());
									fansDao.update(fans);
								} else {
									// With the three fields unchanged, the row is reloaded, and
									// only a subscribe value of 0 is switched to 1.
									Fans oldFans = fansDao.getByOpenId(tempOpenId);
									if (oldFans.getSubscribe()==0) {
										oldFans.setSubscribe(1);
										oldFans.setUpdateTime(new Date());
										fansDao.update(oldFans);
									}
								}
							}
						}
					}
					// A failed insert loses only this batch's new fans. The loop goes on with the
					// next batch.
					try {
						batchSaveFans(fansList);
					} catch (Exception e) {
						log.warn("wechat - FansServiceImpl - fans batch insert fail", e);
					}
					tempOpendIds = new ArrayList<>();
				}
			}
			
		}
		// fansNum is the total open ID count from WeChat, not the number stored. failNum counts
		// only IDs skipped after a WebServiceException or another non-WeChat exception.
		log.info("wechat - FansService - syncFansFullAmount - end - authorizerAppId:{}, fansNum:{}, failNum:{}", authorizerAppId, fansNum, failNum);
	}
	
	@Override
	public Integer syncFansIncrement(String authorizerAppId) throws CustomException {
		log.info("wechat - FansService - syncFansIncrement - start - authorizerAppId:{}", authorizerAppId);
		
		// ----- 同步数据
		Date now = new Date();
		Date startTime = now;
		Integer amountExpected = 0;
		Integer amountCompleted = 0;
		
        // get all fans open id
        AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(authorizerAppId);
        String accessToken = authorizationInfo.getAuthorizerAccessToken();
        // A HashSet is used so that each stored open ID below is removed by hash lookup.
        HashSet<String> openIds = FansServiceApiHelper.getAllFansOpenIdHashSet(accessToken);

        // This call must run before the removal loop, which shrinks openIds to only the new IDs.
        // After that loop, the set would no longer hold every current follower.
        batchUpdateFansToUnSubscribe(authorizerAppId, openIds, now);
       
        // Removing every stored open ID leaves only followers with no local row. For example, 1000
        // followers on WeChat and 990 stored leave 10 to fetch.
        List<String> openIdInDB = fansDao.listOpenIds(authorizerAppId);
        if (CollectionUtils.isNotEmpty(openIdInDB)) {
            for (String inDB : openIdInDB) {
                openIds.remove(inDB);
            }
        }
        // 没有需要同步的
        if (openIds.size() == 0) {
            log.info("wechat - FansService - syncFansIncrement - return - authorizerAppId:{}", authorizerAppId);
            return 0;
        }
        
		// The ongoing-task check comes after the subscribe update, so that update runs even when
		// another fans task is active.
		if (wechatDataSyncLogService.hasTaskOngoing(authorizerAppId, WechatDataSyncType.FANS)) {
            log.info("wechat - FansService - syncFansIncrement - return - authorizerAppId:{}", authorizerAppId);
            return 0;
        }
        now = new Date();
        amountExpected = openIds.size();
        // 按每个500ms算
        Date syncLogExpireTime = new Date(now.getTime()+(amountExpected*500));
        WechatDataSyncStatus syncLogEndStatus = WechatDataSyncStatus.END_SUCCESS;
        // startTime was taken before the WeChat list fetch, so the logged duration includes that
        // fetch.
        OrgWechatDataSyncLog syncLog = wechatDataSyncLogService.buildDefaultLog(authorizerAppId, WechatDataSyncType.FANS, startTime, amountExpected, syncLogExpireTime);
        try {
            // fans is reset to null in the two skipping catches, so a failed ID cannot reuse the
            // previous fan object.
            Fans fans = null;
            List<Fans> fansList = new ArrayList<>();
            // i counts every open ID, including ones skipped after an error. The last batch is
            // still flushed at index size - 1.
            int i = 0;
            for (String tempOpenId : openIds) {
                try {
                    fans = FansServiceApiHelper.getFansInfo(accessToken, tempOpenId);
                } catch (WechatException e) {
                    // An invalid token is force-refreshed and retried once for this open ID. Any
                    // other WechatException propagates and ends the sync as END_FAIL.
                    if (e.getErrorCode() != SalWechatErrorCode.WECHAT_ACCESS_TOKEN_INVALID) {
                        log.error("wechat - FansServiceImpl - syncFansIncrement - getFansInfo WechatException(all fail) - authorizerAppId:{},e:{}", authorizerAppId, e);
                        throw e;
                    }
                    accessToken = authorizationInfoService.forceRefreshAccessToken(authorizationInfo.getOrgId()).getAuthorizerAccessToken();
                    fans = FansServiceApiHelper.getFansInfo(accessToken, tempOpenId);
                } catch (WebServiceException e) {
                    log.warn("wechat - FansServiceImpl - syncFansIncrement - getFansInfo Exception - authorizerAppId:{},openId:{},e:{}", authorizerAppId, tempOpenId, e);
                    fans = null;
                } catch (Exception e) {
                    log.error("wechat - FansServiceImpl - syncFansIncrement - getFansInfo Exception - authorizerAppId:{},openId:{},e:{}", authorizerAppId, tempOpenId, e);
                    fans = null;
                }
                if (fans != null) {
                    fans.initBasicAttribute();
                    fans.setAuthorizerAppId(authorizerAppId);
                    fans.setLastCommunicationTime(new Date(0));
                    fansList.add(fans);
                }
                // A flush with an empty fansList does nothing and leaves the progress count
                // unchanged.
                if ((i != 0 && (i % 100) == 0) || i == (openIds.size() - 1)) {
                    if (CollectionUtils.isNotEmpty(fansList)) {
                        try {
                            batchSaveFans(fansList);
                            
                            // 同步记录完成数目
                            amountCompleted += fansList.size();
                            now = new Date();
                            syncLog.setAmountCompleted(amountCompleted);
                            syncLog.setUpdateTime(now);
                            // Progress goes to the sync log through saveOrUpdateInNewTransaction
                            // after each successful batch, before the loop continues.
                            wechatDataSyncLogService.saveOrUpdateInNewTransaction(syncLog);
                            
                        } catch (Exception e) {
                            // A failed batch is only logged. Its fans are dropped and not counted.
                            log.warn("wechat - syncFansIncrement - fans batch insert fail", e);
                        }
                        fansList = new ArrayList<>();
                    }
                }
                i++;
            }
        } catch (Exception e) {
            // The final log entry is written in finally on every path. It is END_SUCCESS unless an
            // exception escapes the loop.
            syncLogEndStatus = WechatDataSyncStatus.END_FAIL;
            throw e;
        } finally {
            // ----- 记录同步状态 - 完成
            now = new Date();
            // On a failed sync, the log still keeps amountCompleted from earlier batches, so a
            // partial run shows how many fans were stored.
            syncLog.setStatus(syncLogEndStatus.getValue());
            
            syncLog.setAmountCompleted(amountCompleted);
            
            syncLog.setStartTime(startTime);
            syncLog.setEndTime(now);
            syncLog.setUpdateTime(now);
            wechatDataSyncLogService.saveOrUpdateInNewTransaction(syncLog);
        }
        // The return is the number of fans inserted. For example, 10 new IDs with one failed
        // lookup flush once at index 9 and return 9.
        return amountCompleted;
	}
	
	@Transactional(rollbackFor=Exception.class)
	@Override
	public void remark(Integer orgId, String openId, String remark) {
		// 同步到微信服务器
		if (remark == null) {
			// A null remark is sent to WeChat and stored as an empty string.
			remark = "";
		}
		// WeChat is updated before the local row, so a remark that WeChat rejects leaves the DB
		// unchanged.
		AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(orgId);
		if (authorizationInfo == null) {
			throw new BussinessException(SalWechatErrorCode.ORG_NUBIND_WECHATAPP);
		}
		// The remark call uses the refreshed token. The local row is then loaded by open ID only,
		// without checking that it belongs to this org's account.
		FansServiceApiHelper.remark(authorizationInfo.getAuthorizerAccessToken(), openId, remark);
		// 同步到本地数据库
		Fans fans = fansDao.getByOpenId(openId);
		fans.setRemark(remark);
		fansDao.update(fans, true);
		log.info("wechat - FansService - remark - orgId:{}, openId:{}, remark:{}", orgId, openId, remark);
	}
	
	@Transactional(rollbackFor=Exception.class)
	@Override
	public void saveOrUpdateFans(Fans fans) {
		// The open ID alone decides between insert and update.
		Fans oldFans = fansDao.getByOpenId(fans.getOpenId());
		if (oldFans == null) {
			fans.initBasicAttribute();
			fansDao.save(fans, true);
			// The head image is copied after the row is written. convertFansHeadImg receives a
			// null org ID, which it turns into 0, and a conversion failure here is only logged, so
			// the save above stands.
			try {
			    convertFansHeadImg(null, fans);
			} catch (Exception e) {
			    // ignore exception
			    log.warn("saveOrUpdateFans - convertFansHeadImg - exception:{}", e);
			}
		} else {
			// Incoming values are merged into the stored row through refreshBy, and that stored
			// row, with its own id, is the one updated and converted.
			oldFans.refreshBy(fans);
			fansDao.update(oldFans);
			try {
			    convertFansHeadImg(null, oldFans);
			} catch (Exception e) {
			    // ignore exception
			    log.warn("saveOrUpdateFans - convertFansHeadImg - exception:{}", e);
			}
		}
	}
	
	@Transactional(readOnly=true)
	@Override
	public Fans getFans(int orgId, String openId) {
		Fans fans = fansDao.getByOpenId(openId);
		if(fans == null) {
			return null;
		}
		// A fan is returned only when its app ID equals the org's authorizer app ID. A fan from
		// another account, or an org with no authorizer row, gives null.
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
		
		return authorizerInfo == null ? null : (authorizerInfo.getAuthorizerAppId().equals(fans.getAuthorizerAppId()) ? fans : null);
	}
	
	@Transactional(readOnly=true)
	@Override
	public Fans getFans(String openId) {
		return fansDao.getByOpenId(openId);
	}

	@Transactional(propagation=Propagation.REQUIRES_NEW, rollbackFor=Exception.class)
	@Override
	public void batchSaveFans(List<Fans> fansList) {
		// The whole list is inserted in one saveAll. Both sync methods call this inside a try that
		// logs a failure and continues.
		fansDao.saveAll(fansList, false);
	}
	
	@Transactional(propagation=Propagation.REQUIRES_NEW, rollbackFor=Exception.class)
    @Override
    public String convertFansHeadImg(Long orgId, Fans fans) {
        // 功能开关
	    if(!WechatProperties.getSwitchFansImgConvert()) {
	        return "";
	    }
        if(orgId == null) {
            // Org ID 0 is passed to the upload when no org is known, as happens for calls from
            // saveOrUpdateFans.
            orgId = 0L;
        }
        if(fans == null || StringUtils.isBlank(fans.getHeadImgUrl())) {
            return null;
        }
        // 已转换就不需要再次转换
        if(StringUtils.isNotBlank(fans.getHeadImgUrlGsx())) {
            return fans.getHeadImgUrlGsx();
        }
        String wxHeadImgUrl = fans.getHeadImgUrl();
        String headImgUrlGsx = null;
        File localFile = null;
        Date now = new Date();
        // 统一按jpg保存
        MIMEType mime = MIMEType.JPG;
        try {
            // The steps run in this order: download, local file, upload, OrgStorage row, fan
            // update, portrait replace. An exception at any step is logged and skips the later
            // steps, and the method returns null unless the new URL was already set.
            byte[] data = HttpClientUtils.download(wxHeadImgUrl);
            if (data != null) {
                // save head img to local file
                localFile = LocalFileHelper.saveToLocal(data, mime);
                // upload to gsx
                UploadResult result = FileUploadUtils.uploadToRemote(orgId, localFile, false);
                // A single file is uploaded, so only the first result entry is read.
                UploadResult.UploadFile uploadFile = result.getFiles().get(0);
                // save to database
                saveToDb(uploadFile, mime);
                // replace head img url
                headImgUrlGsx = StorageUtil.constructUrl(uploadFile.getFid(), uploadFile.getSn(), mime.getCode());
                // The passed-in object itself is changed, so the caller's Fans sees the new URL.
                fans.setHeadImgUrlGsx(headImgUrlGsx);
                fans.setUpdateTime(now);
                fansDao.update(fans);
                // 同步替换consultuser中的微信头像
                txConsultUserDao.replacePortrait(wxHeadImgUrl, headImgUrlGsx);
            } else {
                log.warn("wechat - fans convertFansHeadImg - download wechat img error");
            }
        } catch (Exception e) {
            log.error("wechat - fans convertFansHeadImg - exception", e);
        } finally {
            // The temporary file is deleted whether or not the upload worked.
            if(localFile != null) {
                LocalFileHelper.deleteFile(localFile);
            }
            log.info("convertFansHeadImg fansId:{}, headImg:{}", fans.getId(), headImgUrlGsx);
        }
        return headImgUrlGsx;
    }

    /***
     * 把file信息保存到db
     * @param uploadFile
     */
    private Integer saveToDb(UploadResult.UploadFile uploadFile, MIMEType mimeType) {
        // The row records the uploaded file's fid, sn and size, with the MIME code chosen by the
        // caller, and is marked as not deleted.
        OrgStorage orgStorage = new OrgStorage();
        orgStorage.setFid(uploadFile.getFid());
        orgStorage.setSn(uploadFile.getSn());
        orgStorage.setSize(uploadFile.getSize());
        orgStorage.setMimeType(mimeType.getCode());
        Date now = new Date();
        orgStorage.setCreateTime(now);
        orgStorage.setUpdateTime(now);
        orgStorage.setIsDel(DeleteStatus.NORMAL.getValue());
        orgStorage.setSource((short)0);

        orgStorageDao.save(orgStorage, true);

        // The ID is read back from the object after save.
        return orgStorage.getId();
    }
    
    @Transactional(rollbackFor=Exception.class)
    @Override
    public void batchConvertFansHeadImg(String authorizerAppId) {
        // Pages of 500 fans without a converted image are read until a page comes back empty.
        Integer pageNum = 1;
        PageDto dto = new PageDto();
        dto.setPageSize(500);
        dto.setPageNum(pageNum);
        
        List<Fans> fansList = fansDao.listFansWhichGxsImgIsNull(authorizerAppId, dto);
        while(CollectionUtils.isNotEmpty(fansList)) {
            // The org ID for uploads is looked up again on every page. It stays 0 for a blank app
            // ID or when no authorization row matches.
            Long orgId = 0L;
            if(StringUtils.isNotBlank(authorizerAppId)) {
                AuthorizationInfo authorizationInfo = authorizationInfoService.getByAuthorizerAppId(authorizerAppId);
                if(authorizationInfo != null) {
                    orgId = authorizationInfo.getOrgId().longValue();
                }
            }
            log.info("batchConvertFansHeadImg - start - fans size:{}", fansList.size());
            boolean anyConverted = false;
            for(Fans fans: fansList) {
                try {
                    if (StringUtils.isNotBlank(convertFansHeadImg(orgId, fans))) {
                        anyConverted = true;
                    }
                } catch (Exception e) {
                    // ignore exception
                    log.warn("batchConvertFansHeadImg - exception", e);
                }
            }
            // Converted fans drop out of the query, so after any success the same page number is
            // read again. Only a page with no success advances, which moves the loop past fans
            // that keep failing. For example, a page of 500 with 3 converted rereads page 1
            // without those 3.
            if (!anyConverted) {
                pageNum += 1;
            }
            dto.setPageNum(pageNum);
            fansList = fansDao.listFansWhichGxsImgIsNull(authorizerAppId, dto);
        }
        log.info("batchConvertFansHeadImg - end - fans size:{}", fansList.size());
    }
    
    @Override
    public void updateFansInfo(String openId) {
        // Nothing happens for an unknown open ID, and any failure, including the WeChat call, is
        // only logged.
        Fans fansInDB = fansDao.getByOpenId(openId);
        if (fansInDB != null) {
            try {
                AuthorizationInfo authorizationInfo = authorizationInfoService.refreshAccessToken(fansInDB.getAuthorizerAppId());
                String accessToken = authorizationInfo.getAuthorizerAccessToken();
                Fans fansInWechat = FansServiceApiHelper.getFansInfo(accessToken, fansInDB.getOpenId());
                // This is the same three-field check as in the full sync, but here WeChat's
                // subscribe value is kept as returned rather than forced to 1.
                if (!fansInDB.getNick().equals(fansInWechat.getNick()) 
                        || !fansInDB.getHeadImgUrl().equals(fansInWechat.getHeadImgUrl())
                        || !fansInDB.getSubscribe().equals(fansInWechat.getSubscribe())) {
                    fansInWechat.setId(fansInDB.getId());
                    fansInWechat.setLastCommunicationTime(fansInDB.getLastCommunicationTime());
                    fansInWechat.setUpdateTime(new Date());
                    fansDao.update(fansInWechat);
                } 
            } catch (Exception e) {
                log.warn("wechat - updateFansInfo - fail - openId:{}, e:{}", openId, e);
            }
        } 
    }

    @Transactional
    @Override
    public void batchUpdateFansToUnSubscribe(String authorizerAppId, HashSet<String> openIds, Date now) {
        // Delegates with the full follower set and the time stamp. syncFansIncrement calls this
        // before it trims that set.
        fansDao.batchUpdateFansToUnSubscribe(authorizerAppId, openIds, now);
    }
	
}
