/*
 * Gives every PAGView listener callback an empty body, so an open subclass overrides only the
 * events it needs.
 */
package com.alnovia.aicymanager.view

import org.libpag.PAGView

open class IAnimationListener : PAGView.PAGViewListener {
    override fun onAnimationCancel(p0: PAGView?) {
    }

    override fun onAnimationEnd(p0: PAGView?) {
    }

    override fun onAnimationRepeat(p0: PAGView?) {
    }

    override fun onAnimationStart(p0: PAGView?) {
    }

    override fun onAnimationUpdate(p0: PAGView?) {
    }
}
