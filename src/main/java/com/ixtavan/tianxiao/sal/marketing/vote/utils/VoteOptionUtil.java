/*
 * Turns the JSON array text held in a vote request's options field into a list of VoteOption
 * objects, using Gson.
 */
package com.ixtavan.tianxiao.sal.marketing.vote.utils;

import com.ixtavan.tianxiao.dal.activity.po.vote.VoteOption;
import com.ixtavan.tianxiao.sal.marketing.vote.dto.VoteInfoRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 投票选项解析
 */
public class VoteOptionUtil {

    public static List<VoteOption> parseOptionList(VoteInfoRequest request){
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the generic element type, so Gson builds VoteOption items
        // rather than maps; a null string gives null.
        List<VoteOption> optionList = gson.fromJson(request.getVoteOptions(),new TypeToken<List<VoteOption>>() {}.getType());
        return optionList;
    }

}
