/*
 * Resolves a Context from Koin, using the component's own scope when it is a KoinScopeComponent
 * and the root scope otherwise. The file-level opt-in permits reaching scopeRegistry.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.alnovia.aicymanager.briefing

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

private fun KoinComponent.contextFromKoin1(qualifier: Qualifier? = null, parameters: ParametersDefinition? = null): Context = when (this) {
    is KoinScopeComponent -> scope
    else -> getKoin().scopeRegistry.rootScope
}.get(qualifier, parameters)
