/*
 * Static string helpers used across the app. They cover null-safe equality and blank checks, an
 * HTML escape that only allocates when a character must be replaced, and coordinate, phone and
 * digit checks. They also join lists, trim versions and count characters with non-ASCII letters
 * counted double. The only shared state is the escape table filled in the static block.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static HashMap<Character, String> htmlEscapString = new HashMap<Character, String>(6);
	
	static {
		htmlEscapString.put(new Character('&'), "&amp;");
		htmlEscapString.put(new Character('<'), "&lt");
		htmlEscapString.put(new Character('>'), "&gt");
	}
	
	/**
	 * Returns the same instance when nothing needs escaping, so no builder is allocated. begin
	 * marks the first character not yet copied after the last escape. For example, "a<b" becomes
	 * "a&ltb".
	 */
	public static String htmlTextEscap(String text) {
		if (text != null && text.length() > 0) {
			
			StringBuilder strBuilder = null;
			int begin = 0;
			for (int i =0; i < text.length(); i++) {
				
				char c = text.charAt(i);
				String value = htmlEscapString.get(new Character(c));
				if (value != null) {
					if (strBuilder == null) {
						strBuilder = new StringBuilder(text.length() + 20);
					}
					strBuilder.append(text.substring(begin, i)).append(value);
					begin = i+1;
				}
			}
			
			// begin is nonzero only after at least one escape, so the builder exists here;
			// otherwise the input is returned unchanged.
			if (begin != 0) {
				if (begin < text.length()) {
					strBuilder.append(text.substring(begin));
				}
				text = strBuilder.toString();
			} 
		}
		return text;
	}
	
	private static final char NUM_0 = '0';
	private static final char NUM_9 = '9';
	
	/**
	 * The strings must have equal length, and then all but the last ignoreLastCnt characters are
	 * compared. So "abc1" and "abc2" with 1 are equal, and strings no longer than ignoreLastCnt
	 * are always equal.
	 */
	public static boolean equals(String str1, String str2, int ignoreLastCnt) {
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null || str2 == null) {
			return false;
		} else {
			if (str1.length() != str2.length()) {
				return false;
			}
			
			if (str1.length() > ignoreLastCnt) {
				String subStr1 = str1.substring(0, str1.length() - ignoreLastCnt);
				String subStr2 = str2.substring(0, str1.length() - ignoreLastCnt);
				return subStr1.equals(subStr2);
			} else {
				return true;
			}
		}
	}
	
	public static boolean equals(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		} else if (str1 == null || str2 == null) {
			return false;
		} else {
			return str1.equals(str2);
		}
	}
	
	public static boolean isBlank(String str) {
		return str == null || str.trim().equals("");
	}
	
	public static boolean isNotBlank(String str){
		return !(str==null || str.trim().equals(""));
	}
	
	/**
	 * Missing, unparsable or near-zero coordinates count as no location: "0.005" and "0" gives
	 * true, since both lie within 0.01 of zero.
	 */
	public static boolean isBlankLoc(String lat, String lng) {
		if (isBlank(lat) || isBlank(lng)) {
			return true;
		}
		
		try {
			double la = Double.valueOf(lat);
			double ln = Double.valueOf(lng);
			if (Math.abs(la - 0) < 0.01 && Math.abs(ln - 0) < 0.01) {
				return true;
			} else {
				return false;
			} 
		} catch (Exception ex) {
			return true;
		}
		
	}
	
	/**
	 * Formats with one or two fraction digits in the default locale, so 2 becomes "2.0" and
	 * 3.14159 becomes "3.14" where the locale uses a dot.
	 */
	public static String parseFloat(double data) {
		NumberFormat nFormat = NumberFormat.getNumberInstance();  
		nFormat.setMaximumFractionDigits(2);
		nFormat.setMinimumFractionDigits(1);
		return nFormat.format(data);
	}
	
	/**
	 * Keeps the text before the second dot: "1.2.3" becomes "1.2", while "1.2" and "1" come back
	 * unchanged.
	 */
	public static String formatVersion(String version) {
		int pos = version.indexOf(".");
		if (pos != -1) {
			pos = version.indexOf(".", pos + 1);
			if (pos != -1) {
				return version.substring(0, pos);
			}
		}
		return version;
	}

	/**
	 * 判斷 是否是手機
	 */
	public static boolean isMobileNumber(String str) {
		if (isBlank(str)) {
			return false;
		}
		
		try {
			
			Pattern phonePat = Pattern
					.compile("^((13)|(14)|(15)|(18)|(17))\\d{9}$");
			Matcher matcher = phonePat.matcher(str);
			
			return matcher.matches();
			
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 判斷 是否是固定電話
	 */
	public static boolean isPhoneNumber(String str) {
		// Accepts three or more characters made only of digits, hyphens and spaces, so "010-1234"
		// passes and "(010)" fails.
		if (isBlank(str) || str.length() < 3) {
			return false;
		}
		
		try {
			
			Pattern phonePat = Pattern
					.compile("^(\\d|-| )+$");
			Matcher matcher = phonePat.matcher(str);
			
			return matcher.matches();
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isVerifyCode(String str){
		return !isBlank(str);
	}

	/**
	 * 判断是否为全数字
	 */
	public static boolean isAllNumber(String str) {
		if (isBlank(str)) {
			return false;
		}
        
		char c;
        for(int i=0;i<str.length();i++){
            c=str.charAt(i);
            if(c<NUM_0||c>NUM_9){
                return false;
            }
        }
        
        return true;
	}
	 
	 /**
	  * 字符串拼接
	  */
	public static String join(List<String> paramList, String split){  
	    StringBuilder s = new StringBuilder();
	    for(String item : paramList){  
	        s.append(item);  
	        // A blank separator such as " " is skipped entirely, so ["a","b"] with " " gives "ab",
	        // while "," gives "a,b".
	        if(isNotBlank(split)){
	        	s.append(split);
	        }
	    }
	    // 去掉最后一项之后的分隔符
	    if(isNotBlank(split) && !paramList.isEmpty()){
	    	// Removes the one separator appended after the last item; an empty list gives "".
	    	s.setLength(s.length() - split.length());
	    }
	    return s.toString();  
	}
	
	   /** 
     * 判断一个字符串的字符数并非字节数（支持中文） 
     * @param src 需要判断的字符串
     * @return 字符个数 
     */  
    public static int fetchCharNumber( String src){
		// ASCII letters and digits count 1, other letters such as Chinese characters count 2, and
		// everything else counts 1, so "ab中" gives 4. Null gives -1.
		int counter=0;    
		if (src!=null) {
			int len = src.length();    
			for(int i=0; i<len; i++){         
				char sigleItem = src.charAt(i);             
				if(isAlphanumeric(sigleItem)){    						  
					counter=counter+1;                     
				}    else if(Character.isLetter(sigleItem)){                       
					counter=counter+2;              
				} else{    
					counter=counter+1;               
				} 
			}
		} else {
			counter = -1;
		}
        return counter;    
     } 
    
    /** 
     * 字符是否是字母或者数字 
     * @param c 需要判断的字符 
     * @return true：是字母或者数字；false：不是字母或者数字 
     */    
    public static boolean isAlphanumeric(char c){  
    	return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');        

    }
	
}
