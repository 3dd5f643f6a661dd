/*
 * Runtime-visible method annotation with an optional name and an optional string array value, both
 * defaulted when omitted.
 */
package com.alnovia.ai.edge.langchain4j.core.agent.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Tool {

    String name() default "";

    String[] value() default "";
}
