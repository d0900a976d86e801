/*
 * Builds one multi-row INSERT statement as a literal SQL string from a non-empty list of annotated
 * entity objects. The constructor reads the catalog and table from the class annotations, picks
 * the properties to insert and maps them to column names. toSql then appends one parenthesised
 * value tuple per object to a head that lists those columns. Head and tuples walk the property
 * list in the same order, so columns and values line up.
 */
package com.ixtavan.tianxiao.util.sqlBuilder;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import com.ixtavan.tianxiao.sqlbuilder.util.VariableChangeUtils;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将po列表批量转换成insert sql
 * 这个类限制比较大  即 po类中的字段 与数据库表字段 必须是名称一样，或驼峰的关系
 *
 * @param <PO>
 */
@Deprecated
@SuppressWarnings("unused")
public class BatchInsertSqlCreator<PO> {
	private static final Logger log = LoggerFactory.getLogger(BatchInsertSqlCreator.class);
	
	private static final String split = "'";
	/**
	 * Shared static formatter that uses the JVM default time zone and locale.
	 */
	private static final FastDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");
	
	//0.初始化属性
	private Class<PO> clazz;
	
	private String catalog;
	
	private String tableName;
	
	//1.待插入的po列表
	private List<? extends PO> poList;
	
	//2.待插入的po属性列表
	private List<String> insertProps;
	
	//3.待插入的数据对应的表字段名 插入sql头的一部分
	private List<String> convertProps;
	
	/**
	 * 默认构造器
	 * @param poList poList 
	 * @param props props - 插入的属性
	 */
	public BatchInsertSqlCreator(List<? extends PO> poList,String...props){
		try {
			Preconditions.checkArgument(CollectionUtils.isNotEmpty(poList), "the poList canot be null or empty!");
			this.poList = poList;
			// The first element's class drives all reflection, and getDeclaredField sees only
			// fields declared on that class itself, not inherited ones.
			clazz = (Class<PO>) poList.get(0).getClass();
			Preconditions.checkArgument(clazz.isAnnotationPresent(Table.class), "this is not a sql-builder po list!(no @Table annotation)");
			catalog = clazz.getAnnotation(Table.class).catalog();
			tableName = clazz.getAnnotation(Table.class).name();
			// When @Table gives no name, the table name falls back to the @Entity name.
			tableName = StringUtils.isNotEmpty(tableName) ? tableName : clazz.getAnnotation(Entity.class).name();
			Preconditions.checkArgument(StringUtils.isNotEmpty(catalog) && StringUtils.isNotEmpty(tableName), "no catalog or tableName");
			insertProps = getAllPOProps(props);
			Preconditions.checkArgument(CollectionUtils.isNotEmpty(insertProps), "read props failed! no field is annotationed with @Column or @Id");
			// Every insertProps entry carries @Id or @Column, so convertToSqlProps yields exactly
			// one column per property, and the head and each tuple have the same width.
			convertProps = convertToSqlProps(insertProps);
		} catch (Exception e) {
			log.error("BatchInsertSqlCreator initialize failed, exception is:{}", e);
			throw e;
		}
	}
	
	/**
	 * 提取与插入属性对应的数据库字段名,并放入convertProps字段,用作insert sql的头部
	 * @return
	 */
	@SneakyThrows
	private List<String> convertToSqlProps(List<String> insertProps){
		List<String> convertProps = Lists.newArrayList();
		for(String prop : insertProps){
			Field field = clazz.getDeclaredField(prop);
			// An @Id property keeps its Java name as its column, while a @Column property uses the
			// annotation's name or, if that is empty, the camelToUnderline form of the property
			// name.
			if(field.isAnnotationPresent(Id.class)){
				convertProps.add(prop);
			}else if(field.isAnnotationPresent(Column.class)){
				String temp = field.getAnnotation(Column.class).name();
				convertProps.add(StringUtils.isNotEmpty(temp) ? temp : VariableChangeUtils.camelToUnderline(prop));
			}
		}
		return convertProps;
	}
	
	/**
	 * 获取po类中所有的@Column注解的属性,包括@Id属性
	 * @return
	 */
	@SneakyThrows
	private List<String> getAllPOProps(String... props){
		List<String> allProps = Lists.newArrayList();
		// Given explicit props, unannotated names are dropped and an undeclared name throws
		// NoSuchFieldException; with no props, all annotated declared fields are taken in
		// reflection order.
		if(props.length > 0){
			for(String prop : props){
				Field field = clazz.getDeclaredField(prop);
				if(field.isAnnotationPresent(Column.class) ||
						field.isAnnotationPresent(Id.class)){
					allProps.add(field.getName());
				}
			}
		}else{
			Field[] fields = clazz.getDeclaredFields();
			for(Field field : fields){
				if(field.isAnnotationPresent(Column.class) ||
						field.isAnnotationPresent(Id.class)){
					allProps.add(field.getName());
				}
			}
		}
		return allProps;
	}
	
	/**
	 * 构造insert sql
	 * @return
	 */
	public String toSql(){
		String insertSql = createInsertHead();
		String valueSql = createValueBody();
		return insertSql + valueSql;
	}
	
	/**
	 * 构造values的部分
	 * @return
	 */
	@SneakyThrows
	private String createValueBody(){
		// Indexes declared fields by name and makes each one accessible, so private fields can be
		// read; the index is rebuilt on every toSql call.
		Map<String, Field> fieldMap = CollectorUtil.collectMap(Lists.newArrayList(clazz.getDeclaredFields()),new Function<Field, String>() {
			@Override
			public String apply(Field input) {
				input.setAccessible(true);
				return input.getName();
			}
		});
		List<String> valueList = Lists.newArrayList();
		for(PO po : poList){
			List<String> values = Lists.newArrayList();
			Field field = null;
			Object value = null;
			for(String prop : insertProps){
				field = fieldMap.get(prop);
				value = field.get(po);
				// Dates become quoted yyyy-MM-dd HH:mm:ss.SSS text, null becomes the unquoted
				// keyword null, and every other value, numbers included, is quoted and escaped
				// from its toString.
				if(value instanceof Date){
					values.add(split + format.format(value) + split);
				}else{
					values.add(null == value ? "null" : quoteLiteral(value.toString()));
				}
			}
			// Each object yields one tuple, for example ('1', 'a''b'), and the tuples are
			// comma-joined without a trailing separator or semicolon.
			valueList.add("(" + StringUtils.join(values, ", ") + ")"); 
		}
		
		String valueSql = StringUtils.join(valueList, ", ");
		return valueSql;
	}
	
	/**
	 * 将字符串转换为sql字符串字面量
	 * @return
	 */
	private static String quoteLiteral(String text){
		// Wraps the text in single quotes, doubles embedded quotes, and backslash-escapes
		// backslash, NUL and Ctrl-Z, so a'b becomes 'a''b'.
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append(split);
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			switch(c){
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("''"); break;
				case '\0': sb.append("\\0"); break;
				case '\u001a': sb.append("\\Z"); break;
				default: sb.append(c);
			}
		}
		sb.append(split);
		return sb.toString();
	}
	
	/**
	 * 构造insert语句头部
	 * @return
	 */
	private String createInsertHead(){
		StringBuilder insertSql = new StringBuilder("INSERT INTO ");
		insertSql.append(catalog);
		insertSql.append(".");
		insertSql.append(tableName);
		insertSql.append(" ");
		// List.toString gives [id, name], and swapping the brackets turns it into the column list
		// (id, name).
		insertSql.append(convertProps.toString().replace("[", "(").replace("]", ")"));
		insertSql.append(" VALUES ");
		return insertSql.toString();
	}
	
}
