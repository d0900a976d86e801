/*
 * Builds card message contents. The one factory method fills a telephone card's type and title
 * from CardType.TELEPHONE and attaches a recording only when a url is given.
 */
package com.ixtavan.tianxiao.dal.push.utils;

import com.ixtavan.tianxiao.dal.push.constant.CardType;
import com.ixtavan.tianxiao.dal.push.dto.content.AudioMsgContent;
import com.ixtavan.tianxiao.dal.push.dto.content.CardMsgContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds card message contents.
 */
public class CardContentFactory {

    /**
     * A 400-call card; the recording (url, seconds) is attached when there is a url.
     */
    public static CardMsgContent createTelephoneCard(String text, String url, int len, Long storageId, Long callId) {
        CardMsgContent card = new CardMsgContent();
        card.setType(CardType.TELEPHONE.getValue());
        card.setTitle(CardType.TELEPHONE.getDesc());
        card.setText(text);
        // A null or blank url leaves audios null, so readers must handle a card with no audio
        // list.
        if (StringUtils.isNotBlank(url)) {
            AudioMsgContent audio = new AudioMsgContent();
            audio.setUrl(url);
            audio.setLen(len);
            // Null storageId or callId becomes 0, so the conditional never unboxes a null and
            // throws.
            audio.setStorageId(storageId == null ? 0 : storageId);
            audio.setCallId(callId == null ? 0 : callId);
            List<AudioMsgContent> audios = new ArrayList<>();
            audios.add(audio);
            card.setAudios(audios);
        }
        return card;
    }
}
