/*
 * Offers two checks on the current wallpaper's tone. isWallPaperWhiteColor reads a global setting,
 * while isWallPaperWhiteColorBackup draws the wallpaper into a bitmap through getBitmap and
 * drawableToBitmap and passes a copy of it to PrimaryColor.
 */
package com.alnovia.aicymanager.utils

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import com.alnovia.aicymanager.AicyManagerApplication
import com.alnovia.aicymanager.lib.AicyLogger
import com.meizu.flyme.palette.PrimaryColor

object WallPaperUtil {

    const val TAG = "WallPaperUtil"

    fun isWallPaperWhiteColor(): Boolean {
        // When the setting is absent, Color.WHITE is used, so the method returns false; it returns
        // true only when the stored value equals Color.BLACK.
        val wallpaperRecommendColor = Settings.Global.getInt(
            AicyManagerApplication.application.contentResolver,
            "wallpaper_recommend_color",
            Color.WHITE
        )
        AicyLogger.logi(
            "isWallPaperWhiteColor() wallpaperRecommendColor = $wallpaperRecommendColor",
            TAG
        )
        return wallpaperRecommendColor == Color.BLACK
    }

    fun isWallPaperWhiteColorBackup(): Boolean {
        // Returns false when the wallpaper manager has no drawable; otherwise true only when
        // generateColorLight yields 1.
        return getBitmap(AicyManagerApplication.application)?.let { bitmap ->
            return PrimaryColor.generateColorLight(
                bitmap.copy(
                    bitmap.config!!,
                    false
                )
            ) == 1
        } ?: false
    }

    private fun getBitmap(context: Context): Bitmap? {
        val wallpaperDrawable = WallpaperManager.getInstance(context).drawable ?: return null
        return drawableToBitmap(wallpaperDrawable)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        return when (drawable) {
            is BitmapDrawable -> {
                drawable.bitmap
            }

            else -> {
                // Non-bitmap drawables are rasterised at their intrinsic size in ARGB_8888, with
                // bounds set to fill the whole canvas.
                val bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val c = Canvas(bitmap)
                drawable.setBounds(0, 0, c.width, c.height)
                drawable.draw(c)
                bitmap
            }
        }
    }

}
