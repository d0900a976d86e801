/*
 * Keeps per-organisation push data in Redis logical database 6: a push counter per org, an account
 * type per org and cascade account, an avatar URL per consult user, and a short-lived set of
 * serialized messages per org. Each Redis method runs a RedisCallback through
 * redisTemplate.execute that selects database 6 first and builds keys and fields with the
 * inherited string serializer. getOrgAccountType falls back to getAccountTypeFromDb and writes the
 * result back through setOrgAccountType; both use the orgId_cascadeId field built by getKey.
 * getCascadeIds combines the cascade, permission and message-setting DAOs into a recipient id
 * list, and getMessageList filters the cached messages with isMyDialog, which looks up the org
 * number through UserCacheService.
 */
package com.ixtavan.tianxiao.sal.push.service.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgSubAccountDao;
import com.ixtavan.tianxiao.dal.org.dao.TXCascadeAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgSubAccount;
import com.ixtavan.tianxiao.dal.org.po.TXCascadeAccount;
import com.ixtavan.tianxiao.dal.pcAuthority.dao.TxAccountPermissionDao;
import com.ixtavan.tianxiao.dal.pcAuthority.po.TxAccountPermission;
import com.ixtavan.tianxiao.dal.push.constant.MsgSettingStatus;
import com.ixtavan.tianxiao.dal.push.constant.MsgUserRole;
import com.ixtavan.tianxiao.dal.push.dao.AccountMsgSettingDao;
import com.ixtavan.tianxiao.dal.push.po.AccountMsgSetting;
import com.ixtavan.tianxiao.dal.push.po.ConsultMessage;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.enums.RedisKeyEnums;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.redis.AbstractBaseRedisDao;
import com.ixtavan.tianxiao.sal.common.api.ConsulterAPIService;
import com.ixtavan.tianxiao.sal.push.service.PushRedisService;
import com.ixtavan.tianxiao.sal.push.service.UserCacheService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Service;

/**
 * 推送redis 服务，记录某个机构的推送编号
 */
@Service
public class PushRedisServiceImpl extends AbstractBaseRedisDao implements PushRedisService {
    private static final Logger log = LoggerFactory.getLogger(PushRedisServiceImpl.class);
    /**
     * Seconds passed to Redis EXPIRE; addMessage reapplies it on every add, so an org's message
     * set lives 300 seconds after its latest message.
     */
    private static final long ORG_MESSAGE_KEY_EXPIRE = 300;//机构消息缓存默认为5分钟

    @Autowired
    private TXCascadeAccountDao cascadeAccountDao;
    @Autowired
    private OrgSubAccountDao orgSubAccountDao;
    @Autowired
    private AccountMsgSettingDao accountMsgSettingDao;
    @Autowired
    private TxAccountPermissionDao permissionDao;
    @Autowired
    private ConsulterAPIService consulterAPIService;
    @Autowired
    private UserCacheService cacheService;
    
    @Override
    public Integer getConsultUserCount(final Long orgId) {
        return redisTemplate.execute(new RedisCallback<Integer>() {
            @Override
            public Integer doInRedis(RedisConnection connection) throws DataAccessException {
                log.info("[Redis] Query start.");
                // Switches the connection to database 6 before any command; every callback here
                // does the same, so all keys of this service live there rather than in the
                // template's default database.
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                byte[] key = serializer.serialize(RedisKeyEnums.CRM.LAST_PUSH_NO_HASH.getRedisKey());
                byte[] field = serializer.serialize(orgId.toString());
                byte[] value = connection.hGet(key, field);
                log.info("[Redis] Query success===");
                if (value == null) {
                    return 0;
                } else {
                    int result = Integer.parseInt(serializer.deserialize(value));
                    log.info("[Redis] Query Result =" + result);
                    return result;
                }
            }
        });
    }

