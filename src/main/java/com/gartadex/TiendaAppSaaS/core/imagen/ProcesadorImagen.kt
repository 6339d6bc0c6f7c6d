package com.gartadex.TiendaAppSaaS.core.imagen

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.ColorFilter
import org.jetbrains.skia.ColorMatrix
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.FilterMipmap
import org.jetbrains.skia.FilterMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.MipmapMode
import org.jetbrains.skia.Paint
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.Surface

/**
 * Procesa las fotos antes de subirlas al servidor (Skiko): las gira, las
 * recorta según el encuadre del usuario y las codifica en WebP dentro del
 * peso máximo de cada destino.
 */
object ProcesadorImagen {
    /**
     * Lee una imagen codificada. `null` si no es una imagen que se pueda leer
     * o si no tiene tamaño.
     */
    fun leer(bytes: ByteArray): Image? {
        val imagen = try {
            Image.makeFromEncoded(bytes)
        } catch (e: Throwable) {
            return null
        }
        // Later steps size surfaces and divide by these dimensions.
        if (imagen.width <= 0 || imagen.height <= 0) return null
        return imagen
    }

    /**
     * La foto con el giro aplicado, reducida para que su lado mayor no pase
     * de `lado`, para la vista previa de quien edita.
     */
    fun vistaPrevia(original: Image, giro: Int, lado: Int = 1600): Image {
        return componer(original, fondoArgb = null, giro = giro, lado = lado)
    }

    /**
     * Recorta la zona de `region` (en fracciones del ancho y alto de la
     * imagen) a una imagen nueva del tamaño de esa zona.
     */
    fun region(imagen: Image, region: RecorteFoto): Image {
        val x = (region.left * imagen.width).coerceIn(0f, imagen.width - 1f)
        val y = (region.top * imagen.height).coerceIn(0f, imagen.height - 1f)
        // The width is kept between 1 and what is left to the right of x, so the region never runs
        // past the image edge. The same holds for the height below.
        val ancho = (region.ancho * imagen.width).roundToInt().coerceIn(1, imagen.width - x.roundToInt())
        val alto = (region.alto * imagen.height).roundToInt().coerceIn(1, imagen.height - y.roundToInt())

        val superficie = Surface.makeRasterN32Premul(ancho, alto)
        superficie.canvas.drawImageRect(
            imagen,
            Rect.makeXYWH(x, y, ancho.toFloat(), alto.toFloat()),
            Rect.makeWH(ancho.toFloat(), alto.toFloat()),
            samplingDeRecorte(),
            Paint(),
            true,
        )
        return superficie.makeImageSnapshot()
    }

    /**
     * Foto principal del producto, a partir de la imagen original y del encuadre
     * del usuario. Devuelve (principal, miniatura) en WebP.
     */
    fun principal(
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        bytes: ByteArray? = null,
    ): Pair<ByteArray, ByteArray> {
        // With no retouching, the original is already the square result. So the thumbnail comes
        // from the original, and the main photo's bytes are returned without re-encoding.
        yaOptimizada(bytes, original, fondoArgb, giro, encuadre, DestinoImagen.PRINCIPAL)?.let { foto ->
            return foto to webp(
                componer(original, fondoArgb = null, giro = 0, lado = DestinoImagen.MINIATURA.lado),
                DestinoImagen.MINIATURA,
            )
        }
        val cuadrada = recortar(original, fondoArgb, giro, encuadre, DestinoImagen.PRINCIPAL.lado)
        val miniatura = componer(cuadrada, fondoArgb = null, giro = 0, lado = DestinoImagen.MINIATURA.lado)
        return webp(cuadrada, DestinoImagen.PRINCIPAL) to webp(miniatura, DestinoImagen.MINIATURA)
    }

    /** Avatar cuadrado del usuario. */
    fun avatar(
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        bytes: ByteArray? = null,
    ): ByteArray {
        yaOptimizada(bytes, original, fondoArgb, giro, encuadre, DestinoImagen.AVATAR)?.let { return it }
        return webp(recortar(original, fondoArgb, giro, encuadre, DestinoImagen.AVATAR.lado), DestinoImagen.AVATAR)
    }

