/*
 * Maps one row of yunying.tx_activity_pic_article_detail through the sqlbuilder annotations. Each
 * row ties an article id, held as a String, to a long picture-article id and a QR-code display
 * flag, and Lombok @Data supplies the accessors, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.activity.po.article;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tx_activity_pic_article_detail", catalog = "yunying")
public class PicArticleDetailInfo {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    /**
     * 活动id
     */
    @Column(name = "article_id")
    private String articleId;

    /**
     * 长图文
     */
    @Column(name = "pic_article_id")
    private Long picArticleId;

    /**
     * 是否显示二维码
     */
    @Column(name = "is_show_qr_code")
    private Integer isShowQrCode;

}
