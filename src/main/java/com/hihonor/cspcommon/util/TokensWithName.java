/*
 * Pairs a target name with a list of HanziToPinyin tokens; getTokens returns the list itself,
 * which is the only way to fill it.
 */
package com.hihonor.cspcommon.util;

import java.util.ArrayList;

public class TokensWithName {
    private String mTargetName;
    private ArrayList<HanziToPinyin.Token> mTokens = new ArrayList<>();

    public String getName() {
        return this.mTargetName;
    }

    public ArrayList<HanziToPinyin.Token> getTokens() {
        return this.mTokens;
    }

    public void setName(String name) {
        this.mTargetName = name;
    }
}
