/*
 * Enumerates five container types, one of them NONE, with no data attached.
 */
package com.alnovia.aicymanager.view

enum class EContainerType {
    NONE,
    CONTENT_SHOW,
    WELCOME,
    LOGIN,
    PRIVACY_POLICY,
}
