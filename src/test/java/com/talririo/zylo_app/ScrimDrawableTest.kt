/*
 * Draws ScrimDrawable over a 10 by 400 bitmap and samples the alpha down column 5; Robolectric's
 * native graphics mode produces real pixels.
 */
package com.talririo.zylo_app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScrimDrawableTest {
    @Test
    fun drawsADarkTopAClearMiddleAndADarkerBottom() {
        val bitmap = Bitmap.createBitmap(10, 400, Bitmap.Config.ARGB_8888)
        ScrimDrawable().apply { setBounds(0, 0, 10, 400) }.draw(Canvas(bitmap))
        val alpha = { y: Int -> Color.alpha(bitmap.getPixel(5, y)) }
        // Row 0 must be mostly opaque, row 160 fully clear, and the last row more opaque than the
        // first.
        assertTrue(alpha(0) > 150)
        assertEquals(0, alpha(160))
        assertTrue(alpha(399) > alpha(0))
    }
}
