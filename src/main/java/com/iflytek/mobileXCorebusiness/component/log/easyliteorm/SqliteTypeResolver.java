/*
 * Maps a Java field type to a SQLite column type name, so an ORM can pick a column type for each
 * field. Character types give TEXT, whole numbers, booleans and Date give INTEGER, floating and
 * decimal types give REAL, and anything else gives NONE.
 */
package com.iflytek.mobileXCorebusiness.component.log.easyliteorm;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

public final class SqliteTypeResolver {

	public final static String INTEGER = "INTEGER";
	public final static String REAL = "REAL";
	public final static String TEXT = "TEXT";
	public final static String BLOG = "BLOB";
	public final static String NONE = "NONE";

	@SuppressWarnings("rawtypes")
	protected SqliteTypeResolver() {

	};

	/**
	 * @param clazz
	 * @return 返回不同的字段类型
	 */
	@SuppressWarnings("rawtypes")
	public static String resolver(Class clazz) {

		// The test asks whether clazz is the same as, or a supertype of, each listed type. So
		// Object or CharSequence also match here through String and yield TEXT, and Number yields
		// INTEGER through Integer. The first branch that matches wins.
		if (clazz.isAssignableFrom(String.class)
				|| clazz.isAssignableFrom(char.class)
				|| clazz.isAssignableFrom(Character.class)) {
			return TEXT;
		} else if (clazz.isAssignableFrom(int.class)
				|| clazz.isAssignableFrom(Integer.class)
				|| clazz.isAssignableFrom(boolean.class)
				|| clazz.isAssignableFrom(Boolean.class)
				|| clazz.isAssignableFrom(long.class)
				|| clazz.isAssignableFrom(Long.class)
				|| clazz.isAssignableFrom(Date.class)
				|| clazz.isAssignableFrom(BigInteger.class)
				|| clazz.isAssignableFrom(byte.class)
				|| clazz.isAssignableFrom(Byte.class)
				|| clazz.isAssignableFrom(short.class)
				|| clazz.isAssignableFrom(Short.class)

		) {
			return INTEGER;
		} else if (clazz.isAssignableFrom(double.class)
				|| clazz.isAssignableFrom(Double.class)
				|| clazz.isAssignableFrom(float.class)
				|| clazz.isAssignableFrom(Float.class)
				|| clazz.isAssignableFrom(BigDecimal.class)) {
			return REAL;
		} else {
			// Types with no listed match, such as byte[] or a custom class, fall through to NONE.
			return NONE;
		}

	}

}