    /** Foto de perfil, cuadrada. */
    fun fotoPerfil(original: Image, fondoArgb: Int?, giro: Int, encuadre: Encuadre): ByteArray {
        return webp(recortar(original, fondoArgb, giro, encuadre, DestinoImagen.PERFIL.lado), DestinoImagen.PERFIL)
    }

    /**
     * Una imagen con una proporción (ancho / alto) distinta a la cuadrada,
     * para el destino indicado.
     */
    fun conProporcion(
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        proporcion: Float,
        destino: DestinoImagen,
    ): ByteArray = webp(recortar(original, fondoArgb, giro, encuadre, destino.lado, proporcion), destino)

    /**
     * Una foto del producto que se ve en grande, con el tamaño de
     * [DestinoImagen.GALERIA]. Devuelve un solo WebP.
     */
    fun galeria(
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        bytes: ByteArray? = null,
    ): ByteArray {
        yaOptimizada(bytes, original, fondoArgb, giro, encuadre, DestinoImagen.GALERIA)?.let { return it }
        return webp(recortar(original, fondoArgb, giro, encuadre, DestinoImagen.GALERIA.lado), DestinoImagen.GALERIA)
    }

    /**
     * Los bytes originales, sin recodificar, si no hay ningún retoque y ya son
     * un WebP estático cuadrado dentro del lado y el peso del destino.
     */
    private fun yaOptimizada(
        bytes: ByteArray?,
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        destino: DestinoImagen,
    ): ByteArray? {
        if (bytes == null) return null
        // Sin ningún retoque: sin fondo, sin giro y con el encuadre por defecto.
        if (fondoArgb != null || giro % 360 != 0 || encuadre != Encuadre()) return null
        if (!esWebpEstatico(bytes)) return null
        // Only a square source no larger than the destination side skips re-encoding.
        if (original.width != original.height || original.width > destino.lado) return null
        if (bytes.size > destino.maxBytes) return null
        return bytes
    }

    /** RIFF/WEBP sin el bit de animación de la cabecera VP8X. */
    private fun esWebpEstatico(bytes: ByteArray): Boolean {
        if (bytes.size < 12) return false
        if (bytes.texto(0) != "RIFF" || bytes.texto(8) != "WEBP") return false
        // Only a VP8X chunk carries an animation bit. A plain VP8 or VP8L file, or one too short
        // to hold the flags byte, counts as static.
        if (bytes.size < 21 || bytes.texto(12) != "VP8X") return true
        // Offset 20 is the first flags byte of the VP8X chunk: 12 bytes of RIFF header, 4 of chunk
        // tag and 4 of chunk size. Bit 0x02 there is the animation flag.
        return bytes[20].toInt() and 0x02 == 0
    }

    private fun ByteArray.texto(desde: Int): String =
        copyOfRange(desde, desde + 4).decodeToString()

