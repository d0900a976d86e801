package com.ixtavan.tianxiao.dal.push.dto.content;

import java.util.List;

import lombok.Data;

/**
 * A card message (type is a CardType value), with optional audios and images.
 */
@Data
public class CardMsgContent implements MsgContent {
    private int type;
    private String title;
    private String text;
    private String action;
    private List<AudioMsgContent> audios;
    private List<ImageMsgContent> images;
}
