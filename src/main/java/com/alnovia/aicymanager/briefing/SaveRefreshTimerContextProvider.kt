/*
 * Gets an Android Context from Koin each time it is invoked. A KoinScopeComponent supplies its own
 * scope, and any other component falls back to the root scope of its Koin instance.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.alnovia.aicymanager.briefing

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class SaveRefreshTimerContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val function: (() -> ParametersHolder)? = null
) : () -> Context {
    override fun invoke(): Context {
        // The scope is looked up on every call, and the optional qualifier and parameter factory
        // are passed to scope.get as given.
        val scope =
            if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Context::class, qualifier, function)
    }
}
