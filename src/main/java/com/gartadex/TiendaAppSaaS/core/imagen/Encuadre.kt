/*
 * Holds an immutable description of how a photo sits in a frame: zoom, offset, rotation,
 * mirroring, colour filter, adjustments, text layers and crop. Geometry runs in a normalised frame
 * with width 1 and height 1/proporcion, and offsets are fractions of that frame's width and
 * height. Zoom 1 means the rotated photo exactly covers the frame, because scale is the cover
 * scale times zoom. Editing methods return copies passed through acotado, which clamps angle
 * first, then zoom, then offsets.
 */
package com.gartadex.TiendaAppSaaS.core.imagen

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Cómo está encuadrada una foto dentro del marco.
 */
data class Encuadre(
    val zoom: Float = 1f,
    val desplX: Float = 0f,
    val desplY: Float = 0f,
    val angulo: Float = 0f,
    val volteado: Boolean = false,
    val filtro: FiltroImagen = FiltroImagen.ORIGINAL,
    val brillo: Float = 0f,
    val contraste: Float = 0f,
    val saturacion: Float = 0f,
    val margenPct: Int = 0,
    val ladoSalida: Int? = null,
    val textos: List<CapaTexto> = emptyList(),
    val recorteFoto: RecorteFoto? = null,
) {
    /**
     * The 0.999 threshold absorbs float error, so a zoom that is nearly 1 still counts as covering
     * the frame.
     */
    val alejado: Boolean get() = zoom < 0.999f
    val centrado: Boolean get() = zoom == 1f && desplX == 0f && desplY == 0f
    val hayAjustes: Boolean
        get() = brillo != 0f || contraste != 0f || saturacion != 0f
    /**
     * Returns null when neither a filter nor any adjustment applies, so callers can skip colour
     * processing.
     */
    val matrizColor: FloatArray?
        get() = if (filtro == FiltroImagen.ORIGINAL && !hayAjustes) null
                else construirMatrizColor(filtro, brillo, contraste, saturacion)

    /**
     * Absolute values make box sizes equal for +a and -a degrees.
     */
    private fun cosSen(): Pair<Float, Float> {
        val rad = Math.toRadians(angulo.toDouble())
        return abs(cos(rad)).toFloat() to abs(sin(rad)).toFloat()
    }

    /**
     * Gives the bounding box of the frame rotated by the angle; for a 1x1 frame at 45 degrees each
     * side is about 1.414.
     */
    private fun cajaGirada(anchoMarco: Float, altoMarco: Float): Pair<Float, Float> {
        val (c, s) = cosSen()
        return anchoMarco * c + altoMarco * s to anchoMarco * s + altoMarco * c
    }

    private fun cajaFoto(ancho: Int, alto: Int, escala: Float): Pair<Float, Float> {
        val (c, s) = cosSen()
        return escala * (ancho * c + alto * s) to escala * (ancho * s + alto * c)
    }

    /**
     * Takes the larger ratio so both sides of the rotated box are covered; a 2000x1000 photo in a
     * 1x1 frame at 0 degrees gives max(0.0005, 0.001) = 0.001.
     */
    private fun escalaCubrir(ancho: Int, alto: Int, anchoMarco: Float, altoMarco: Float): Float {
        val (cajaW, cajaH) = cajaGirada(anchoMarco, altoMarco)
        return maxOf(cajaW / ancho, cajaH / alto)
    }

    fun escala(ancho: Int, alto: Int, anchoMarco: Float, altoMarco: Float = anchoMarco): Float =
        escalaCubrir(ancho, alto, anchoMarco, altoMarco) * zoom

    fun centro(anchoMarco: Float, altoMarco: Float = anchoMarco): Pair<Float, Float> =
        (anchoMarco / 2f + desplX * anchoMarco) to (altoMarco / 2f + desplY * altoMarco)

    /**
     * Returns the zoom at which the whole rotated photo fits inside the frame, capped at 1; in the
     * same example fit scale 0.0005 over cover scale 0.001 gives 0.5.
     */
    fun zoomEntera(ancho: Int, alto: Int, proporcion: Float = 1f): Float {
        val altoMarco = 1f / proporcion
        val (fotoW, fotoH) = cajaFoto(ancho, alto, 1f)
        val escalaEntera = minOf(1f / fotoW, altoMarco / fotoH)
        return (escalaEntera / escalaCubrir(ancho, alto, 1f, altoMarco)).coerceAtMost(1f)
    }

    fun zoomMinimo(ancho: Int, alto: Int, proporcion: Float = 1f): Float =
        zoomEntera(ancho, alto, proporcion) * FACTOR_ALEJAR

    /**
     * The angle is clamped first because zoomMinimo depends on it, and offsets are clamped last
     * using the photo box at the final zoom.
     */
    fun acotado(ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre {
        val conAngulo = copy(angulo = angulo.coerceIn(-ANGULO_MAXIMO, ANGULO_MAXIMO))
        val base = conAngulo.copy(zoom = zoom.coerceIn(conAngulo.zoomMinimo(ancho, alto, proporcion), ZOOM_MAXIMO))
        val altoMarco = 1f / proporcion
        val (fotoW, fotoH) = base.cajaFoto(ancho, alto, base.escala(ancho, alto, 1f, altoMarco))
        return base.copy(
            desplX = acotadoEje(fotoW, 1f, desplX),
            desplY = acotadoEje(fotoH, altoMarco, desplY),
        )
    }

    /**
     * True only when the zoom is not reduced and the offsets already equal the strict limits that
     * keep the frame fully covered.
     */
    fun cubreMarco(ancho: Int, alto: Int, proporcion: Float = 1f): Boolean {
        if (zoom < 0.999f) return false
        val estricto = ajustadoAlMarco(ancho, alto, proporcion)
        return abs(estricto.desplX - desplX) < 0.0001f &&
                abs(estricto.desplY - desplY) < 0.0001f
    }

    fun ajustada(ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre =
        copy(zoom = zoomEntera(ancho, alto, proporcion), desplX = 0f, desplY = 0f)
            .acotado(ancho, alto, proporcion)

    fun llenando(ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre =
        copy(zoom = 1f, desplX = 0f, desplY = 0f).acotado(ancho, alto, proporcion)

    private fun ajustadoAlMarco(ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre {
        val base = copy(angulo = angulo.coerceIn(-ANGULO_MAXIMO, ANGULO_MAXIMO))
        val z = zoom.coerceIn(base.zoomMinimo(ancho, alto, proporcion), ZOOM_MAXIMO)
        val conZoom = base.copy(zoom = z)
        val altoMarco = 1f / proporcion
        val e = conZoom.escala(ancho, alto, 1f, altoMarco)
        // When zoomed out the photo is smaller than the frame, so offsets are bounded so it stays
        // fully inside.
        if (z < 1f) {
            val (fotoW, fotoH) = conZoom.cajaFoto(ancho, alto, e)
            return conZoom.copy(
                desplX = ajustadoAlMarcoEje(fotoW, 1f, desplX),
                desplY = ajustadoAlMarcoEje(fotoH, altoMarco, desplY),
            )
        }
        // Limita el desplazamiento en el sistema girado de la foto para que siga cubriendo el marco
        val (cajaW, cajaH) = conZoom.cajaGirada(1f, altoMarco)
        // Half of the photo's extra length beyond the rotated frame box, measured along the
        // photo's own axes, never negative.
        val sobraX = ((ancho * e - cajaW) / 2f).coerceAtLeast(0f)
        val sobraY = ((alto * e - cajaH) / 2f).coerceAtLeast(0f)
        val dx = -desplX
        val dy = -desplY * altoMarco
        val rad = Math.toRadians(base.angulo.toDouble())
        val c = cos(rad).toFloat()
        val s = sin(rad).toFloat()
        // The offset is rotated into the photo's axes, clamped per axis, then rotated back; desplY
        // is scaled by altoMarco so both axes use width units.
        val ix = (dx * c + dy * s).coerceIn(-sobraX, sobraX)
        val iy = (-dx * s + dy * c).coerceIn(-sobraY, sobraY)
        val px = ix * c - iy * s
        val py = ix * s + iy * c
        return conZoom.copy(desplX = -px, desplY = -py / altoMarco)
    }

    /**
     * Zooms around the anchor (enX, enY), keeping that point fixed; from zoom 1 to 2 at anchor 0.5
     * with desplX 0.1, the centre 0.6 moves to 0.7, so desplX becomes 0.2.
     */
    fun conZoom(nuevoZoom: Float, ancho: Int, alto: Int, proporcion: Float = 1f, enX: Float = 0.5f, enY: Float = 0.5f): Encuadre {
        val z = nuevoZoom.coerceIn(zoomMinimo(ancho, alto, proporcion), ZOOM_MAXIMO)
        val k = z / zoom
        val cx = enX - (enX - (0.5f + desplX)) * k
        val cy = enY - (enY - (0.5f + desplY)) * k
        return copy(zoom = z, desplX = cx - 0.5f, desplY = cy - 0.5f).acotado(ancho, alto, proporcion)
    }
    fun movido(dx: Float, dy: Float, ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre =
        copy(desplX = desplX + dx, desplY = desplY + dy).acotado(ancho, alto, proporcion)

    /**
     * Keeps the visible scale while rotating by re-expressing it against the new cover scale, and
     * keeps the zoom on its side of 1.
     */
    fun conAngulo(grados: Float, ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre {
        val altoMarco = 1f / proporcion
        val nuevoAngulo = grados.coerceIn(-ANGULO_MAXIMO, ANGULO_MAXIMO)
        val escalaVisible = escala(ancho, alto, 1f, altoMarco)
        val escalaMinima = copy(zoom = 1f, angulo = nuevoAngulo).escala(ancho, alto, 1f, altoMarco)
        val equivalente = escalaVisible / escalaMinima
        val nuevoZoom = if (alejado) equivalente.coerceAtMost(0.999f)
            else equivalente.coerceAtLeast(1f)
        return copy(zoom = nuevoZoom, angulo = nuevoAngulo).acotado(ancho, alto, proporcion)
    }

    /**
     * Mirroring reverses the horizontal offset and the rotation direction.
     */
    fun volteadoHorizontal(): Encuadre =
        copy(desplX = -desplX, angulo = -angulo, volteado = !volteado)

    fun sinEncuadre(): Encuadre = copy(zoom = 1f, desplX = 0f, desplY = 0f, angulo = 0f)

    fun conMargen(ancho: Int, alto: Int, proporcion: Float = 1f): Encuadre {
        val base = copy(zoom = 1f, desplX = 0f, desplY = 0f)
        val centrado = base.copy(zoom = base.zoomEntera(ancho, alto, proporcion) * FACTOR_MARGEN)
        return centrado.acotado(ancho, alto, proporcion)
    }

    companion object {
        const val ZOOM_MAXIMO = 8f
        const val ANGULO_MAXIMO = 45f
        const val FACTOR_ALEJAR = 0.20f
        const val VISIBLE_MINIMO = 0.25f
        const val FACTOR_MARGEN = 0.84f
        /**
         * The limit lets the photo slide until only VISIBLE_MINIMO of the smaller side overlaps;
         * for foto 1 and marco 1 the limit is (1 - 0.25) / 1 = 0.75.
         */
        private fun acotadoEje(foto: Float, marco: Float, d: Float): Float {
            val limite = ((marco + foto) / 2f - minOf(foto, marco) * VISIBLE_MINIMO) / marco
            return d.coerceIn(-limite, limite)
        }
        /**
         * The margin is half the size difference relative to the frame, keeping the smaller box
         * within the larger one.
         */
        private fun ajustadoAlMarcoEje(tam: Float, marco: Float, d: Float): Float {
            val margen = (abs(marco - tam) / 2f) / marco
            return d.coerceIn(-margen, margen)
        }
    }
}
