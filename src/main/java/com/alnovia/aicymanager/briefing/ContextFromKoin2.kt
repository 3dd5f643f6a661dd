/*
 * Resolves a Context from Koin: a KoinScopeComponent uses its own scope, anything else uses the
 * root scope. Qualifier and parameters are passed to get, as in contextFromKoin1.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.alnovia.aicymanager.briefing

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private fun KoinComponent.contextFromKoin2(qualifier: Qualifier? = null, parameters: ParametersDefinition? = null): Context = when (this) {
    is KoinScopeComponent -> {
        scope
    }

    else -> getKoin().scopeRegistry.rootScope
}.get(qualifier, parameters)