    /**
     * Dibuja la foto dentro del marco de proporción `proporcion` (ancho / alto)
     * según el encuadre, y rellena los márgenes con `fondoArgb`, o con blanco si
     * hay margen y transparente si no.
     */
    private fun recortar(
        original: Image,
        fondoArgb: Int?,
        giro: Int,
        encuadre: Encuadre,
        ladoMaximo: Int,
        proporcion: Float = 1f,
    ): Image {
        // El giro se aplica a lado completo, sin reducir.
        val enderezada = componer(original, fondoArgb = null, giro = giro, lado = max(original.width, original.height))
        // El recorte libre trabaja sobre la foto ya enderezada.
        val base = encuadre.recorteFoto?.let { region(enderezada, it) } ?: enderezada

        val nWBase = base.width.toFloat()
        val nHBase = base.height.toFloat()
        // El marco mide 1 de ancho y `altoMarco` de alto en coordenadas normalizadas.
        val altoMarco = 1f / proporcion
        val base0 = encuadre.escala(base.width, base.height, 1f, altoMarco)
        val margen = encuadre.margenPct.coerceIn(0, 45)
        // margen is capped at 45, so margenK stays at 0.1 or more and never reaches zero or goes
        // negative.
        val margenK = 1f - 2f * margen / 100f

        // k is the frame width in output pixels, and base2 = base0 * k is output pixels per source
        // pixel. The first term keeps that at most 1, so the photo is never enlarged. The second
        // keeps the frame's longest side within the base's longest side.
        var k = min(1f / base0, max(nWBase, nHBase) / max(1f, altoMarco))
        val ladoSalida = encuadre.ladoSalida
        // La salida no pasa del lado máximo del destino ni del lado pedido.
        val tope = min(ladoMaximo, ladoSalida ?: Int.MAX_VALUE).toFloat()
        // k / margenK is the output width. For example, margen 10 gives margenK 0.8, so k 1000
        // would give a 1250 output. With a tope of 1080, k drops to 864.
        if (k / margenK > tope) k *= tope / (k / margenK)
        // Con texto encima, la salida se sube hasta un mínimo (dentro del tope).
        val minimo = min(1024f, tope)
        // With visible text, the output width is raised to at least 1024 pixels, but never beyond
        // tope.
        if (encuadre.textos.any { it.texto.isNotBlank() } && k / margenK < minimo) {
            k *= minimo / (k / margenK)
        }

        val marcoAncho = k; val marcoAlto = altoMarco * k
        val salidaAncho = (marcoAncho / margenK).roundToInt().coerceAtLeast(1)
        val salidaAlto = (marcoAlto / margenK).roundToInt().coerceAtLeast(1)
        val base2 = base0 * k
        // La fuente se baja a la mitad mientras se fuera a dibujar a menos de la
        // mitad de su tamaño.
        var img = base
        var via = 1f
        // Each halving of img doubles via, so base2 * via is the scale at which the smaller img is
        // drawn. The destination rect below stays in base coordinates, so the geometry does not
        // change.
        while (base2 * via < 0.5f && img.width > 1 && img.height > 1) {
            img = escalar(img, (img.width / 2).coerceAtLeast(1), (img.height / 2).coerceAtLeast(1))
            via *= 2f
        }
        val salida = Surface.makeRasterN32Premul(salidaAncho, salidaAlto)
        val canvas = salida.canvas
        // 0 is fully transparent. White is used only when there is a margin to fill.
        val fondo = fondoArgb ?: if (margen > 0) 0xFFFFFFFF.toInt() else 0
        canvas.clear(fondo)

        // Foto rotada/volteada alrededor de su centro, dentro del marco.
        canvas.save()
        // This centers the frame in the output, leaving the margin evenly on each side.
        canvas.translate((salidaAncho - marcoAncho) / 2, (salidaAlto - marcoAlto) / 2)
        canvas.clipRect(Rect.makeWH(marcoAncho, marcoAlto))
        val (cxN, cyN) = encuadre.centro(1f, altoMarco)
        // The center comes in frame units, where the frame is 1 wide. Multiplying by k turns it
        // into pixels.
        canvas.translate(cxN * k, cyN * k)
        canvas.rotate(encuadre.angulo)
        canvas.scale(if (encuadre.volteado) -base2 else base2, base2)
        // El filtro de color va en la pintura de la foto, así no tiñe el fondo.
        val pintura = Paint()
        encuadre.matrizColor?.let { matrizSkia(it) }?.let { matriz ->
            pintura.colorFilter = ColorFilter.makeMatrix(ColorMatrix(matriz))
        }
        dibujar(canvas, img, Rect.makeXYWH(-base.width / 2f, -base.height / 2f, base.width.toFloat(), base.height.toFloat()), pintura)
        canvas.restore()
        // El texto sobre la foto, ya ubicado y escalado por el encuadre.
        if (encuadre.textos.any { it.texto.isNotBlank() }) {
            canvas.save()
            canvas.translate((salidaAncho - marcoAncho) / 2, (salidaAlto - marcoAlto) / 2)
            TextoLienzo.dibujarTodas(canvas, encuadre.textos, marcoAncho, marcoAlto)
            canvas.restore()
        }

        return salida.makeImageSnapshot()
    }

