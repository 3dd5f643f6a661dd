/*
 * Wraps an Android Bundle as a typed store for text-generation settings such as temperature,
 * top-k, top-p, penalties, length limits and random seed. Each setting has one string key and
 * three methods: a setter that puts the value and returns the wrapper so calls can chain, a
 * has-check on the key, and a getter that takes the fallback the caller wants. The wrapper holds
 * the Bundle it was given rather than a copy. Writes made through the setters therefore show up in
 * that Bundle and in whatever getBundle hands out.
 */
package com.meizu.aiservice.algorithm.chat;

import android.os.Bundle;

import com.meizu.aiservice.api.args.IArgsBundle;

/**
 * LLM运行时参数包装类，提供对模型生成参数的统一管理
 */
public class LlmRuntimeArgsBundle implements IArgsBundle {
    /**
     * Shared, not copied: the wrapper and any other holder of this Bundle see the same entries.
     * The field is never reassigned, but its contents change with every setter call.
     */
    private final Bundle bundle;

    // 参数键常量定义
    public static final String KEY_DIVERSITY_PENALTY = "diversity_penalty";
    /**
     * Each constant is the literal key written into the Bundle, and the getter, has-check and
     * setter of one setting all use it. Changing a value changes what is read from Bundles filled
     * earlier or by other code. Some keys differ from their method names; for example, getTopK
     * reads "topk".
     */
    public static final String KEY_DO_SAMPLE = "do_sample";
    public static final String KEY_MAX_LENGTH = "max_length";
    public static final String KEY_MAX_NEW_TOKENS = "max_new_tokens";
    public static final String KEY_MIN_P = "minp";
    public static final String KEY_RANDOM_SEED = "random_seed";
    public static final String KEY_REPETITION_LAST_N_PENALTY = "repetition_last_n_penalty";
    public static final String KEY_REPETITION_PENALTY = "repetition_penalty";
    public static final String KEY_TAIL_FREE = "tail_free";
    public static final String KEY_TEMPERATURE = "temperature";
    public static final String KEY_TOP_K = "topk";
    public static final String KEY_TOP_P = "topp";
    public static final String KEY_TYPICAL = "typical";

    /**
     * 构造方法
     * @param bundle 原始Bundle对象
     */
    public LlmRuntimeArgsBundle(Bundle bundle) {
        // No null check is made here; a null Bundle is stored as is, and the first accessor call
        // then throws NullPointerException.
        this.bundle = bundle;
    }

    /**
     * 默认构造方法，创建空Bundle
     */
    public LlmRuntimeArgsBundle() {
        // Starts with no keys, so every has-check is false and every getter returns its fallback
        // until a setter runs.
        this(new Bundle());
    }

    @Override
    public Bundle getBundle() {
        // Returns the live Bundle, not a snapshot; entries put into it directly are seen by the
        // getters here.
        return bundle;
    }

    /**
     * Getters return defaultValue when the key is missing. Bundle also falls back to it when the
     * key holds a value of another type, so a key stored with putInt and read with getFloat yields
     * defaultValue. Example: after only setTemperature(0.7f), getTemperature(1f) gives 0.7 and
     * getTopP(0.9f) gives 0.9.
     */
    public float getDiversityPenalty(float defaultValue) {
        return bundle.getFloat(KEY_DIVERSITY_PENALTY, defaultValue);
    }

    public boolean getDoSample(boolean defaultValue) {
        return bundle.getBoolean(KEY_DO_SAMPLE, defaultValue);
    }

    public int getMaxLength(int defaultValue) {
        return bundle.getInt(KEY_MAX_LENGTH, defaultValue);
    }

    public int getMaxNewTokens(int defaultValue) {
        return bundle.getInt(KEY_MAX_NEW_TOKENS, defaultValue);
    }

    public float getMinP(float defaultValue) {
        return bundle.getFloat(KEY_MIN_P, defaultValue);
    }

    public int getRandomSeed(int defaultValue) {
        return bundle.getInt(KEY_RANDOM_SEED, defaultValue);
    }

    public int getRepetitionLastNPenalty(int defaultValue) {
        return bundle.getInt(KEY_REPETITION_LAST_N_PENALTY, defaultValue);
    }

    public float getRepetitionPenalty(float defaultValue) {
        return bundle.getFloat(KEY_REPETITION_PENALTY, defaultValue);
    }

    public float getTailFree(float defaultValue) {
        return bundle.getFloat(KEY_TAIL_FREE, defaultValue);
    }

