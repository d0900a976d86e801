/*
 * Finds or makes the org's live room and turns it into the views that callers need. Every lookup
 * by org goes through getOrCreate, which reads the first room row for the org id and, when there
 * is none, saves a new one built from the org info. toBaseVO then joins the room with the org
 * account's number. detail and getShareData build on that base view and add the org number to
 * room_detail_url to form the page link. The lesson service is injected with @Lazy, so it is
 * resolved on first use rather than when this bean is built.
 */
package com.ixtavan.tianxiao.sal.vzhibo.service.impl;

import com.ixtavan.tianxiao.dal.org.po.OrgAccount;
import com.ixtavan.tianxiao.dal.vzhibo.dao.TxVZhiBoRoomDao;
import com.ixtavan.tianxiao.dal.vzhibo.po.TxVZhiBoRoom;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.sal.organization.api.OrgAccountService;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;
import com.ixtavan.tianxiao.sal.organization.org.service.OrgInfoService;
import com.ixtavan.tianxiao.sal.vzhibo.constant.OrgFieldTypeEnums;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoLessonService;
import com.ixtavan.tianxiao.sal.vzhibo.service.TxVZhiBoRoomService;
import com.ixtavan.tianxiao.sal.vzhibo.vo.FieldUpdateVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.ShareDataVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomBaseVO;
import com.ixtavan.tianxiao.sal.vzhibo.vo.TxVZhiBoRoomDetailVO;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * An org's live room (one per org, made on first use, named "<org short name>的直播间" after the org's logo), looked
 * up by the org's id or number.
 */
@Service
public class TxVZhiBoRoomServiceImpl implements TxVZhiBoRoomService {

    private static final Logger log = LoggerFactory.getLogger(TxVZhiBoRoomServiceImpl.class);

    /**
     * Appended to the org's short name. Without a short name, the room's name is only this suffix.
     */
    private static final String ROOM_NAME_SUFFIX = "的直播间";
    /** The room fields FieldUpdateVO.field may name. */
    private static final Set<String> UPDATABLE_FIELDS = ImmutableSet.of("name", "avatar", "description");

    @Autowired
    private TxVZhiBoRoomDao txVZhiBoRoomDao;
    @Autowired
    private OrgAccountService orgAccountService;
    @Autowired
    private OrgInfoService orgInfoService;
    @Autowired
    @Lazy
    private TxVZhiBoLessonService txVZhiBoLessonService;
    /**
     * The room link is this value followed directly by the org number. For example, a value ending
     * in "/room/" and number 123 give ".../room/123", so the value must supply any separator.
     */
    @Value("${room_detail_url}")
    private String roomDetailUrl;

    /**
     * The room with its page url and its lessons counted by status (countMap: live, done). fieldName, when given,
     * names the one detail to fill ("roomUrl" or "countMap"); null fills all. The org's room is made when missing.
     */
    @Override
    public TxVZhiBoRoomDetailVO detail(int key, OrgFieldTypeEnums fieldEnum, String fieldName) {
        // getBaseInfo runs first, so even a request for one detail can create the room, and it
        // throws when the org account is missing.
        TxVZhiBoRoomDetailVO detailVO = new TxVZhiBoRoomDetailVO(getBaseInfo(key, fieldEnum));
        if (fieldName == null || "roomUrl".equals(fieldName)) {
            detailVO.setRoomUrl(roomDetailUrl + detailVO.getOrgNumber());
        }
        if (fieldName == null || "countMap".equals(fieldName)) {
            // The counts come from the lesson service, keyed by the room id.
            detailVO.setCountMap(txVZhiBoLessonService.countByStatus(detailVO.getId()));
        }
        return detailVO;
    }