    /**
     * Copia de una matriz de color 4x5 con la columna de desplazamiento pasada
     * de 0..255 a 0..1, como la espera Skia.
     */
    fun matrizSkia(matriz: FloatArray): FloatArray {
        val m = matriz.copyOf()
        // In a row-major 4x5 matrix, indices 4, 9, 14 and 19 are the offset column of each row.
        for (i in listOf(4, 9, 14, 19)) {
            m[i] /= 255f
        }
        return m
    }

    /** Gira la imagen en múltiplos de 90° y la reduce para que su lado mayor no pase de `lado`. */
    private fun componer(original: Image, fondoArgb: Int?, giro: Int, lado: Int): Image {
        // This also works for negative turns: -90 gives 3. A giro that is not a multiple of 90 is
        // truncated, so 135 gives 1.
        val vueltas = ((giro / 90) % 4 + 4) % 4
        val anchoOrigen = if (vueltas % 2 == 0) original.width else original.height
        val altoOrigen = if (vueltas % 2 == 0) original.height else original.width

        // No se agranda: si la fuente es más chica que el destino, se usa tal cual.
        val escala = min(1f, lado.toFloat() / max(anchoOrigen, altoOrigen))
        val ancho = (anchoOrigen * escala).roundToInt().coerceAtLeast(1)
        val alto = (altoOrigen * escala).roundToInt().coerceAtLeast(1)

        // Reducción en etapas: bajando a la mitad hasta quedar a menos de 2x del
        // destino, lo que el destino descarta se promedia en vez de muestrearse.
        var fuente = original
        // Example: a 4000 source with a 1000 target is halved once to 2000, and the final draw
        // goes from 2000 to 1000.
        while (max(fuente.width, fuente.height) > 2 * max(ancho, alto)) {
            fuente = escalar(fuente, (fuente.width / 2).coerceAtLeast(1), (fuente.height / 2).coerceAtLeast(1))
        }

        val salida = Surface.makeRasterN32Premul(ancho, alto)
        val canvas = salida.canvas
        canvas.clear(fondoArgb ?: 0)
        canvas.save()
        canvas.translate(ancho / 2f, alto / 2f)
        canvas.rotate((vueltas * 90).toFloat())
        // For 90° and 270° the rect is drawn with its sides swapped, so after rotation it fills
        // ancho × alto.
        val (dw, dh) = if (vueltas % 2 == 0) ancho to alto else alto to ancho
        dibujar(canvas, fuente, Rect.makeXYWH(-dw / 2f, -dh / 2f, dw.toFloat(), dh.toFloat()))
        canvas.restore()
        return salida.makeImageSnapshot()
    }

    private fun escalar(imagen: Image, ancho: Int, alto: Int): Image {
        val salida = Surface.makeRasterN32Premul(ancho, alto)
        dibujar(salida.canvas, imagen, Rect.makeWH(ancho.toFloat(), alto.toFloat()))
        return salida.makeImageSnapshot()
    }

    private fun dibujar(canvas: Canvas, imagen: Image, destino: Rect, pintura: Paint = Paint()) {
        canvas.drawImageRect(
            imagen,
            Rect.makeWH(imagen.width.toFloat(), imagen.height.toFloat()),
            destino,
            samplingDeCalidad(),
            pintura,
            /* strict = */ true,
        )
    }

