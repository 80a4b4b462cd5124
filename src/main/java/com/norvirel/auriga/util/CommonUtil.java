package com.norvirel.auriga.util;

/**
 * Common utilities used throughout the application
 */
public final class CommonUtil {

    /**
     * This is the platform line separator, not a fixed "\n".
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator"); 

    private CommonUtil() {
        //nothing in here
    }

    /**
     * Method to decide if string is empty or not.
     * 
     * @param string
     * @return whether the string is empty
     */
    public static boolean isStringEmpty(final String string) {
        // Only null and "" count as empty. A string of spaces does not.
        return string == null || string.length() < 1;
    }

    /**
     * Does same like {@link #isStringEmpty(String)} but returns opposite result
     * 
     * @see {@link #isStringEmpty}
     * @param string
     * @return whether the string is not empty
     */
    public static boolean isStringNotEmpty(final String string) {
        return !isStringEmpty(string);
    }

    /**
     * Returns null if the given string is null or empty, otherwise returns the string unchanged.
     * 
     * @param string the string to check
     * @return the string or null if it is empty
     */
    public static String trimToNull(final String string) {
        // Whitespace is not trimmed, so "  " comes back unchanged.
        return isStringEmpty(string) ? null : string;
    }
        
    /**
     * Checks if the <tt>needle</tt> is inside an array of elements.
     *
     * @param <T> type of the values.
     * 
     * @param needle potential element of the <tt>haystack</tt> array to check.
     * @param haystack an array of elements of type T
     * 
     * @return whether the <tt>needle</tt> is among the <tt>haystack</tt> array elements.
     */
    public static <T> boolean isIn(T needle, T... haystack) {
        boolean result = false;
        // A null needle always gives false, even if the haystack contains null.
        if (needle != null) {
            for (T element : haystack) {
                if (needle.equals(element)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * This appends n copies of the character. For example, ("ab", 'x', 2) gives "abxx", and n of 0
     * or less returns the string unchanged.
     */
    public static String addNCharacters(String string, char character, int n) {
        StringBuffer result = new StringBuffer(string);
        for (int i = 0; i < n; i++) {
            result.append(character);
        }
        return result.toString();
    }

    /** Uses joiner to join given elements.
     * @return joined string.
     */
    public static String join(String joiner, String... strings) {
    	StringBuffer result = new StringBuffer();
    	// At least one element is required, because strings[0] is read directly.
    	boolean previousEmpty = isStringEmpty(strings[0]);
        if (isStringNotEmpty(strings[0])) {
            result.append(strings[0]);
        }
    	// The joiner is written only after a non-empty element. For example, ("-", "a", "", "b")
    	// gives "a-b", and ("-", "", "b") gives "b".
    	for (int i = 1; i < strings.length; i++) {
    		if(!previousEmpty) {
    			result.append(joiner);	
            }
    		String string = strings[i];
	        if (isStringNotEmpty(string)) {
	            result.append(string);
	        }
	        previousEmpty = isStringEmpty(string);
		}
    	return result.toString();
    }

}
