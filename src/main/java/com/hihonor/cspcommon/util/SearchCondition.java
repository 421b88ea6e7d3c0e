/*
 * Declares the names of two query parameters, for custom-number search and email search.
 */
package com.hihonor.cspcommon.util;

public interface SearchCondition {
    public static final String QUERY_PARAM_SEARCH_CUSTOM_NUMBER = "search_custom_number";
    public static final String QUERY_PARAM_SEARCH_EMAIL_IN_MMS = "search_email";
}
