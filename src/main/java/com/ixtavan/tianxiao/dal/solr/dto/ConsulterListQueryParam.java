/*
 * Holds the filter, fuzzy-search, date-range and sort parameters for a consulter list query, with
 * Lombok generating the constructor, accessors and toString. The two remaining-day bounds are
 * stored as strings and exposed as nullable integers. listConsultSource expands the source filter
 * into a list of values to match, and getSortRule turns propName and sortType into a
 * field/direction pair. needFilter uses BeanInvokeUtils field readers to check whether any filter
 * value is set.
 */
package com.ixtavan.tianxiao.dal.solr.dto;

import com.ixtavan.tianxiao.beanCopy.BeanInvokeUtils;
import com.ixtavan.tianxiao.beanCopy.BeanMethodInvoke;
import com.ixtavan.tianxiao.beanCopy.InvokeExclude;
import com.ixtavan.tianxiao.beanCopy.Invoker;
import com.ixtavan.tianxiao.dal.solr.enums.PCConsultOrderEnum;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@Data
@ToString(callSuper = true)
public class ConsulterListQueryParam  {
	
	@InvokeExclude
	public static final String CASCADEIDS_SPERATOR=",";
	//咨询客户内部查询参数
    @InvokeExclude
    private Integer fromMerge;
    @InvokeExclude
    private Integer consulterType;
    private Integer sex;
    private Integer consultSource;
    private Integer consultStatus;
    private Integer intentLevel;
    private Integer lastRemindTimeState;//下次跟进时间
    
    private String minRemainingDay;
    private String maxRemainingDay;
    
    private Integer notFollowDayNum;//最近多少天未跟进
    private Integer remindDayNum;//最近多少天有提醒
    private Integer recentBrowseDayNum;//最近多少天有浏览
    private Integer backDayNum;//最近多少天回流
    private Integer createDayNum;//最近多少天创建
    @InvokeExclude
    private Integer isInvalid = 0;
    @InvokeExclude
    private Integer isConsulter = 1;//判断是咨询表还是学生表,是1否则不是
    private Integer unRemindDayNum;//多少天开始未跟进
    @InvokeExclude
    private Long orgId;
    
    
    //模糊查询参数
    private String keyFieldName;//模糊查询字段
    private String keyword;
    private Integer invalidDayNum;//多少天开始记为无效
    
    
    //通用时间段查询参数
    private String dateFieldKey;
    private Date start;
    private Date end;
    
    //排序参数
    private String propName;
    @InvokeExclude
    private Integer sortType;
    @InvokeExclude
    private boolean pinyinSort = false;//name的拼音排序
    
    @InvokeExclude
    private boolean needTagFilterQuery;//咨询客户,需要额外查询tag表
    @InvokeExclude
    private String cascadeIds;//tagId以","拼接的字符串,需要分解后查询tag表
    @InvokeExclude
    private Set<Integer> cascadeIdSet;
    private Integer cascadeForSearch;
    private Integer birthYear;
    private Integer birthMonth;
    private Integer birthDayOfMonth;
    private String selectFieldKey;
    private String selectFieldValue;

    /**
     * Returns null for a blank value or any text containing "null" (e.g. "null" gives null, "5"
     * gives 5). Other non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getMinRemainingDay(){
        if(StringUtils.isNotBlank(this.minRemainingDay)&&!this.minRemainingDay.contains("null")) return Integer.parseInt(minRemainingDay);
        return null;
    }
    /**
     * Same parsing rule as getMinRemainingDay, applied to the upper bound.
     */
    public Integer getMaxRemainingDay(){
        if(StringUtils.isNotBlank(this.maxRemainingDay)&&!this.maxRemainingDay.contains("null")) return Integer.parseInt(maxRemainingDay);
        return null;
    }
    /**
     * Never returns null. A null source gives an empty list, so callers can skip the source
     * condition when the list is empty.
     */
    public List<Integer> listConsultSource(){
        List<Integer> list = new ArrayList<>();
        if(this.consultSource==null){
            return list;
        }else if(this.consultSource.intValue()!=6&&this.consultSource.intValue()!=7){
            list.add(consultSource);
        }else{
            // sources 6 and 7 are queried together
            list.add(Integer.valueOf(6));
            list.add(Integer.valueOf(7));
        }
        return list;
    }
    
    
    /**
     * Pairs the field mapped from propName with the sort direction.
     */
    public TwoTuple<String,Integer> getSortRule(){
    	String fieldName = "last_remind_time";
    	Integer sortType = getSortType();
    	if(sortType==null){
    		// With no sortType set, direction 1 is used.
    		sortType = 1;
    	}
		// The returned field name comes entirely from PCConsultOrderEnum.getMatchField for
		// propName.
		fieldName = PCConsultOrderEnum.getMatchField(propName);
		return TupleUtil.tuple(fieldName, sortType);
    }
    
    /**
     * Reads each field name listed by the BeanMethodInvoke for this class, in list order, and
     * returns true at the first non-null value. It returns false only when every listed field
     * reads null.
     */
    public boolean needFilter(){
    	//反射这个类,如果存在某个字段!=Null,需要执行过滤
        BeanMethodInvoke<ConsulterListQueryParam> findBeanMethodInovker = BeanInvokeUtils.findBeanMethodInovker(this.getClass());
        List<String> fieldNames = findBeanMethodInovker.getFieldNames();
        for(String fieldName:fieldNames){
        	Invoker<ConsulterListQueryParam> fieldReader = findBeanMethodInovker.getFieldReader(fieldName);
        	// Field readers are called with an empty argument array, since they take no
        	// parameters.
        	Object invoke = fieldReader.invoke(this,new Object[0]);
        	if(invoke!=null){
        		return true;
        	}
        }
    	return false;
    }
    
    
    /**
     * Builds a default instance and prints whether needFilter reports any set field.
     */
    public static void main(String[] args) {
    	ConsulterListQueryParam clqp = new ConsulterListQueryParam();
    	boolean needFilter = clqp.needFilter();
    	System.out.println("needFilter "+needFilter);
	}
    
}
