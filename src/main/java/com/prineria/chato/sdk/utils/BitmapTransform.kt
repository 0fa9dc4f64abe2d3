package com.prineria.chato.sdk.utils

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Scales a picture down so that its longer side is at most 1024 pixels; smaller ones pass as they are.
 */
class BitmapTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val longer = maxOf(source.width, source.height)
        if (longer <= MAX_SIZE) return source
        val scale = MAX_SIZE.toFloat() / longer
        val result = Bitmap.createScaledBitmap(source, (source.width * scale).toInt(), (source.height * scale).toInt(), true)
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "chato-max-$MAX_SIZE"

    companion object {
        private const val MAX_SIZE = 1024
    }
}
