package com.alnovia.ai.edge.langchain4j.main.spi.services;

import com.alnovia.ai.edge.langchain4j.main.service.AiServiceContext;
import com.alnovia.ai.edge.langchain4j.main.service.AiServices;

/**
 * An SPI (Service Provider Interface) that allows defining a custom behavior of {@link AiServices} and {@link AiServiceContext}.
 * <p>
 * Implement this interface if you need to modify or override some of the internal logic of LangChain4j
 * that is responsible for building implementations of AI Service interfaces.
 */
public interface AiServicesFactory {

    <T> AiServices<T> create(AiServiceContext context);
}
