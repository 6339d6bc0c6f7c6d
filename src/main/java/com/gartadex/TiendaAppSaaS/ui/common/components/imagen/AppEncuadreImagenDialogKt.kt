/*
 * Edits a photo frame: it recomputes a crop rectangle while it is dragged, rewrites the frame's
 * list of text layers for add, edit, delete, duplicate and restack actions, and paints the framed
 * image with its guides. Each text operation reads the current EstadoEdicion through leerEstado,
 * builds a whole new list and hands it to cambiarTextos together with historial and
 * ultimoContinuo, then updates the selected id through setTextoSeleccionado. Many small helpers
 * only read or write one Compose State value, so callers pass state holders rather than plain
 * values. The text list order is the stacking order, with the last layer in front.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.time.TimeSource

// This file holds part of the image-crop dialog's top-level code. This piece computes
// a new crop rectangle when the user drags either the whole area or one of its corners,
// keeping it inside the given limits and, when a ratio is set, at that aspect ratio.
internal fun arrastrar(
    rect: Rect,
    modo: ModoArrastre,
    delta: Offset,
    ratio: Float?,
    minLado: Float,
    limites: Size,
): Rect {
    // The delta is clamped so the moved rectangle stays inside 0..limites; e.g. left 10, right 60,
    // width limit 100 allows dx only in -10..40, so a drag of 50 moves just 40.
    if (modo == ModoArrastre.MOVER) {
        val dx = delta.x.coerceIn(-rect.left, limites.width - rect.right)
        val dy = delta.y.coerceIn(-rect.top, limites.height - rect.bottom)
        return rect.translate(dx, dy)
    }

    // For ESQUINA_NE and ESQUINA_SE the right edge follows the pointer and the left edge stays
    // put; sy does the same vertically for ESQUINA_SO and ESQUINA_SE, where the top edge is the
    // one kept.
    val sx = if (modo == ModoArrastre.ESQUINA_NE || modo == ModoArrastre.ESQUINA_SE) 1f else -1f
    val sy = if (modo == ModoArrastre.ESQUINA_SO || modo == ModoArrastre.ESQUINA_SE) 1f else -1f

    // Esquina fija y tamaño máximo disponible según la dirección de arrastre.
    val anclaX = if (sx > 0f) rect.left else rect.right
    val anclaY = if (sy > 0f) rect.top else rect.bottom
    // Room available from the fixed edge to the far limit: to the limit when growing right or
    // down, to zero when growing left or up.
    val maxW = if (sx > 0f) limites.width - anclaX else anclaX
    val maxH = if (sy > 0f) limites.height - anclaY else anclaY

    // The sign turns pointer motion into growth: with sx = -1 a rightward drag moves the left edge
    // inward, so the width shrinks.
    var w = rect.width + sx * delta.x
    var h = rect.height + sy * delta.y

    if (ratio != null) {
        // Arrastre con aspecto fijo: manda el eje en el que el usuario más se ha movido
        // y el otro se ajusta para mantener la proporción.
        if (abs(delta.x) >= abs(delta.y)) h = w / ratio else w = h * ratio
        // The width is limited by horizontal room and by vertical room turned into width; e.g.
        // maxW 200, maxH 80 and ratio 2 give wMax 160.
        val wMax = min(maxW, maxH * ratio)
        // Taking the larger of minLado and minLado*ratio keeps both sides at least minLado. The
        // cap at wMax keeps the range valid, because coerceIn throws when its minimum exceeds its
        // maximum.
        val wMin = min(max(minLado, minLado * ratio), wMax)
        w = w.coerceIn(wMin, wMax)
        h = w / ratio
    } else {
        // min(minLado, maxW) keeps the range valid when less room than minLado is left, letting
        // that side fall below the minimum instead of throwing.
        w = w.coerceIn(min(minLado, maxW), maxW)
        h = h.coerceIn(min(minLado, maxH), maxH)
    }

    // The rectangle is rebuilt from the fixed edges, so the corner opposite the dragged one never
    // moves.
    val left = if (sx > 0f) anclaX else anclaX - w
    val top = if (sy > 0f) anclaY else anclaY - h
    return Rect(left, top, left + w, top + h)
}

/** Modifica una capa de texto del encuadre; continuo como [cambiarTextos]. */
internal fun modificarTexto(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    id: Long,
    continuo: Boolean = false,
    cambio: (CapaTexto) -> CapaTexto,
) {
    // Layers with other ids pass through unchanged; if no layer has this id, an equal list still
    // goes to cambiarTextos.
    cambiarTextos(
        estado,
        historial,
        ultimoContinuo,
        leerEstado(estado).encuadre.textos.map { if (it.id == id) cambio(it) else it },
        continuo,
    )
}