    /** Changes one field (name, avatar or description) of the org's room fieldUpdate.id; -1 when not allowed. */
    @Override
    public int update(Integer orgId, FieldUpdateVO fieldUpdate) {
        // An unlisted field returns -1 before any query, so the field name that later becomes an
        // update target can only be name, avatar or description.
        if (!UPDATABLE_FIELDS.contains(fieldUpdate.getField())) {
            return -1;
        }
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgId);
        condition.put("id", fieldUpdate.getId());
        // The room id must belong to orgId, or -1 is returned. The same map then gets the new
        // value and time added for the update.
        if (txVZhiBoRoomDao.countByCondition(condition, "id", true) < 1) {
            return -1;
        }
        condition.put(fieldUpdate.getField(), fieldUpdate.getValue());
        condition.put("updateTime", new Date());
        // The changed field and updateTime are passed as the names to update, while orgId and id
        // stay in the map beside the values. The DAO's result is returned unchecked.
        return txVZhiBoRoomDao.update(condition, fieldUpdate.getField(), "updateTime");
    }

    /** The room of the org whose id or number is key, made when the org has none. */
    @Override
    public TxVZhiBoRoomBaseVO getBaseInfo(int key, OrgFieldTypeEnums fieldEnum) {
        // Any fieldEnum other than NUMBER, null included, looks the key up as an org id.
        OrgAccount orgAccount = OrgFieldTypeEnums.NUMBER == fieldEnum ? orgAccountService.getOrgAccountByNumber(key)
                : orgAccountService.getOrgAccountById(key);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "账号不存在");
        }
        return toBaseVO(getOrCreate(orgAccount), orgAccount);
    }

    /** The org's room (made when missing) as id, name, avatar, description, orgId, orgNumber and roomUrl. */
    @Override
    public Map<String, Object> create(Integer orgId) {
        // Unlike getBaseInfo, this always looks the org up by id.
        OrgAccount orgAccount = orgAccountService.getOrgAccountById(orgId);
        if (orgAccount == null) {
            throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "账号不存在");
        }
        TxVZhiBoRoom room = getOrCreate(orgAccount);
        Map<String, Object> result = Maps.newHashMap();
        result.put("id", room.getId());
        result.put("name", room.getName());
        result.put("avatar", room.getAvatar());
        result.put("description", room.getDescription());
        result.put("orgId", orgId);
        result.put("orgNumber", orgAccount.getNumber());
        // Built with the same link rule as detail.
        result.put("roomUrl", roomDetailUrl + orgAccount.getNumber());
        return result;
    }

    @Override
    public ShareDataVO getShareData(TxVZhiBoRoomBaseVO roomBaseVO) {
        ShareDataVO shareDataVO = new ShareDataVO();
        shareDataVO.setTitle(roomBaseVO.getName());
        shareDataVO.setImageUrl(roomBaseVO.getAvatar());
        shareDataVO.setContent(roomBaseVO.getDescription());
        shareDataVO.setShareUrl(roomDetailUrl + roomBaseVO.getOrgNumber());
        return shareDataVO;
    }

    /** null for an unknown room. */
    @Override
    public ShareDataVO getShareData(int roomId) {
        TxVZhiBoRoom room = getById(roomId);
        if (room == null) {
            return null;
        }
        // The org account may be missing here. toBaseVO then sets a null orgNumber, which the
        // string concatenation in getShareData turns into the text "null".
        return getShareData(toBaseVO(room, orgAccountService.getOrgAccountById(room.getOrgId())));
    }

    @Override
    public TxVZhiBoRoom getById(Integer roomId) {
        // A null id returns null without calling the DAO.
        return roomId == null ? null : txVZhiBoRoomDao.getById(roomId);
    }

    private TxVZhiBoRoom getOrCreate(OrgAccount orgAccount) {
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgAccount.getId());
        // When several rooms match the org, the first one in the DAO's returned order is used.
        List<TxVZhiBoRoom> rooms = txVZhiBoRoomDao.queryByCondition(condition, null);
        if (!rooms.isEmpty()) {
            return rooms.get(0);
        }
        TxVZhiBoRoom room = new TxVZhiBoRoom();
        room.setOrgId(orgAccount.getId());
        // Missing org info, or a missing short name or logo, gives an empty name prefix and an
        // empty avatar rather than nulls.
        OrgInfoSimpleDto orgInfo = orgInfoService.getMOrgInfo(orgAccount.getId().longValue());
        room.setName((orgInfo == null ? "" : StringUtils.defaultString(orgInfo.getShortName())) + ROOM_NAME_SUFFIX);
        room.setAvatar(orgInfo == null ? "" : StringUtils.defaultString(orgInfo.getLogo()));
        room.setDescription("");
        room.setCreateTime(new Date());
        // updateTime reuses createTime, so a new room holds the same instant in both.
        room.setUpdateTime(room.getCreateTime());
        txVZhiBoRoomDao.save(room);
        log.info("[room]created room:{}", room);
        return room;
    }

    private TxVZhiBoRoomBaseVO toBaseVO(TxVZhiBoRoom room, OrgAccount orgAccount) {
        TxVZhiBoRoomBaseVO baseVO = new TxVZhiBoRoomBaseVO();
        baseVO.setId(room.getId());
        baseVO.setOrgId(room.getOrgId());
        // The org number is null when no account is passed.
        baseVO.setOrgNumber(orgAccount == null ? null : orgAccount.getNumber());
        baseVO.setName(room.getName());
        baseVO.setAvatar(room.getAvatar());
        baseVO.setDescription(room.getDescription());
        return baseVO;
    }
}
