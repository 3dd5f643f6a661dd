package com.alnovia.ai.edge.langchain4j.main.spi.services;

import com.alnovia.ai.edge.langchain4j.main.service.TokenStream;

import java.lang.reflect.Type;

/**
 * An SPI (Service Provider Interface) that adapts {@link TokenStream} to other types, e.g.: reactive types
 * <p>
 * Implement this interface if you need to adapt {@link TokenStream} to another type (e.g.: {@code Flux<String>}).
 */
public interface TokenStreamAdapter {

    /**
     * Adapts the given {@link TokenStream} to another type,
     * e.g.: reactive types(e.g.: {@code Flux<String>}).
     *
     * @param tokenStream the TokenStream to adapt
     * @return the adapted object
     */
    Object adapt(TokenStream tokenStream);

    /**
     * Returns true if it can adapt {@link TokenStream} to {@code returnType}.
     *
     * @param returnType the type to adapt to.
     * @return true if the given type can be adapted; otherwise false.
     */
    boolean canAdaptTokenStreamTo(Type returnType);
}
