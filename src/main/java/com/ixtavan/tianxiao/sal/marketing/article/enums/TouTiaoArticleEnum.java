/*
 * Lists article subtypes, each with its own type id, a parent ArticleTypes category and a Chinese
 * label, and indexes them in two static maps. Enum constants are built before the static block
 * runs, so the block can walk values() to fill a type-id-to-label map and a label-to-category-code
 * map. Callers read all labels as a list or turn one label back into its category code.
 */
package com.ixtavan.tianxiao.sal.marketing.article.enums;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TouTiaoArticleEnum {
    
    //===教育===
    //1
    GAOKAO(2,ArticleTypes.EDUCATION,"高考"),
    //2
    YIKAO(3,ArticleTypes.EDUCATION,"艺考"),
    //3
    YIASI(4,ArticleTypes.EDUCATION,"雅思"),
    //4
    ZHONGXIAOXUE(5,ArticleTypes.EDUCATION,"中小学"),
    //5
    SILIUJI(6,ArticleTypes.EDUCATION,"四六级"),
    //6
    KAOYAN(7,ArticleTypes.EDUCATION,"考研"),
    
    //===职场===
    //7
    LINGDAOLI(8,ArticleTypes.CAREER,"领导力"),
    //8
    CHANPINGYUNYING(9,ArticleTypes.CAREER,"产品运营"),
    //9
    KOUCAI(10,ArticleTypes.CAREER,"口才"),
    //10
    CAIHUIKAOSHI(11,ArticleTypes.CAREER,"财会考试"),
    //11
    CHUANGYE(12,ArticleTypes.CAREER,"创业"),
    
    //===创意===
    //12
    SHEYING(14,ArticleTypes.CREATIVE,"摄影"),
    //13
    SHEJI(15,ArticleTypes.CREATIVE,"设计"),
    
    //===生活===
    //14
    XIAOHUA(16,ArticleTypes.LIFE,"校花"),
    //15
    MEISHI(17,ArticleTypes.LIFE,"美食"),
    //16
    LICAI(18,ArticleTypes.LIFE,"理财"),
    //17
    DUANZI(19,ArticleTypes.LIFE,"段子"),
    //18
    MEIZHUANG(20,ArticleTypes.LIFE,"美妆"),
    //19
    TIYU(21,ArticleTypes.LIFE,"体育"),
    
    //===情感===
    //20
    QINGGAN(22,ArticleTypes.EMOTION,"情感"),
    
    //===旅行===
    //21
    LVXING(23,ArticleTypes.TRAVEL,"旅游"),
    
    //===文化===
    //22
    MEIWEN(25,ArticleTypes.CULTURE,"美文");
    public ArticleTypes articleType;
    public Integer typeId;
    public String desc;
    
    private static Map<Integer, String> typeCache = new HashMap<Integer, String>();
    /**
     * Keyed by label, so labels must stay unique; a repeated label would keep only the last
     * constant's category code.
     */
    private static Map<String,Integer> categoryMap = Maps.newHashMap();
    static{
        for (TouTiaoArticleEnum type : values()) {
            typeCache.put(type.typeId, type.desc);
            categoryMap.put(type.desc,type.articleType.getCode());
        }
    }
    
    private TouTiaoArticleEnum(Integer typeId,ArticleTypes articleType,String desc) {
        this.typeId = typeId;
        this.articleType = articleType;
        this.desc = desc;
    }
    /**
     * Returns a fresh copy whose order follows the HashMap, not declaration order.
     */
    public static List<String> getTypeDescs(){
        return new ArrayList<String>(typeCache.values());
    }
    /**
     * A label not in the enum gives null; for example "高考" gives 1, the EDUCATION code.
     */
    public static Integer getCategory(String desc){
        Integer category = categoryMap.get(desc);
        return category;
    }
    
}
