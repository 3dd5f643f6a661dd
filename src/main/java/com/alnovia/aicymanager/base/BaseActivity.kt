/*
 * Base activity that makes windows draw edge to edge with transparent system bars, then creates
 * its ViewModel from the subclass's generic type argument. onCreate sets up the bars first and
 * then assigns viewModel, so subclasses may use viewModel only after super.onCreate returns.
 */
package com.alnovia.aicymanager.base

import android.app.UiModeManager
import android.graphics.Color
import android.os.Bundle
import android.view.WindowInsetsController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import flyme.support.v7.app.AppCompatActivity
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : ViewModel> : AppCompatActivity() {
    lateinit var viewModel: VM

    fun fitStatusBarWithUiMode() {
        window.setDecorFitsSystemWindows(false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.isNavigationBarContrastEnforced = false;
        val uiModeManager = getSystemService(UiModeManager::class.java)!!
        // Any night mode other than MODE_NIGHT_YES, including auto, counts as light, which
        // requests dark bar icons.
        val isLightMode = uiModeManager.nightMode != UiModeManager.MODE_NIGHT_YES
        window.insetsController!!.apply {
            // 根据当前模式设置状态栏和导航栏图标颜色
            setSystemBarsAppearance(if (isLightMode) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0
                , WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            setSystemBarsAppearance(if (!isLightMode) 0 else WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                , WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun generateViewModel(): VM? {
        // Only a class directly extending BaseActivity<SomeVM> yields a ParameterizedType;
        // otherwise null is returned and the !! in onCreate throws.
        val type = javaClass.genericSuperclass
        return if (type is ParameterizedType) {
            val clazz = type.actualTypeArguments[0] as Class<VM>
            val viewModelProvider = ViewModelProvider(this)
            viewModelProvider[clazz]
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fitStatusBarWithUiMode()
        viewModel = generateViewModel()!!
    }
}
