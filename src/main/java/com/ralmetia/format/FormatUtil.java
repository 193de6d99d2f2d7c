/*
 * Static helpers that turn dates and longs into text and back, add thousands separators to numeric
 * strings, and build SQL literals and HTML-escaped text. Date and number work goes through one
 * shared SimpleDateFormat and one shared DecimalFormat. Each call applies its own pattern and then
 * formats or parses while holding that object's lock, because both formats keep the last applied
 * pattern as state.
 */
package com.ralmetia.format;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {
	
	/**
	 * Shared by every date method; applyPattern changes it in place, so it is used only inside
	 * synchronized(dateFormat).
	 */
	protected static SimpleDateFormat dateFormat = null;
	protected static DecimalFormat numberFormat = null;
	
	static {
		// 载入日期格式
		dateFormat = new SimpleDateFormat( "" , Locale.getDefault());
		// 载入数字格式
		numberFormat = new DecimalFormat( "" );
	}
	
	
	/** 默认日期转换为字符串,格式为 yyyy/MM/dd */
	public static String formatDate( Date date ) {
		return formatDateWithPattern( date , "yyyy/MM/dd");
	}
	
	/** 日期按指定格式转换为字符串 */
	public static String formatDateWithPattern( Date date , String pattern ) {
		// Applying the pattern and formatting under one lock stops another thread from swapping
		// the pattern in between.
		synchronized (dateFormat) {
			dateFormat.applyPattern( pattern );
			return dateFormat.format( date );
		}		
	}
	
	/** 数字转换为字符串格式 , 格式为 #,### */
	public static String formatNumber( long number ) {
		return formatNumberWithPattern( number , "#,###");
	}
	
	/** 数字按指定格式转换为字符串 */
	public static String formatNumberWithPattern( long number , String pattern ) {
		// The same rule applies to the shared number format: the pattern and the format call must
		// run under one lock.
		synchronized (numberFormat) {
			numberFormat.applyPattern( pattern );
			return numberFormat.format( number );
		}		
	}
	/**转换为千分位*/
	public static String formatThousands(String money) {
		long longPart = 0;
		String doublePart,val;
		// Null or empty input gives an empty string, and any other text before the first dot that
		// is not a long makes Long.valueOf throw NumberFormatException.
		if (money == null || money.equals("")) {
			return "";
		} else {
			if (money.indexOf('.') != -1) {
				int doubleIndex = money.indexOf('.');
				// double number
				doublePart = money.substring(doubleIndex);
				String longString = money.substring(0, doubleIndex);
				// an empty integer part is 0; the sign of "-0.5" or "-.5" is kept
				longPart = Long.valueOf(longString.equals("") || longString.equals("-") ? "0" : longString).longValue();
				val = formatNumberWithPattern(longPart, "#,###");
				return (longPart == 0 && longString.startsWith("-") ? "-" : "") + val + doublePart;
			} else {
				// long number
				longPart = Long.valueOf(money).longValue();
				val =  formatNumberWithPattern(longPart, "#,###");
				return val;
			}
		}
	}
	
	/** 字符串默认转换为日期,格式为 yyyy/MM/dd */
	public static Date parseDate(String dateString) throws ParseException {
		return parseDateWithPattern(dateString, "yyyy/MM/dd");
	}	
	/** 字符串按指定格式转换为日期 */
	public static Date parseDateWithPattern(String dateString, String pattern) throws ParseException {
		Date date;
		// Parsing takes the same lock as formatting, since both use the same pattern state.
		synchronized (dateFormat) {
			dateFormat.applyPattern( pattern );
			date = dateFormat.parse( dateString );
		}
		return date;
	}
	
	/** 日期转换为SQL Oracle Date型 */
	public static String toOracleDate( Date date ) {
		// Builds the text of a to_date call with the date written as yyyy-MM-dd, while null gives
		// the empty literal ''.
		if(null!=date)
		{
			String date_str = FormatUtil.formatDateWithPattern( date , "yyyy-MM-dd");
			return "to_date('"+date_str+"','yyyy-mm-dd')";
		}
		else{
			return "''";
		}
	}	
	/** 将字符串转换为SQL字符串 */
	public static String toSqlString( String str ) {
		// Null and empty input both give ''; otherwise each single quote is doubled, so it's
		// becomes 'it''s'.
		if(null!=str&&(!str.equals("")))
		{
			str = replaceAll( str , "'" , "''");
			return "'"+str+"'"; 
		}
		else
		{
			return "''";
		}
		
	}	
	/** 将字符串转换为Html显示 */
	public static String escapeHtml(String s){
		// The literal text "null" is treated like null and gives an empty string.
		if(null==s||s.equals("")||s.equals("null")){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int n = s.length();
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\t':
			case '\r':
			case '\n':
				sb.append(c);
				break;
			case ' ':
				sb.append("&nbsp;&nbsp;");
				break;
			default:
				// Control characters other than tab, CR and LF become numeric references; for
				// example, char 7 becomes &#7;.
				if (c < ' ') {
					// 其他控制字符转为数字字符引用
					sb.append("&#").append((int) c).append(";");
				}
				else
				{
					sb.append(c);
				}
			}
		}
		return new String(sb);
	}
	
	/** 执行字符串替换 */
	public static String replaceAll( String source , String pattern , String replace )
	{
	    StringBuffer result = new StringBuffer();
	
	    // 查找pattern的长度
	    int patternLength = pattern.length();
	
	    // An empty pattern would match at every index, so in that case the source is copied
	    // unchanged.
	    if (patternLength > 0)
	    {
	    	// 查找开始的位置
	        int oldlen = 0;
	        int newlen = source.indexOf(pattern);
	
	        // 若找到
	        while (newlen >= 0)
	        {
	        	// 把修改过的字符串加到结果集中
	            result.append(source.substring(oldlen, newlen));
	            result.append(replace);
	
	            // Searching resumes after the replaced match, so matches never overlap and the
	            // inserted text is not searched again; replacing "aa" in "aaa" makes one
	            // replacement and keeps the final a.
	            newlen += patternLength;
	            oldlen = newlen;
	
	            newlen = source.indexOf(pattern, oldlen);
	        }
	        // Appends the tail after the last match, or the whole source when there was no match.
	        result.append( source.substring(oldlen) );
	    }
	    else {
	        result.append( source );
	    }
		return new String(result);
	}
	
}
