/*
 * Index document for an application entry. It defines the field names, the index schema that
 * stores them, and typed getters and chainable setters that read and write those fields through
 * the inherited CommonSchema storage. In the schema, package name, shortcut id and clone flag are
 * stored string fields that are not searchable. Package path and table are store-only, and the app
 * name is a short-text field using "normalAnalyzer". The common schema is appended last. A static
 * block registers the IndexData serializer with GsonEx for this class when it loads.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * AppItem
 *
 */
public class AppItem extends CommonSchema<AppItem> {

    public static final String APP_NAME = "app_name";
    public static final String PKGPATH = "pkgpath";
    public static final String PKGNAME = "pkgname";
    public static final String SHORTCUT_ID = "shortcutId";
    public static final String TABLE = "appTable";
    public static final String IS_CLONE_APP = "isCloneApp";

    private static final long serialVersionUID = 0L;

    static {
        GsonEx.registerTypeAdapter(AppItem.class, IndexData.D_SERIALIZER);
    }

    /**
     * getAppSchema
     *
     * @return list
     */
    public static List<IndexForm> getAppSchema() {
        // A new list is built on every call, so a caller may append fields to it without changing
        // the schema other callers get.
        List<IndexForm> schema = new ArrayList<>();
        schema.add(new StringFieldForm(PKGNAME, IndexForm.Store.YES, IndexForm.Search.NO));
        schema.add(new StoreFieldForm(PKGPATH));
        schema.add(new StringFieldForm(SHORTCUT_ID, IndexForm.Store.YES, IndexForm.Search.NO));
        schema.add(new StoreFieldForm(TABLE));
        schema.add(CommonItem.setShortTextIndexForm(APP_NAME,
                "normalAnalyzer", true, 1f));
        schema.add(new StringFieldForm(IS_CLONE_APP, IndexForm.Store.YES, IndexForm.Search.NO));
        schema.addAll(CommonItem.getCommonSchema());
        return schema;
    }

    public AppItem() {
    }

    public AppItem(IndexData data) {
        super(data);
    }

    @Override
    public AppItem self() {
        return this;
    }

    public String getAppName() {
        return super.getAsString(APP_NAME);
    }

    public String getAppTable() {
        return super.getAsString(TABLE);
    }

    /**
     * The clone flag is kept and returned as a string, not a boolean. setCloneApp stores whatever
     * string it is given.
     */
    public String getIsCloneApp() {
        return super.getAsString(IS_CLONE_APP);
    }

    public String getPkgname() {
        return super.getAsString(PKGNAME);
    }

    public String getPkgpath() {
        return super.getAsString(PKGPATH);
    }

    public String getShortCutId() {
        return super.getAsString(SHORTCUT_ID);
    }

    /**
     * Each setter writes through put and returns this, so several fields can be set in one chained
     * expression.
     */
    public AppItem setAppName(String appName) {
        super.put(APP_NAME, appName);
        return this;
    }

    public AppItem setAppTable(String table) {
        super.put(TABLE, table);
        return this;
    }

    public AppItem setCloneApp(String isClone) {
        super.put(IS_CLONE_APP, isClone);
        return this;
    }

    public AppItem setPkgName(String packageName) {
        super.put(PKGNAME, packageName);
        return this;
    }

    public AppItem setPkgpath(String pkgPath) {
        super.put(PKGPATH, pkgPath);
        return this;
    }

    public AppItem setShortCutId(String shortCutId) {
        super.put(SHORTCUT_ID, shortCutId);
        return this;
    }
}
