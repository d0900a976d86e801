/*
 * Builds push action links by appending an action name and key=value pairs to a fixed bjhltx base
 * URL, with helpers for the clue-detail and third-party dial actions.
 */
package com.ixtavan.tianxiao.dal.push.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionUtil {
    private static final String baseUrl = "bjhltx://o.c?f=push&a=";
    public static final String  ACTION_TO_CRM_CLUE_DETAIL = "action_to_crm_clue_detail";
    public static final String  ACTION_TO_CRM_STUDENT_DETAIL = "action_to_crm_student_detail";
    public static final String  ACTION_TO_CRM_CLUE_LIST = "action_to_crm_clue_list";
    public static final String  ACTION_TO_CRM_TODO_TASK = "backlog_info";
    public static final String  ACTION_TO_THIRD_IDAL = "action_to_third_dial";
    
    
    
    public static final String  MSG_ACTION = "action_to_chat";

    public static String getUrl(String action){
        return baseUrl + action;
    }
    
    /**
     * Appends one more pair to a link that is already built; value must be non-null because
     * toString is called on it, and neither the key nor the value is encoded.
     */
    public static String addParam(String url,String key,Object value){
        StringBuilder sb=new StringBuilder();
        sb.append(url).append("&").append(key).append("=").append(value.toString());
        return sb.toString();
    }
    
    public static String getAction(String flag,Map<String,Object> param){
        StringBuilder sb=new StringBuilder();
        sb.append(baseUrl).append(flag);
        if(param!=null && param.size()>0){
            Set<String> keySet=param.keySet();
            Iterator<String> iter=keySet.iterator();
            while(iter.hasNext()){
                String key=iter.next();
                sb.append("&").append(key).append("=").append(param.get(key));
            }
        }
        return sb.toString();
    }
    
    public static String getClueDetailAction(Number clueId){
        Map<String,Object> param=new HashMap<String,Object>();
        param.put("clue_id", clueId);
        return getAction(ACTION_TO_CRM_CLUE_DETAIL, param);
    }
    
    public static String getTelephoneAction(long consultUserId,String mobile){
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("consulterId",consultUserId);
        List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
        // The users value is written through its toString, so with mobile 138 it reads
        // users=[{type=0, mobile=138}]; the LinkedHashMap keeps type before mobile.
        Map<String,Object> telephoneMap=new LinkedHashMap<String,Object>();
        telephoneMap.put("type",0);
        telephoneMap.put("mobile",mobile);
        list.add(telephoneMap);
        map.put("users",list);
        return getAction(ACTION_TO_THIRD_IDAL, map);
    }
    
}
