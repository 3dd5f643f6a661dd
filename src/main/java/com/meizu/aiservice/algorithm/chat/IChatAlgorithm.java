package com.meizu.aiservice.algorithm.chat;

/**
 * IChatAlgorithm defines algorithm ability string.
 */
public class IChatAlgorithm {
    /**
     * Chat Ability
     */
    public static final String ABILITY_CHAT = "chat";

    /**
     * Classify Ability
     */
    public static final String ABILITY_CLASSIFY = "classify";

    /**
     * Conclude Ability
     */
    public static final String ABILITY_CONCLUDE = "conclude";

    /**
     * Sms Parsing Ability
     */
    public static final String ABILITY_SMS_PARSE = "smsparse";

    /**
     * Translate Ability
     */
    public static final String ABILITY_TRANSLATE = "translate";

    /**
     * View Ability
     */
    public static final String ABILITY_VIEW = "view";

    /**
     * Voice Ability
     */
    public static final String ABILITY_VOICE = "voice";
}
