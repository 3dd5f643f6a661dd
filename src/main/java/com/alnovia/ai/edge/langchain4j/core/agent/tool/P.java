/*
 * Runtime-visible parameter annotation holding a mandatory string value and a required flag that
 * is true unless set otherwise.
 */
package com.alnovia.ai.edge.langchain4j.core.agent.tool;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface P {

    String value();

    boolean required() default true;
}
