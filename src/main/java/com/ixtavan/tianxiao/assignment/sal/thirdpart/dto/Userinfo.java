/*
 * Lombok bean holding a user's id, name, mobile and avatar link, with a helper that copies these
 * from user records.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.dto;

import com.ixtavan.doorgod.po.DoorGodUser;
import com.beust.jcommander.internal.Lists;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class Userinfo implements Serializable {

	private Long userId;
	private String userName;
    private String headUrl;
    private String userMobile;
    
    /**
     * Keeps input order and maps cover to headUrl; an empty input gives an empty list, and a null
     * input throws NullPointerException.
     */
    public static List<Userinfo> parseDto(List<DoorGodUser> dusers){
    	List<Userinfo> list = Lists.newArrayList();
    	for(DoorGodUser d:dusers){
    		Userinfo u = new Userinfo();
    		u.setUserName(d.getUserName());
    		u.setUserId(d.getUserId());
    		u.setUserMobile(d.getUserMobile());
    		u.setHeadUrl(d.getCover());
    		list.add(u);
    	}
    	return list;
    }
}