    /** Con mipmaps: las reducciones grandes se promedian, no se muestrean. */
    private fun samplingDeCalidad(): SamplingMode =
        FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR)

    /** Lineal, sin mipmaps: el recorte copia la zona a su mismo tamaño. */
    private fun samplingDeRecorte(): SamplingMode = FilterMipmap(FilterMode.LINEAR, MipmapMode.NONE)

    /** Codifica la imagen a WebP bajando calidad hasta entrar en el máximo. */
    private fun webp(imagen: Image, destino: DestinoImagen): ByteArray {
        var calidad = destino.calidad
        while (true) {
            val datos = imagen
                .encodeToData(EncodedImageFormat.WEBP, calidad)
                ?.bytes
                ?: error("No se pudo convertir la imagen a WebP")
            // The quality drops by 8 per attempt. The last attempt is at the first value of 40 or
            // less: starting at 80, that is 80, 72, 64, 56, 48, 40. If it still doesn't fit, check
            // throws.
            if (datos.size <= destino.maxBytes || calidad <= 40) {
                check(datos.size <= destino.maxBytes) { "La imagen sigue siendo demasiado pesada para subirla" }
                return datos
            }
            calidad -= 8
        }
    }
}

/**
 * Construye una matriz de color 4x5 a partir de la matriz base del filtro,
 * ajustada con saturación, contraste y brillo expresados en porcentaje.
 */
fun construirMatrizColor(
    filtro: FiltroImagen,
    brillo: Float,
    contraste: Float,
    saturacion: Float,
): FloatArray {
    var m = filtro.matrizBase()
    // Cada matriz concatenada se aplica después de la anterior:
    // filtro -> saturación -> contraste -> brillo.
    if (saturacion != 0f) m = concatenar(m, matrizSaturacion(1f + saturacion / 100f))
    if (contraste != 0f) {
        // Contrast is damped: ±100% gives a scale of 1.6 or 0.4.
        val escala = 1f + (contraste / 100f) * 0.6f
        m = concatenar(m, matrizContraste(escala))
    }
    if (brillo != 0f) {
        // Brillo: traslación uniforme en RGB (hasta ±120 a ±100%).
        val t = (brillo / 100f) * 120f
        val traslacion = FloatArray(20).apply {
            this[0] = 1f; this[6] = 1f; this[12] = 1f; this[18] = 1f
            this[4] = t; this[9] = t; this[14] = t
        }
        m = concatenar(m, traslacion)
    }
    return m
}

internal fun identidad() = FloatArray(20).apply { this[0] = 1f; this[6] = 1f; this[12] = 1f; this[18] = 1f }

internal fun matrizSaturacion(s: Float): FloatArray {
    // Saturation −100% gives s = 0, which turns every channel into this weighted gray. s = 1 is
    // the identity.
    val r = 0.213f; val g = 0.715f; val b = 0.072f
    return floatArrayOf(
        r + s * (1 - r), g - s * g, b - s * b, 0f, 0f,
        r - s * r, g + s * (1 - g), b - s * b, 0f, 0f,
        r - s * r, g - s * g, b + s * (1 - b), 0f, 0f,
        0f, 0f, 0f, 1f, 0f,
    )
}

internal fun matrizContraste(c: Float): FloatArray {
    // This offset keeps mid-gray fixed: 128·c + 128·(1 − c) = 128.
    val t = 128f * (1f - c)
    return floatArrayOf(
        c, 0f, 0f, 0f, t,
        0f, c, 0f, 0f, t,
        0f, 0f, c, 0f, t,
        0f, 0f, 0f, 1f, 0f,
    )
}

/**
 * The fifth row is implicitly (0, 0, 0, 0, 1), so izquierda's offset column passes through
 * derecha's color terms before derecha's own offset is added. The result applies izquierda first.
 */
internal fun concatenar(izquierda: FloatArray, derecha: FloatArray): FloatArray {
    val out = FloatArray(20)
    for (i in 0 until 4) {
        for (j in 0 until 5) {
            var v = 0f
            for (k in 0 until 4) v += derecha[i * 5 + k] * izquierda[k * 5 + j]
            if (j == 4) v += derecha[i * 5 + 4]
            out[i * 5 + j] = v
        }
    }
    return out
}