/** Identificador nuevo para una capa de texto, único en el encuadre actual. */
private fun siguienteIdTexto(estado: MutableState<EstadoEdicion>): Long =
    (leerEstado(estado).encuadre.textos.maxOfOrNull { it.id } ?: 0L) + 1

/**
 * Aplica el borrador del diálogo: añade una capa nueva, actualiza la existente o, si el
 * texto queda en blanco al editar, la elimina.
 */
internal fun confirmarTexto(
    dialogoTexto: MutableState<DialogoTexto?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    textoSel: MutableState<Long?>,
) {
    // With no dialog open nothing happens. trimEnd drops only trailing whitespace, so leading
    // spaces in the draft are kept.
    val d = leerDialogoTexto(dialogoTexto) ?: return
    val texto = d.borrador.trimEnd()
    val lista = leerEstado(estado).encuadre.textos
    // A blank draft for a new layer adds nothing, but execution still reaches the line that closes
    // the dialog.
    if (d.id != null || texto.isNotBlank()) {
        if (d.id == null) {
            // La capa nueva toma el estilo de la última y se escalona en vertical.
            val modelo = lista.lastOrNull() ?: CapaTexto(0L, "")
            // Parsed as (size % 4) * 0.1, so the offset cycles 0, 0.1, 0.2, 0.3; with five layers
            // it is back to 0.1, which places the new layer at centroY 0.6.
            val desfase = lista.size % 4 * 0.1f
            // Only centroY and escala come from the model's transform; every other TransformCapa
            // field takes its default value.
            val nuevo = modelo.copy(
                siguienteIdTexto(estado),
                texto,
                TransformCapa(centroY = 0.5f + desfase, escala = modelo.transform.escala),
            )
            cambiarTextos(estado, historial, ultimoContinuo, lista + nuevo)
            setTextoSeleccionado(textoSel, nuevo.id)
        } else if (texto.isBlank()) {
            cambiarTextos(estado, historial, ultimoContinuo, lista.filterNot { it.id == d.id })
            setTextoSeleccionado(textoSel, null)
        } else {
            // An existing layer with non-blank text is edited as a non-continuous change and stays
            // selected.
            modificarTexto(estado, historial, ultimoContinuo, d.id) { confirmarTextoCopia(texto)(it) }
            setTextoSeleccionado(textoSel, d.id)
        }
    }
    // Every path past the null check closes the dialog, whatever was applied.
    fijarDialogoTexto(dialogoTexto, null)
}

/** Elimina la capa de texto seleccionada. */
internal fun eliminarTexto(
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // With nothing selected there is nothing to remove.
    val id = textoSeleccionado(textoSel) ?: return
    cambiarTextos(estado, historial, ultimoContinuo, leerEstado(estado).encuadre.textos.filterNot { it.id == id })
    setTextoSeleccionado(textoSel, null)
}

/** Duplica la capa de texto seleccionada, desplazada un poco respecto al original. */
internal fun duplicarTexto(
    estado: MutableState<EstadoEdicion>,
    textoSel: MutableState<Long?>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // Returns without change if the selection is null or no longer matches a layer.
    val original = leerEstado(estado).encuadre.textos.find { it.id == textoSeleccionado(textoSel) } ?: return
    // The copy is shifted by 0.04 on both axes and passed through TextoLienzo.acotar; appended
    // last, it lands at the front of the stack and becomes the selection.
    val copia = original.copy(
        id = siguienteIdTexto(estado),
        transform = TextoLienzo.acotar(
            original.transform.copy(
                centroX = original.transform.centroX + 0.04f,
                centroY = original.transform.centroY + 0.04f,
            ),
        ),
    )
    cambiarTextos(estado, historial, ultimoContinuo, leerEstado(estado).encuadre.textos + copia)
    setTextoSeleccionado(textoSel, copia.id)
}

/** Lleva la capa de texto seleccionada al frente o al fondo del orden de apilado. */
internal fun moverTexto(
    estado: MutableState<EstadoEdicion>,
    textoSel: MutableState<Long?>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    alFrente: Boolean,
) {
    // The selection is left as it is; only the list order changes, with alFrente putting the layer
    // last.
    val seleccionado = leerEstado(estado).encuadre.textos.find { it.id == textoSeleccionado(textoSel) } ?: return
    val resto = leerEstado(estado).encuadre.textos.filterNot { it.id == seleccionado.id }
    cambiarTextos(estado, historial, ultimoContinuo, if (alFrente) resto + seleccionado else listOf(seleccionado) + resto)
}

