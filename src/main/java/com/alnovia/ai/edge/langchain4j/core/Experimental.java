/*
 * Marker for types, constructors and methods; without @Retention, reflection cannot see it at
 * runtime.
 */
package com.alnovia.ai.edge.langchain4j.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Experimental {
}
