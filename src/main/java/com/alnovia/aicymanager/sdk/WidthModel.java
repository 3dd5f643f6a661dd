/*
 * Horizontal size mode for an option, either half or full width.
 */
package com.alnovia.aicymanager.sdk;

public enum WidthModel {
    Half,
    Full
}
