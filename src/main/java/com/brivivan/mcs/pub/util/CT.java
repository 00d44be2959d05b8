/*
 * Shared string constants for character encodings, separator symbols, signature algorithm names,
 * date format patterns and two monitor result codes, used by implementing or referencing the
 * interface.
 */
package com.brivivan.mcs.pub.util;

public interface CT {

	//编码格式
	public static final String ENCODE_GBK = "gbk";
	public static final String ENCODE_UTF8 = "utf-8";
	/**
	 * The default follows ENCODE_UTF8, so changing that constant changes the default too.
	 */
	public static final String ENCODE_DEFAULT = ENCODE_UTF8;

	//系统分隔符
	public static final String SYMBOL_XHX = "_";
	public static final String SYMBOL_ADF = "&";
	public static final String SYMBOL_DSX = "|";
	public static final String SYMBOL_SSX = "||";
	public static final String SYMBOL_DH = ",";
	public static final String SYMBOL_DYH = "=";
	public static final String SYMBOL_AT = "@";
	public static final String SYMBOL_DXG = "/";
	/**
	 * The literal holds two backslash characters, which as a regular expression match one literal
	 * backslash.
	 */
	public static final String SYMBOL_SXG = "\\\\";

	//数据签名方式
	public static final String SING_METHOD_MD5 = "MD5";
	public static final String SING_METHOD_SHA1 = "SHA1";
	public static final String SING_METHOD_MD5withRSA = "MD5withRSA";
	public static final String SING_METHOD_SHA1withRSA = "SHA1withRSA";

	public static final String DATE_PATTERN_YYYYMMDD = "yyyyMMdd";
	public static final String DATE_PATTERN_HHMMSS = "HHmmss";
	public static final String DATE_PATTERN_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String DATE_PATTERN_YYYY_MM_DDHHMMSS = "yyyy-MM-dd HH:mm:ss";

	public static final String MONITOR_SUCCESS_CODE = "500000";
	public static final String MONITOR_TYPE_ERROR = "500001";

}
