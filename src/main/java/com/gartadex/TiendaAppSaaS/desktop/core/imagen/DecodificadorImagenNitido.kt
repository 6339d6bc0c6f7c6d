/*
 * This Coil decoder turns encoded bytes into a Skia bitmap. It reads the whole source, decodes it
 * with Skia, and asks Coil's DecodeUtils for the target size and the scale factor. It then redraws
 * the image at that size with linear mipmapped sampling. For Precision.INEXACT the factor is
 * capped at 1, so images are only shrunk, never enlarged. The decoded source Image is closed on
 * every path, and only the new immutable bitmap is returned. Factory creates one decoder per fetch
 * result.
 */
package com.gartadex.TiendaAppSaaS.desktop.core.imagen

import androidx.compose.runtime.internal.StabilityInferred
import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DecodeResult
import coil3.decode.DecodeUtils
import coil3.decode.Decoder
import coil3.decode.ImageSource
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import coil3.request.maxBitmapSize
import coil3.size.Precision
import coil3.util.component1
import coil3.util.component2
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.FilterMipmap
import org.jetbrains.skia.FilterMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.MipmapMode
import org.jetbrains.skia.Rect

@StabilityInferred(parameters = 0)
class DecodificadorImagenNitido(
    private val source: ImageSource,
    private val options: Options,
) : Decoder {

    override suspend fun decode(): DecodeResult {
        // The entire stream is read into memory. use closes the source even if reading fails.
        val bytes = source.source().use { it.readByteArray() }
        val imagen = Image.makeFromEncoded(bytes)
        try {
            val (destinoAncho, destinoAlto) = DecodeUtils.computeDstSize(
                srcWidth = imagen.width,
                srcHeight = imagen.height,
                targetSize = options.size,
                scale = options.scale,
                maxSize = options.maxBitmapSize,
            )
            // Uniform multiplier applied to both sides below. For example, 0.25 turns a 4000x3000
            // image into 1000x750.
            var factor = DecodeUtils.computeSizeMultiplier(
                srcWidth = imagen.width,
                srcHeight = imagen.height,
                dstWidth = destinoAncho,
                dstHeight = destinoAlto,
                scale = options.scale,
            )
            // With INEXACT, a factor of 2.0 drops to 1.0 and keeps the source size.
            if (options.precision == Precision.INEXACT) factor = factor.coerceAtMost(1.0)

            // toInt truncates. Floor at 1 keeps a tiny factor from giving a zero-width bitmap that
            // cannot be allocated.
            val ancho = (imagen.width * factor).toInt().coerceAtLeast(1)
            val alto = (imagen.height * factor).toInt().coerceAtLeast(1)

            val bitmap = Bitmap()
            bitmap.allocN32Pixels(ancho, alto)
            org.jetbrains.skia
                .Canvas(bitmap)
                .use { canvas ->
                    canvas.drawImageRect(
                        image = imagen,
                        src = Rect.makeWH(imagen.width.toFloat(), imagen.height.toFloat()),
                        dst = Rect.makeWH(ancho.toFloat(), alto.toFloat()),
                        samplingMode = CALIDAD_REDUCCION,
                        paint = null,
                        strict = false,
                    )
                }
            bitmap.setImmutable()

            // isSampled is true when either side shrank, and false when the factor was 1.
            return DecodeResult(
                image = bitmap.asImage(),
                isSampled = ancho < imagen.width || alto < imagen.height,
            )
        } finally {
            // Frees the native decoded image even if drawing throws. The returned bitmap holds its
            // own pixels.
            imagen.close()
        }
    }

    /**
     * create accepts any fetch result without checking its format.
     */
    class Factory : Decoder.Factory {
        override fun create(
            result: SourceFetchResult,
            options: Options,
            imageLoader: ImageLoader,
        ): Decoder = DecodificadorImagenNitido(result.source, options)
    }

    /**
     * Linear filtering within and between mipmap levels averages pixels on large reductions
     * instead of skipping them.
     */
    private companion object {
        private val CALIDAD_REDUCCION =
            FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR)
    }
}
