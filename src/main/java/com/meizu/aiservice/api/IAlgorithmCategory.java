/*
 * Holds algorithm category name constants; currently only "chat".
 */
package com.meizu.aiservice.api;

public class IAlgorithmCategory
{
    public static final String CATEGORY_CHAT = "chat";
}
