package com.hihonor.smartsearch.dev.querydsl.sort;

/**
 * Stand-in for the search engine SDK's sort order (outside library, not built here).
 */
public enum SortOrder {
    ASC, DESC
}
