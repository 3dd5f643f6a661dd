/*
 * Wraps a Bundle of algorithm-query arguments. Chained setters write the abilities, category and
 * sort_by keys, getters read them back, and getBundle hands the same Bundle out for sending.
 */
package com.meizu.aiservice.api.ability;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meizu.aiservice.api.args.IArgsBundle;

/**
 * 查询算法信息的参数：排序字段 {@link #SORT_BY_ABILITY_INDEX}, {@link #SORT_BY_PRIORITY}, {@link #SORT_BY_NAME}，
 * 分类和能力
 */
public class QueryAlgorithmBundle implements IArgsBundle {

    public static final String KEY_ABILITIES = "abilities";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_SORT_BY = "sort_by";

    /**
     * The sort constants are the plain string values to pass to setSortBy.
     */
    public static final String SORT_BY_ABILITY_INDEX = "ability_index";

    public static final String SORT_BY_PRIORITY = "priority";

    public static final String SORT_BY_NAME = "name";

    private final Bundle bundle;

    public QueryAlgorithmBundle() {
        this(new Bundle());
    }

    /**
     * Stores the given Bundle itself, so setter calls also change the caller's Bundle.
     */
    public QueryAlgorithmBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Nullable
    public String[] getAbilities() {
        // Returns null when abilities were never set; getCategory and getSortBy also return null
        // for missing keys.
        return bundle.getStringArray(KEY_ABILITIES);
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    public String getCategory() {
        return bundle.getString(KEY_CATEGORY);
    }

    public String getSortBy() {
        return bundle.getString(KEY_SORT_BY);
    }

    public QueryAlgorithmBundle setAbilities(String[] abilities) {
        bundle.putStringArray(KEY_ABILITIES, abilities);
        return this;
    }

    public QueryAlgorithmBundle setCategory(String category) {
        bundle.putString(KEY_CATEGORY, category);
        return this;
    }

    public QueryAlgorithmBundle setSortBy(String sortBy) {
        this.bundle.putString(KEY_SORT_BY, sortBy);
        return this;
    }
}
