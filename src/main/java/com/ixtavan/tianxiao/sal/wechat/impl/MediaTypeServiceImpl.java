/*
 * Lists the media types an org may choose for its WeChat menu (type 1) or auto-reply (type 2),
 * taking comma-separated ids from configuration. Each type is wrapped with the org's account id,
 * account number and app id. Types that need web authorization are left out when the account lacks
 * that permission.
 */
package com.ixtavan.tianxiao.sal.wechat.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgAccountDao;
import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.wechat.dao.AuthorizerInfoDao;
import com.ixtavan.tianxiao.dal.wechat.po.AuthorizerInfo;
import com.ixtavan.tianxiao.enums.SalWechatErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.wechat.api.MediaTypeService;
import com.ixtavan.tianxiao.sal.wechat.constant.MediaType;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.MediaTypeDto;
import com.ixtavan.tianxiao.sal.wechat.dto.mediatype.OrgWechatDto;
import com.ixtavan.tianxiao.sal.wechat.helper.WechatProperties;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MediaTypeServiceImpl implements MediaTypeService{

	@Autowired
	private AuthorizerInfoDao authorizerInfoDao;
	
	@Autowired
	private OrgAccountDao orgAccountDao;
	
	@Transactional(readOnly=true)
	@Override
	public List<MediaTypeDto> listMediaTypeDto(int type, int orgId) {
		// An org with no bound WeChat account is rejected with ORG_NUBIND_WECHATAPP.
		AuthorizerInfo authorizerInfo = authorizerInfoDao.getByOrgId(orgId);
		if (authorizerInfo == null) {
			throw new BussinessException(SalWechatErrorCode.ORG_NUBIND_WECHATAPP);
		}
		OrgAccount orgAccount = orgAccountDao.getAccountById(authorizerInfo.getOrgId());
		OrgWechatDto orgWechatDto = new OrgWechatDto(orgAccount.getId(), orgAccount.getNumber(), authorizerInfo.getAuthorizerAppId());
		String mediaTypeIds = null;

		if (type == 1) {
			mediaTypeIds = WechatProperties.getMediaTypeListForMenu();
		} else if (type == 2){
			mediaTypeIds = WechatProperties.getMediaTypeListForAutoReply();
		} else {
			// Any type other than 1 or 2 gives null, not an empty list.
			return null;
		}
		 List<MediaTypeDto> list = new ArrayList<>();
		 MediaTypeDto dto = null;
		// A blank setting gives an empty list.
		if (StringUtils.isNotBlank(mediaTypeIds)) {
			// Each entry goes to Integer.parseInt as split, so an entry with spaces or other
			// non-digits throws NumberFormatException. Example: "1,3,5" gives three lookups, in
			// that order.
			for (String mediaTypeValue : mediaTypeIds.split(",")) {
				MediaType mType = MediaType.getByVaule(Integer.parseInt(mediaTypeValue));
				// Types that need web authorization are skipped unless the account has that
				// permission; all other types are always listed.
				if (mType.isWebauth()) {
					if (!authorizerInfo.hasWebAuthPermission()) {
						continue;
					}
				}
				dto = new MediaTypeDto(mType, orgWechatDto);
				list.add(dto);
			}
		}
		return list;
	}

}
