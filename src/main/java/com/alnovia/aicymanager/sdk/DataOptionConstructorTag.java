/*
 * An empty marker whose instance must be passed to the public DataOption constructor.
 */
package com.alnovia.aicymanager.sdk;

public final class DataOptionConstructorTag {
}
