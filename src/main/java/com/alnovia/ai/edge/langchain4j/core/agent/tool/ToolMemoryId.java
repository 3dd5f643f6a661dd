/*
 * Runtime-visible parameter marker with no members, so reflection can only detect whether a
 * parameter carries it.
 */
package com.alnovia.ai.edge.langchain4j.core.agent.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ToolMemoryId {

}