/**
 * Reading the State at call time gives the latest frame instead of one captured when a lambda was
 * built.
 */
internal fun leerMarcoActual(actual: State<Encuadre>): Encuadre =
    actual.value

/**
 * Returns whichever callback the State holds now, so a replaced callback is used on the next call.
 */
internal fun leerMarcoAlCambiar(alCambiar: State<(Encuadre, Boolean) -> Unit>): (Encuadre, Boolean) -> Unit =
    alCambiar.value

internal fun leerMarcoAlTomarColor(alTomarColor: State<(Int) -> Unit>): (Int) -> Unit =
    alTomarColor.value

private fun leerMarcoPuntero(puntero: MutableState<Offset?>): Offset? =
    puntero.value

internal fun escribirMarcoPuntero(
    puntero: MutableState<Offset?>,
    valor: Offset?,
) {
    puntero.value = valor
}

private fun leerMarcoTamano(tamano: MutableState<IntSize>): IntSize =
    tamano.value

private fun escribirMarcoTamano(
    tamano: MutableState<IntSize>,
    valor: IntSize,
) {
    tamano.value = valor
}

private fun leerSelectorColores(selector: MutableState<Boolean>): Boolean =
    selector.value

private fun escribirSelectorColores(
    selector: MutableState<Boolean>,
    valor: Boolean,
) {
    selector.value = valor
}

private fun leerRellenoAbierto(rellenoAbierto: MutableState<Boolean>): Boolean =
    rellenoAbierto.value

private fun escribirRellenoAbierto(
    rellenoAbierto: MutableState<Boolean>,
    valor: Boolean,
) {
    rellenoAbierto.value = valor
}

/**
 * Canal [i] de [canales]; con matriz de color [m] (filas de 5 valores), el resultado de
 * aplicar la fila [i], acotado a 0..255.
 */
internal fun colorEnPuntoCanal(
    m: FloatArray?,
    canales: FloatArray,
    i: Int,
): Int =
    if (m == null) {
        // Without a matrix the channel is only rounded, not clamped. With one, row i holds four
        // channel weights and a constant added last; e.g. row [0, 0.5, 0, 0, 20] applied to a
        // second channel of 200 yields 120, then clamped to 0..255.
        canales[i].roundToInt()
    } else {
        (m[i * 5] * canales[0] + m[i * 5 + 1] * canales[1] + m[i * 5 + 2] * canales[2] +
            m[i * 5 + 3] * canales[3] + m[i * 5 + 4]).roundToInt().coerceIn(0, 255)
    }

private fun leerRecorteActual(actual: State<RecorteFoto>): RecorteFoto =
    actual.value

private fun leerRecorteAlCambiar(alCambiar: State<(RecorteFoto) -> Unit>): (RecorteFoto) -> Unit =
    alCambiar.value

private fun leerRecorteModo(modo: MutableState<ModoArrastre>): ModoArrastre =
    modo.value

private fun escribirRecorteModo(
    modo: MutableState<ModoArrastre>,
    arrastre: ModoArrastre,
) {
    modo.value = arrastre
}

internal fun leerCapaTextosActuales(actuales: State<List<CapaTexto>>): List<CapaTexto> =
    actuales.value

internal fun leerCapaTextosSeleccion(seleccion: State<Long?>): Long? =
    seleccion.value

internal fun leerCapaTextosAlSeleccionar(alSeleccionar: State<(Long?) -> Unit>): (Long?) -> Unit =
    alSeleccionar.value

internal fun leerCapaTextosAlTransformar(
    alTransformar: State<(Long, TransformCapa) -> Unit>,
): (Long, TransformCapa) -> Unit =
    alTransformar.value

internal fun leerCapaTextosAlAbrir(alAbrir: State<(Long) -> Unit>): (Long) -> Unit =
    alAbrir.value

private fun leerSelectorColorTexto(selector: MutableState<Boolean>): Boolean =
    selector.value

private fun escribirSelectorColorTexto(
    selector: MutableState<Boolean>,
    valor: Boolean,
) {
    selector.value = valor
}

