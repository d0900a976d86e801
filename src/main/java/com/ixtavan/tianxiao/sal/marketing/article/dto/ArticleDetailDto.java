/*
 * Article detail DTO that adds content, author and organization display fields to the base.
 * buildDto maps an ArticleDetail record into it, and setOrgInfo fills the logo and name afterwards
 * from organization info.
 */
package com.ixtavan.tianxiao.sal.marketing.article.dto;

import com.ixtavan.tianxiao.dal.activity.po.ArticleDetail;
import com.ixtavan.tianxiao.sal.marketing.article.utils.ArticleUtil;
import com.ixtavan.tianxiao.sal.marketing.article.utils.QrCodeUtil;
import com.ixtavan.tianxiao.sal.organization.org.dto.OrgInfoSimpleDto;

import java.sql.Timestamp;
import java.util.Date;

import lombok.Data;

@Data
public class ArticleDetailDto extends ArticleBaseDto {

    private int source;
    private String content;
    private String author;
    private String translator;
    private Timestamp publicTime;
    private String digest;
    private String originUrl;
    /**
     * 机构信息
     */
    private String orgLogo;
    private String orgName;
    private String orgQrCodeUrl;
    private String orgHomeUrl;
    private String orgWeiPage;
    private String orgHomeQrCodeUrl;

    public static ArticleDetailDto buildDto(ArticleDetail detail) {
        ArticleDetailDto articleDto = new ArticleDetailDto();
        articleDto.setTitle(detail.getArticleTitle());
        // Source is set to 1 for every DTO built from an ArticleDetail.
        articleDto.setSource(1);
        articleDto.setOriginUrl(detail.getArticleUrl());
        articleDto.setThumbNail(detail.getArticleImg());
        articleDto.setArticleId(detail.getId());
        // Content is passed through QrCodeUtil to replace WeChat image URLs, while the digest
        // below is computed from the raw content.
        articleDto.setContent(QrCodeUtil.replaceWechatImgUrl(detail.getContent()));
        // The publish time is the moment of building, not a time read from the record.
        articleDto.setPublicTime(new Timestamp(new Date().getTime()));
        articleDto.setDigest(ArticleUtil.getDigest(detail.getContent()));
        return articleDto;
    }

    /**
     * Copies only the logo and short name; the QR code, home and wei page fields keep their
     * current values.
     */
    public void setOrgInfo(OrgInfoSimpleDto orgInfo) {
        orgLogo = orgInfo.getLogo();
        orgName = orgInfo.getShortName();
    }
}
