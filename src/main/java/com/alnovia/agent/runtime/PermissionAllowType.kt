/*
 * Two-value enum of permission allow types; ordinal order is ALWAYS then FORGROUND.
 */
package com.alnovia.agent.runtime

enum class PermissionAllowType {
    //允许
    ALWAYS,

    FORGROUND
}