/** Acción de la barra para la herramienta [h], o null si no está entre las disponibles. */
internal fun barraHerramientasPanel(
    disponibles: Set<HerramientaEditor>,
    actual: HerramientaEditor?,
    onHerramienta: (HerramientaEditor) -> Unit,
    icono: ImageVector,
    h: HerramientaEditor,
): AccionHerramienta? =
    if (h in disponibles) {
        // The action is shown selected only when h is the current tool, and clicking it reports h.
        AccionHerramienta(icono, h.etiqueta, actual == h) { onHerramienta(h) }
    } else {
        null
    }

private fun viendoOriginalCambiado(
    viendoOriginal: MutableState<Boolean>,
    viendo: Boolean,
) {
    // Forwards the new flag unchanged to fijarViendoOriginal.
    fijarViendoOriginal(viendoOriginal, viendo)
}

private fun recorteEnEdicionCambiado(
    recorteEnEdicion: MutableState<RecorteFoto?>,
    foto: RecorteFoto,
) {
    // Stores the edited photo crop through fijarRecorteEnEdicion.
    fijarRecorteEnEdicion(recorteEnEdicion, foto)
}

// Draws the framed photo, then either the darkened area outside the circle or the
// rectangular border with its thirds grid.
internal fun DrawScope.dibujarMarcoEdicion(
    factorFoto: Float,
    circular: Boolean,
    guiaBorde: Color,
    guia: Color,
    encuadre: Encuadre,
    img: ImageBitmap,
    filtro: ColorFilter?,
) {
    // The photo frame is the canvas scaled by factorFoto and centered; e.g. a 400x400 canvas at
    // 0.8 gives a 320x320 frame starting at 40, 40.
    val marco = Size(size.width * factorFoto, size.height * factorFoto)
    val izq = (size.width - marco.width) / 2f
    val arriba = (size.height - marco.height) / 2f

    // Clipping keeps the rotated and scaled image from spilling outside the frame.
    clipRect(left = izq, top = arriba, right = izq + marco.width, bottom = arriba + marco.height) {
        val escala = encuadre.escala(img.width, img.height, marco.width, marco.height)
        val (cx, cy) = encuadre.centro(marco.width, marco.height)
        // The image is drawn centered on the origin, so translating to the frame centre, then
        // rotating and scaling about the origin, turns it about its own centre. A negative x scale
        // mirrors it when volteado is set.
        withTransform({
            translate(left = izq + cx, top = arriba + cy)
            rotate(degrees = encuadre.angulo, pivot = Offset.Zero)
            scale(scaleX = if (encuadre.volteado) -escala else escala, scaleY = escala, pivot = Offset.Zero)
        }) {
            drawImage(
                image = img,
                dstOffset = IntOffset(-img.width / 2, -img.height / 2),
                dstSize = IntSize(img.width, img.height),
                colorFilter = filtro,
                filterQuality = FilterQuality.High,
            )
        }
    }

    // The circle radius uses half the width, and drawCircle centres on the canvas by default.
    val lado = size.width

    if (circular) {
        val oscuro = Color.Black.copy(alpha = 0.5f)
        val ruta = Path().apply { addOval(Rect(Offset.Zero, size)) }
        // ClipOp.Difference limits the dark fill to the area outside the oval.
        clipPath(ruta, ClipOp.Difference) {
            drawRect(color = oscuro)
        }
        // A wide guiaBorde stroke under a thin guia stroke gives an outlined line that stays
        // visible over light or dark photos.
        drawCircle(color = guiaBorde, radius = lado / 2f, style = Stroke(width = 3f))
        drawCircle(color = guia, radius = lado / 2f, style = Stroke(width = 1.5f))
    } else {
        val grosor = 2.5f
        // The 1.25 inset is half the 2.5 stroke width; strokes are centered on the path, so this
        // keeps the whole border inside the canvas.
        drawRect(color = guiaBorde, topLeft = Offset(1.25f, 1.25f), size = Size(size.width - 2.5f, size.height - 2.5f), style = Stroke(grosor))
        drawRect(color = guia, topLeft = Offset(1.25f, 1.25f), size = Size(size.width - 2.5f, size.height - 2.5f), style = Stroke(1f))
        // Rejilla de tercios.
        for (i in 1 until 3) {
            val x = size.width * i / 3f
            val y = size.height * i / 3f
            drawLine(guiaBorde, Offset(x, 0f), Offset(x, size.height), strokeWidth = grosor)
            drawLine(guiaBorde, Offset(0f, y), Offset(size.width, y), strokeWidth = grosor)
            drawLine(guia, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            drawLine(guia, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        }
    }
}
