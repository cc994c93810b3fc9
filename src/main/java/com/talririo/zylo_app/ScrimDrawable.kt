package com.talririo.zylo_app

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Gradient scrim drawable.
 * Layout: dark at top (first 25%), clear in the middle, darker band at the bottom (last 45%).
 */
class ScrimDrawable : Drawable() {
    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()

        // Top: fades from dark to transparent over the first 25%
        val topEnd = h * 0.25f
        // With h=400 the top band covers y=0..100, fading from alpha 180 to clear.
        paint.shader = LinearGradient(
            0f, 0f, 0f, topEnd,
            Color.argb(180, 0, 0, 0), Color.TRANSPARENT,
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, w, topEnd, paint)

        // Bottom: single smooth band starting at 55%, extending to the very bottom
        val bottomStart = h * 0.55f
        // With h=400 the bottom band covers y=220..400, darkening to alpha 220.
        paint.shader = LinearGradient(
            0f, bottomStart, 0f, h,
            Color.TRANSPARENT, Color.argb(220, 0, 0, 0),
            Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, bottomStart, w, h, paint)

        // Clears the shader so the shared paint keeps no gradient between draws.
        paint.shader = null
    }

    /**
     * Alpha and color filters are ignored, so the scrim always draws its fixed colours.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