    @Override
    public void addConsultUserCount(final Long orgId) {
        redisTemplate.execute(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                byte[] key = serializer.serialize(RedisKeyEnums.CRM.LAST_PUSH_NO_HASH.getRedisKey());
                byte[] field = serializer.serialize(orgId.toString());
                // HINCRBY treats a missing hash or field as 0, so the first call for an org stores
                // 1. Redis applies the increment atomically, so concurrent callers do not lose
                // counts.
                connection.hIncrBy(key, field, 1);
                log.info("[Redis] Update success. orgId=" + orgId);
                return null;
            }
        });
    }

    @Override
    public List<Integer> getCascadeIds(Long orgId){
    	List<Integer> ids= new ArrayList<>();
    	
    	List<TXCascadeAccount> cas = cascadeAccountDao.getTXCascadeAccountListByOrgId(orgId);
    	if(cas == null || cas.size() <=0 ){return ids;}
    	
    	for(TXCascadeAccount ca : cas){
    		ids.add(ca.getId());
    	}
    	//过滤没有消息中心权限的账号
    	List<TxAccountPermission> TpList = permissionDao.selectPermission(ids, 105L);
    	log.info("[Switch] permissions cascadeIds="+TpList);
    	if(TpList != null){
    		for(TxAccountPermission tp : TpList){
        		if(tp.getPType()==1){
        			log.info("[Switch] No permission,cascadeId="+tp.getUId());
        			ids.remove(tp.getUId());
        		}
        	}
    	}
    	//加入主账号
    	ids.add(0,0);
    	//过滤关闭的账号
    	List<AccountMsgSetting> settings =  accountMsgSettingDao.getAccountMsgSettingList(orgId, ids);
    	List<Integer> closeIds = new ArrayList<>  ();
    	for(AccountMsgSetting setting :settings){
    		if(setting.getMsgSwitch()==MsgSettingStatus.CLOSE.getValue()){
    			closeIds.add(setting.getCascadeId());
    		}
    	}
    	log.info("[Switch] all cascadeIds="+ids);
    	log.info("[Switch] close cascadeIds="+closeIds);
    	// removeAll drops every occurrence of each closed id.
    	ids.removeAll(closeIds);
		return ids;
    }
    //类型：子账号或者主账号
    @Override
    public void setOrgAccountType(final Long orgId,final Integer cascadeId, final int type) {
        redisTemplate.execute(new RedisCallback<Object>() {
            @Override
            public Object doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                byte[] key = serializer.serialize(RedisKeyEnums.CRM.ORG_ACCOUNT_TYPE.getRedisKey());
                byte[] field = serializer.serialize(getKey(orgId,cascadeId));
               
                // The type is stored as its decimal string.
                connection.hSet(key, field, serializer.serialize(String.valueOf(type)));
                log.info("[Redis] Update success. orgId={},cascadeId={},type={}",orgId,cascadeId,type);
                return null;
            }
        });
    }
    
    
    @Override
    public int getOrgAccountType(final Long orgId,final Integer cascadeId){
    	Integer accountType = redisTemplate.execute(new RedisCallback<Integer>() {
            @Override
            public Integer doInRedis(RedisConnection connection) throws DataAccessException {
                connection.select(6);
                RedisSerializer<String> serializer = getRedisSerializer();
                byte[] key = serializer.serialize(RedisKeyEnums.CRM.ORG_ACCOUNT_TYPE.getRedisKey());
                byte[] field = serializer.serialize(getKey(orgId,cascadeId));
                RedisSerializer<Integer> redisSerializer = (RedisSerializer<Integer>) redisTemplate.getDefaultSerializer();
                byte[] value = connection.hGet(key, field);
                log.info("[Redis] Query success.");
                if (value != null) {
                    return null;
                } else {
                    return redisSerializer.deserialize(value);
                }
            }
        });
    	if(accountType == null){
    		accountType = getAccountTypeFromDb(orgId,cascadeId);
    		setOrgAccountType(orgId, cascadeId, accountType);
    	}
    	return accountType;
    }
    
    /**
     * A null or 0 cascadeId means the master account. It gets HEADER when orgSubAccountDao finds a
     * master record for the org, otherwise BRANCH_HEADER. Any other id returns the cascade
     * account's own type, but only if MsgUserRole.isSubOrg accepts it; otherwise it throws
     * ORG_ACCOUNT_TYPE_ERROR.
     */
    private int getAccountTypeFromDb(Long orgId,Integer cascadeId){
    	if(cascadeId==null || cascadeId==0){
    		//主账号
    		OrgSubAccount subAccount = orgSubAccountDao.getMasterByOrgId(orgId.intValue());
    		log.debug("OrgId="+orgId +";OrgSubAccount="+subAccount);
    		if(subAccount != null){
    			return MsgUserRole.HEADER.getValue();
    		}
    		return MsgUserRole.BRANCH_HEADER.getValue();
    	}else{
    		TXCascadeAccount cascadeAccount = cascadeAccountDao.getById(cascadeId);
    		if(MsgUserRole.isSubOrg(cascadeAccount.getAccountType())){
    			return cascadeAccount.getAccountType();
    		}else{
    			throw new BussinessException(CrmErrorCode.ORG_ACCOUNT_TYPE_ERROR);
    		}
    	}
    	
    }
    
    /**
     * Null is treated as 0, so orgId 12 with cascadeId null or 0 both give "12_0", and master
     * reads and writes share one field.
     */
    private String getKey(Long orgId,Integer cascadeId){
    	if(cascadeId==null){
    		cascadeId=0;
    	}
    	return orgId+"_"+cascadeId;
    }
    
    @Override
    public void setAvatar(final long consultUserId,final String url) {
    	try{
	    redisTemplate.execute(new RedisCallback<Object>() {
	        @Override
	        public Object doInRedis(RedisConnection connection) throws DataAccessException {
	            connection.select(6);
	            RedisSerializer<String> serializer = getRedisSerializer();
	            byte[] key = serializer.serialize(RedisKeyEnums.CRM.CONSULT_USER_AVATAR_HASH.getRedisKey());
	            byte[] field = serializer.serialize(String.valueOf(consultUserId));
	            byte[] value = serializer.serialize(url);
	            
	            connection.hSet(key, field, value);
	            return null;
	        }
	    });
    	}catch(Exception e){
    		log.error("[Redis] Exception {}",e);
    	}
	}
    @Override
    public void setAvatar(final long consultUserId) {
    	try{
    		String avatarUrl = consulterAPIService.getConsultAvatarUrl(consultUserId);
    		setAvatar(consultUserId, avatarUrl);
    	}catch(Exception e){
    		log.error("[Redis] Exception {}",e);
    	}
		
	}
    
    @Override
	public String getAvatar(final long consultUserId) {
    	String avatar = null;
    	try{
		avatar = redisTemplate.execute(new RedisCallback<String>() {
	        @Override
	        public String doInRedis(RedisConnection connection) throws DataAccessException {
	            connection.select(6);
	            RedisSerializer<String> serializer = getRedisSerializer();
	            byte[] key = serializer.serialize(RedisKeyEnums.CRM.CONSULT_USER_AVATAR_HASH.getRedisKey());
	            byte[] field = serializer.serialize(String.valueOf(consultUserId));
	            byte[] value = connection.hGet(key, field);
	            if(value != null){
	            	return serializer.deserialize(value);
	            }else{
	            	return null;
	            }
	        }
	    });
    	}catch(Exception e){
    		log.error("[Redis] Exception {}",e);
    	}
    	return avatar;
	}

    @Override
	public void addMessage(final ConsultMessage message){
    	try{
    	
		redisTemplate.execute(new RedisCallback<Void>() {
	        @Override
	        public Void doInRedis(RedisConnection connection) throws DataAccessException {
	        	
	            log.info("[Redis] Cache message,orgId={},msgId={}",message.getOrgId(),message.getId());
	        	connection.select(6);
	            RedisSerializer<String> serializer = getRedisSerializer();
	            byte[] key = serializer.serialize(getOrgMessageKey(message.getOrgId()));
	            Gson gson = new Gson();
	            String msgJson = gson.toJson(message);
	            byte[] value = serializer.serialize(msgJson);
	            connection.sAdd(key, value);
	            connection.expire(key, ORG_MESSAGE_KEY_EXPIRE);
	            return null;
	        }
	    });
	    }catch(Exception e){
    		log.error("Redis Exception {}",e);
    	}
	}
    
    @Override
	public List<ConsultMessage> getMessageList(final Long orgId,final Long cascadeId){
    	List<ConsultMessage> result = new ArrayList<>();
    	try{
    		result = redisTemplate.execute(new RedisCallback<List<ConsultMessage>>() {
    			@Override
    			public List<ConsultMessage> doInRedis(RedisConnection connection) throws DataAccessException {
        	
    				connection.select(6);
    				List<ConsultMessage> messages = new ArrayList<>();
		            RedisSerializer<String> serializer = getRedisSerializer();
    				byte[] key = serializer.serialize(getOrgMessageKey(orgId));
    				Gson gson = new Gson();
    				Set<byte[]> bytes = connection.sMembers(key);
    				if(bytes != null && bytes.size() >0){
    					for(byte[] byteArr : bytes){
    						String str = serializer.deserialize(byteArr);
    						ConsultMessage message = gson.fromJson(str, ConsultMessage.class);
    						if(isMyDialog(cascadeId,message)){
    							messages.add(message);
    						}
    					}
    				}
    				return messages;
    			}
    	    });
	    }catch(Exception e){
    		log.error("Redis Exception {}",e);
    	}
		return result;
	}
    
    /**
     * Cascade id 0 stands for the master account and is compared as the org number from the cache.
     * Example: cascadeId 0, org number 88 and sender 88 gives true. A non-zero id must equal the
     * sender or the receiver.
     */
    private boolean isMyDialog(long cascadeId,ConsultMessage message){
    	Integer orgNumber = cacheService.getOrgNumber(message.getOrgId());
		long sendId = message.getSenderId();
		long receiverId = message.getReceiverId();
		if(cascadeId==0){
			cascadeId = orgNumber;
		}
		if(cascadeId==sendId || cascadeId==receiverId){
			return true;
		}else{
			return false;
		}
    }
    
    private String getOrgMessageKey(Long orgId){
    	// The key is the prefix with orgId appended, so every org has its own set and its own
    	// expiry.
    	return RedisKeyEnums.CRM.ORG_MESSAGE_KEY_PREFIX.getRedisKey()+orgId;
    }
    
    
}
