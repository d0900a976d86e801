/*
 * Builds the header cells and per-row cells for a spreadsheet export of objects of type T. Header
 * names and field names come either from two comma-separated strings of equal length, or from a
 * class marked with ExcelExporterDto whose ExcelColumn fields are taken in declaration order. Both
 * paths end in init, which builds the header cells and stores the ExcelHandler. exportRowValue
 * then reads each listed field from a row and asks the handler to turn each value into the cell at
 * the matching position. putIfAbs keeps one instance per class in a static map.
 */
package com.ixtavan.tianxiao.excel;

import com.ixtavan.tianxiao.beanCopy.BeanInvokeUtils;
import com.ixtavan.tianxiao.beanCopy.BeanMethodInvoke;
import com.ixtavan.tianxiao.beanCopy.Invoker;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.excel.Excelable;
import com.google.common.collect.Maps;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class AbstractExpoter<T> implements Excelable<T>, MapperAble<String, Object> {

    private static final Logger log = LoggerFactory.getLogger(AbstractExpoter.class);

    /**
     * Both strings are comma-separated, and position i of one matches position i of the other;
     * fieldStrs fixes the column order for every row.
     */
    private String headStrs;
    private String fieldStrs;
    /**
     * Gathers the values of every exported row by field name, so later rows overwrite earlier ones
     * under the same key; put also writes here.
     */
    private Map<String,Object> paramMap=Collections.synchronizedMap(new HashMap<String,Object>());
    /**
     * Header cells; the length is the column count and sizes every row array.
     */
    private ExcelCell[] FIELDS_NAME;
    private ExcelHandler excleHandler;

    /**
     * Filled only by resolve; while it is empty, createValueMap falls back to
     * BeanInvokeUtils.copyToMap.
     */
    private Map<String,Invoker<Object>> fieldReaderCache= Maps.newHashMap();

    /**
     * Keyed by the Class passed to putIfAbs.
     */
    private  static ConcurrentMap<Object,AbstractExpoter<?>> abstractExpoters=Maps.newConcurrentMap();
    /**
     * Checks the map, then checks again inside the lock before building. A class without
     * ExcelExporterDto makes the constructor throw IllegalArgumentException, so nothing is cached
     * for it.
     */
    public static <T> AbstractExpoter<T> putIfAbs(Class<T> clazz){
        AbstractExpoter<?> ae=null;
        if(!abstractExpoters.containsKey(clazz)){
            log.info("can not find AbstractExpoter with clazz:{} ",clazz.getName());
            synchronized (String.valueOf(clazz.getName())){
                if(!abstractExpoters.containsKey(clazz)){
                    ae=new AbstractExpoter<>(clazz);
                    log.info("AbstractExpoter with clazz:{} is:{} ",clazz.getName(),ae);
                    abstractExpoters.put(clazz,ae);
                }else{
                    ae=abstractExpoters.get(clazz);
                }
            }
        }else{
            ae=abstractExpoters.get(clazz);
        }
        return (AbstractExpoter<T>)ae;

    }

    public void initOthers(){

    }
    /**
     * Leaves headStrs, fieldStrs, FIELDS_NAME and the handler null until they are set through the
     * Lombok setters.
     */
    public AbstractExpoter() {
	}
    public AbstractExpoter(String headStrWithSeparatorComma, String fieldStrsWithSeparatorComma, ExcelHandler excelHandler) {
        super();
        init(headStrWithSeparatorComma, fieldStrsWithSeparatorComma,excelHandler);
    }

    /**
     * Throws for a null or empty string or for unequal counts; for example "Name,Age" with "name"
     * throws, while "Name,Age" with "name,age" gives two header cells. String.split drops trailing
     * empty pieces, so "a,b," counts as two.
     */
    private void init(String headStrWithSeparatorComma, String fieldStrsWithSeparatorComma,ExcelHandler excelCellHandler){
    	 this.headStrs = headStrWithSeparatorComma;
         this.fieldStrs = fieldStrsWithSeparatorComma;
         if(GenericsUtils.isNullOrEmpty(headStrs)||GenericsUtils.isNullOrEmpty(fieldStrs)){
             throw new IllegalArgumentException("heads's length  is not match with fields's length");
         }
         String[] headNames=headStrs.split(",");
         String fieldNames[]=fieldStrs.split(",");


         if(!(GenericsUtils.notNullAndEmpty(fieldNames)&&GenericsUtils.notNullAndEmpty(headNames))){
             throw new IllegalArgumentException("can not fill a ExcelCell with those arguments");
         }

         if(headNames.length!=fieldNames.length){
             throw new IllegalArgumentException("The length does not match between cellHeads and field");
         }

         FIELDS_NAME=new ExcelCell[headNames.length];
         for(int i=0;i<FIELDS_NAME.length;i++){
             String head=headNames[i];
             ExcelCellStyle style=new ExcelCellStyle();
             style.setBoldWeight((short)5120);
             // Every header cell shares ExcelCellStyle.HEAD_STYLE.
             FIELDS_NAME[i]=new ExcelCell(head, ExcelCellStyle.HEAD_STYLE);
         }
         this.excleHandler=excelCellHandler;
    }
    /**
     * The anonymous ExcelHandler's initializer registers every field as GENERAL before init runs.
     */
    public AbstractExpoter(String headStrs, final String fieldStrs){
        this(headStrs,fieldStrs,new ExcelHandler(){
            {
                String[] fields=fieldStrs.split(",");
                batchRegisterHandler(fields,ExcelType.GENERAL);
            }
        });

    }

    /**
     * The handler must exist before resolve, because resolve registers types and formats into it.
     */
    public AbstractExpoter(Class<T> clazz) {
    	Annotation excelExporterAnnt=clazz.getAnnotation(ExcelExporterDto.class);
		if(excelExporterAnnt!=null){
			this.excleHandler=new ExcelHandler();
			resolve(clazz);
		}else{
			 throw new IllegalArgumentException(String.format("Cannot resolve this class:%s cause by not mark with annotation:%s  ",clazz,ExcelExporterDto.class.getName()));
		}
	}
    /**
     * getDeclaredFields covers only this class's own fields, not inherited ones. A field whose
     * reader lookup throws is skipped before anything is appended, so the header and field lists
     * stay aligned.
     */
    private void resolve(Class<T> clazz) {
    	Field[] fields=clazz.getDeclaredFields();
    	StringBuilder headsStr=new StringBuilder();
    	StringBuilder fieldsStr=new StringBuilder();
    	BeanMethodInvoke<Object> findBeanMethodInovker=  BeanInvokeUtils.findBeanMethodInovker(clazz);
		for(Field field:fields){
			ExcelColumn annt=field.getAnnotation(ExcelColumn.class);
			if(annt!=null){
				String fieldName=field.getName();
				try{
					Invoker<Object> fieldReader= findBeanMethodInovker.getFieldReader(fieldName);
					fieldReaderCache.put(fieldName, fieldReader);
				}catch(Exception e){
					log.info("can not find fieldReader for clazz:{} with fieldName :{} ",clazz,fieldName);
					continue;
				}
				
				
				String headName=annt.value();
				 ExcelType excelType=annt.excelType();
				 if(excelType==null){
					 excelType=ExcelType.GENERAL;
				 }else if(excelType==ExcelType.DATE){
					 // A DATE column's dataFormat is registered as its time format in addition to
					 // its type.
					 excleHandler.registerTimeFormat(fieldName, annt.dataFormat());
				 }
				 excleHandler.registerHandler(fieldName, excelType);
				 headsStr.append(headName).append(",");
				 fieldsStr.append(fieldName).append(",");
			}
			
		}
		// Removes the trailing comma left by the loop; init then splits both strings again.
		String headTemp=GenericsUtils.deleteLastCharToString(headsStr);
		String fieldTemp= GenericsUtils.deleteLastCharToString(fieldsStr);
		this.init(headTemp, fieldTemp, excleHandler);
		
		
	}
	@Override
    public ExcelCell[] exportRowName() {
        return FIELDS_NAME;
    }

    /**
     * 按照fieldStrs的顺序进行对象的解析，得到对应位置的单元格值。
     * @param row 转换的对象。
     */
    @Override
    public ExcelCell[] exportRowValue(T row) {
		// init keeps the header and field counts equal, so each field gets one slot.
		ExcelCell[] values=new ExcelCell[FIELDS_NAME.length];
    	String fieldNamesBySort=fieldStrs;
    	String[] fieldNames = fieldNamesBySort.split(",");
		// InitAble rows get initProperties called before any field is read.
		if(row instanceof InitAble){
				 ((InitAble)row).initProperties();
		}

		// The resulting map becomes visible through getParamMap after this call.
		Map<String, Object> fieldValueMapper = createValueMap(row,
				fieldNames);
		paramMap.putAll(fieldValueMapper);
		setValues(values, fieldValueMapper, fieldNames);
    	return values;
    }
	private Map<String, Object> createValueMap(T row, String[] fieldNames) {
		// Without cached readers, for example after the string constructors, values come from
		// BeanInvokeUtils.copyToMap.
		if(GenericsUtils.isNullOrEmpty(fieldNames)||fieldReaderCache.isEmpty()){
			return BeanInvokeUtils.copyToMap(row, fieldNames);
		}

		Map<String,Object> retValueMap=Maps.newHashMapWithExpectedSize(fieldNames.length);
		for(String fieldName:fieldNames){
			Invoker<Object> invoker=fieldReaderCache.get(fieldName);
			// A field with no cached reader, or whose reader throws, is left out of the map, so
			// setValues passes null to the handler for it.
			if(invoker!=null){
				try{
					Object value = invoker.invoke(row);
					retValueMap.put(fieldName, value);
				}catch(Exception e){
					log.info("can not read field's {} value cause by :{} ",fieldName ,e);
				}

			}
		}
		return retValueMap;
	}
    /**
     * Index i follows the order of fieldNames, so cell i lines up with header cell i.
     */
    private void setValues(ExcelCell[] values,
			Map<String, Object> fieldValueMapper, String... fieldNames) {
    	int i=0;
		if(GenericsUtils.notNullAndEmpty(fieldNames)){
			for(String fieldName:fieldNames){
				Object value=fieldValueMapper.get(fieldName);
				
				log.debug("fieldName :{} and value is :{} ",fieldName,value);
				 values[i]=	excleHandler.getExcelValue(fieldName, value);
				 i++;
			}
		}
	}
	public ExcelHandler getHandler(){
        return excleHandler;
    }

    @Override
    public void put(String key, Object value) {
        paramMap.put(key, value);

    }

    /**
     * Lets equals reject objects whose class does not accept this one.
     */
    protected boolean canEqual(Object other){
        return other instanceof AbstractExpoter;
    }



    /**
     * Compares all six instance fields; FIELDS_NAME is compared element by element with
     * Arrays.deepEquals.
     */
    @Override
    public boolean equals(Object o){
        if(o==this) return true;
        if(!(o instanceof AbstractExpoter)) return false;
        AbstractExpoter<?> other=(AbstractExpoter)o;
        if(!other.canEqual((Object)this)) return false;
        Object this$headStrs=getHeadStrs(),other$headStrs=other.getHeadStrs();
        if(this$headStrs==null?other$headStrs!=null:!this$headStrs.equals(other$headStrs)) return false;
        Object this$fieldStrs=getFieldStrs(),other$fieldStrs=other.getFieldStrs();
        if(this$fieldStrs==null?other$fieldStrs!=null:!this$fieldStrs.equals(other$fieldStrs)) return false;
        Object this$paramMap=getParamMap(),other$paramMap=other.getParamMap();
        if(this$paramMap==null?other$paramMap!=null:!this$paramMap.equals(other$paramMap)) return false;
        if(!Arrays.deepEquals(this.getFIELDS_NAME(),other.getFIELDS_NAME())) return false;
        Object this$excleHandler=getExcleHandler(),other$excleHandler=other.getExcleHandler();
        if(this$excleHandler==null?other$excleHandler!=null:!this$excleHandler.equals(other$excleHandler)) return false;
        Object this$fieldReaderCache=getFieldReaderCache(),other$fieldReaderCache=other.getFieldReaderCache();
        if(this$fieldReaderCache==null?other$fieldReaderCache!=null:!this$fieldReaderCache.equals(other$fieldReaderCache))
            return false;
        return true;
    }

    /**
     * Uses the same fields as equals, multiplying by 59 and using 43 for a null field.
     */
    @Override
    public int hashCode(){
        int PRIME=59;
        int result=1;
        Object $headStrs=getHeadStrs();
        result=result*59+($headStrs==null?43:$headStrs.hashCode());
        Object $fieldStrs=getFieldStrs();
        result=result*59+($fieldStrs==null?43:$fieldStrs.hashCode());
        Object $paramMap=getParamMap();
        result = result * 59 + ($paramMap == null ? 43 : $paramMap.hashCode());
        result = result * 59 + Arrays.deepHashCode(getFIELDS_NAME());
        Object $excleHandler=getExcleHandler();
        result=result*59+($excleHandler==null?43:$excleHandler.hashCode());
        Object $fieldReaderCache=getFieldReaderCache();
        result=result*59+($fieldReaderCache==null?43:$fieldReaderCache.hashCode());
        return result;
    }

    @Override
    public String toString(){
        return "AbstractExpoter(headStrs="+getHeadStrs()+", fieldStrs="+getFieldStrs()+", paramMap="+getParamMap()+", FIELDS_NAME="+ Arrays.deepToString(getFIELDS_NAME())+", excleHandler="+getExcleHandler()+", fieldReaderCache="+getFieldReaderCache()+")";
    }
}
