/*
 * Gson mapping of a bot's organization details, held in Pcc: names, description, categories,
 * contact addresses and media. Two paths lead to a name: org-name is an array of OrgName entries,
 * each with its own type, while name holds one NameEntry. Nested lists are reached through wrapper
 * objects, for example getCommAddr().getTel().getTelNb().getTelStr() for a phone number, and any
 * link in such a chain can be null.
 */
package com.hihonor.mms.appfeature.rcs.chatbot.entity;

import com.google.gson.annotations.SerializedName;

/**
 * OrgDetails
 */
public class OrgDetails {
    /**
     * This is an array, unlike mName below, which is a single object.
     */
    @SerializedName("org-name")
    private OrgName[] mOrgName;

    @SerializedName("name")
    private Name mName;

    @SerializedName("org-description")
    private String mOrgDescription;

    @SerializedName("category-list")
    private CategoryList mCategoryList;

    @SerializedName("comm-addr")
    private CommAddr mCommAddr;

    @SerializedName("media-list")
    private MediaList mMediaList;

    public CategoryList getCategoryList() {
        return mCategoryList;
    }

    public CommAddr getCommAddr() {
        return mCommAddr;
    }

    public MediaList getMediaList() {
        return mMediaList;
    }

    public Name getName() {
        return mName;
    }

    public String getOrgDescription() {
        return mOrgDescription;
    }

    public OrgName[] getOrgName() {
        return mOrgName;
    }

    public void setCategoryList(CategoryList categoryList) {
        this.mCategoryList = categoryList;
    }

    public void setCommAddr(CommAddr commAddr) {
        this.mCommAddr = commAddr;
    }

    public void setMediaList(MediaList mediaList) {
        this.mMediaList = mediaList;
    }

    public void setName(Name name) {
        this.mName = name;
    }

    public void setOrgDescription(String orgDescription) {
        this.mOrgDescription = orgDescription;
    }

    public void setOrgName(OrgName[] orgName) {
        this.mOrgName = orgName;
    }
}
