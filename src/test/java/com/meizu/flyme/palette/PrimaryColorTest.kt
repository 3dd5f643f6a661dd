package com.meizu.flyme.palette

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrimaryColorTest {

    /** A bitmap whose rows are split between the given colours, in those shares (out of 10). */
    private fun bitmap(vararg parts: Pair<Int, Int>): Bitmap {
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        var row = 0
        for ((color, share) in parts) {
            for (y in row until row + share * 4) for (x in 0 until 40) bitmap.setPixel(x, y, color)
            row += share * 4
        }
        return bitmap
    }

    /** Palette quantises colours, so a picked colour is within a few steps of the source. */
    private fun assertNear(expected: Int, actual: Int) {
        assertEquals(Color.red(expected).toFloat(), Color.red(actual).toFloat(), 8f)
        assertEquals(Color.green(expected).toFloat(), Color.green(actual).toFloat(), 8f)
        assertEquals(Color.blue(expected).toFloat(), Color.blue(actual).toFloat(), 8f)
    }

    private fun hue(color: Int) = FloatArray(3).also { Color.colorToHSV(color, it) }[0]

    @Test
    fun wallpaperColourIsPickedFromItsColouredPart() {
        val blue = Color.rgb(30, 90, 220)
        val color = PrimaryColor.generate(bitmap(Color.WHITE to 6, blue to 3, Color.BLACK to 1))
        assertEquals(hue(blue), hue(color), 3f)
        assertEquals(PrimaryColor.DEFAULT_COLOR, PrimaryColor.generate(null as Bitmap?))
    }

    @Test
    fun nearWhiteAndNearBlackAreLeftOutOfThePick() {
        // No part has colour, so the pick falls back to the largest group of what the filter keeps.
        val dark = Color.rgb(60, 60, 60)
        val light = Color.rgb(200, 200, 200)
        assertNear(dark, PrimaryColor.generate(bitmap(Color.WHITE to 7, dark to 3)))
        assertNear(light, PrimaryColor.generate(bitmap(Color.BLACK to 7, light to 3)))
    }
}