    public float getTemperature(float defaultValue) {
        return bundle.getFloat(KEY_TEMPERATURE, defaultValue);
    }

    public int getTopK(int defaultValue) {
        return bundle.getInt(KEY_TOP_K, defaultValue);
    }

    public float getTopP(float defaultValue) {
        return bundle.getFloat(KEY_TOP_P, defaultValue);
    }

    public float getTypical(float defaultValue) {
        return bundle.getFloat(KEY_TYPICAL, defaultValue);
    }

    /**
     * Only checks that the key exists, whatever its value type. A has-check can therefore be true
     * while the matching getter still returns its fallback.
     */
    public boolean hasDiversityPenalty() {
        return bundle.containsKey(KEY_DIVERSITY_PENALTY);
    }

    public boolean hasDoSample() {
        return bundle.containsKey(KEY_DO_SAMPLE);
    }

    public boolean hasMaxLength() {
        return bundle.containsKey(KEY_MAX_LENGTH);
    }

    public boolean hasMaxNewTokens() {
        return bundle.containsKey(KEY_MAX_NEW_TOKENS);
    }

    public boolean hasMinP() {
        return bundle.containsKey(KEY_MIN_P);
    }

    public boolean hasRandomSeed() {
        return bundle.containsKey(KEY_RANDOM_SEED);
    }

    public boolean hasRepetitionLastNPenalty() {
        return bundle.containsKey(KEY_REPETITION_LAST_N_PENALTY);
    }

    public boolean hasRepetitionPenalty() {
        return bundle.containsKey(KEY_REPETITION_PENALTY);
    }

    public boolean hasTailFree() {
        return bundle.containsKey(KEY_TAIL_FREE);
    }

    public boolean hasTemperature() {
        return bundle.containsKey(KEY_TEMPERATURE);
    }

    public boolean hasTopK() {
        return bundle.containsKey(KEY_TOP_K);
    }

    public boolean hasTopP() {
        return bundle.containsKey(KEY_TOP_P);
    }

    public boolean hasTypical() {
        return bundle.containsKey(KEY_TYPICAL);
    }

    /**
     * Setters overwrite any earlier value under their key and return this, as in new
     * LlmRuntimeArgsBundle().setTemperature(0.7f).setTopK(40).
     */
    public LlmRuntimeArgsBundle setDiversityPenalty(float diversityPenalty) {
        bundle.putFloat(KEY_DIVERSITY_PENALTY, diversityPenalty);
        return this;
    }

    public LlmRuntimeArgsBundle setDoSample(boolean doSample) {
        bundle.putBoolean(KEY_DO_SAMPLE, doSample);
        return this;
    }

    public LlmRuntimeArgsBundle setMaxLength(int maxLength) {
        bundle.putInt(KEY_MAX_LENGTH, maxLength);
        return this;
    }

    public LlmRuntimeArgsBundle setMaxNewTokens(int maxNewTokens) {
        bundle.putInt(KEY_MAX_NEW_TOKENS, maxNewTokens);
        return this;
    }

    public LlmRuntimeArgsBundle setMinP(float minP) {
        bundle.putFloat(KEY_MIN_P, minP);
        return this;
    }

    public LlmRuntimeArgsBundle setRandomSeed(int randomSeed) {
        bundle.putInt(KEY_RANDOM_SEED, randomSeed);
        return this;
    }

    public LlmRuntimeArgsBundle setRepetitionLastNPenalty(int repetitionLastNPenalty) {
        bundle.putInt(KEY_REPETITION_LAST_N_PENALTY, repetitionLastNPenalty);
        return this;
    }

    public LlmRuntimeArgsBundle setRepetitionPenalty(float repetitionPenalty) {
        bundle.putFloat(KEY_REPETITION_PENALTY, repetitionPenalty);
        return this;
    }

    public LlmRuntimeArgsBundle setTailFree(float tailFree) {
        bundle.putFloat(KEY_TAIL_FREE, tailFree);
        return this;
    }

    public LlmRuntimeArgsBundle setTemperature(float temperature) {
        bundle.putFloat(KEY_TEMPERATURE, temperature);
        return this;
    }

    public LlmRuntimeArgsBundle setTopK(int topK) {
        bundle.putInt(KEY_TOP_K, topK);
        return this;
    }

    public LlmRuntimeArgsBundle setTopP(float topP) {
        bundle.putFloat(KEY_TOP_P, topP);
        return this;
    }

    public LlmRuntimeArgsBundle setTypical(float typical) {
        bundle.putFloat(KEY_TYPICAL, typical);
        return this;
    }
}
