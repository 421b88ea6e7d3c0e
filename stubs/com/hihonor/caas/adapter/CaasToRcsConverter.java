package com.hihonor.caas.adapter;

/**
 * Stand-in for the CaaS SDK's converter of CaaS event data into the form the RCS callbacks expect
 * (outside library, not built here).
 */
public interface CaasToRcsConverter {
    Object convertToRcs(Object caasData);
}
