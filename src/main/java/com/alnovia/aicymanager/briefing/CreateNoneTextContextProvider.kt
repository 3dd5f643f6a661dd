/*
 * Resolves an Android Context from Koin each time it is invoked. It uses the component's own scope
 * when the component is a KoinScopeComponent, and Koin's root scope otherwise. The qualifier and
 * parameter factory are passed through to scope.get unchanged.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
package com.alnovia.aicymanager.briefing

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CreateNoneTextContextProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier? = null,
    private val function: (() -> ParametersHolder)? = null
) : () -> Context {
    override fun invoke(): Context {
        val scope =
            if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Context::class, qualifier, function)
    }
}
