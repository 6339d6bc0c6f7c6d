package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import kotlin.math.roundToInt
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import org.jetbrains.skia.Image

/** Fondo a cuadros, recortado a sus límites. */
@Composable
private fun Damero(modifier: Modifier) {
    // The last row and column of cells can run past the edges, so the canvas is clipped to its
    // bounds.
    Canvas(modifier.clipToBounds()) {
        val tam = 10.dp.toPx()
        val claro = Color(0x14000000)
        val oscuro = Color(0x05000000)
        var fila = 0
        var y = 0f
        // The cells are 10 dp squares. The shade alternates by the parity of row plus column.
        while (y < size.height) {
            var col = 0
            var x = 0f
            while (x < size.width) {
                drawRect(
                    color = if ((fila + col) % 2 == 0) claro else oscuro,
                    topLeft = androidx.compose.ui.geometry.Offset(x, y),
                    size = androidx.compose.ui.geometry.Size(tam, tam),
                )
                col++
                x += tam
            }
            fila++
            y += tam
        }
    }
}

private fun leerEstado(estado: MutableState<EstadoEdicion>): EstadoEdicion = estado.value

private fun fijarEstado(estado: MutableState<EstadoEdicion>, edicion: EstadoEdicion) {
    estado.value = edicion
}

private fun leerUltimoContinuo(
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
): TimeSource.Monotonic.ValueTimeMark? = ultimoContinuo.value

private fun fijarUltimoContinuo(
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    marca: TimeSource.Monotonic.ValueTimeMark?,
) {
    ultimoContinuo.value = marca
}

private fun leerHerramienta(herramienta: MutableState<HerramientaEditor?>): HerramientaEditor? = herramienta.value

private fun fijarHerramienta(herramienta: MutableState<HerramientaEditor?>, editor: HerramientaEditor?) {
    herramienta.value = editor
}

private fun leerViendoOriginal(viendoOriginal: MutableState<Boolean>): Boolean = viendoOriginal.value

private fun fijarViendoOriginal(viendoOriginal: MutableState<Boolean>, valor: Boolean) {
    viendoOriginal.value = valor
}

private fun leerCuentagotas(cuentagotas: MutableState<Boolean>): Boolean = cuentagotas.value

private fun fijarCuentagotas(cuentagotas: MutableState<Boolean>, valor: Boolean) {
    cuentagotas.value = valor
}

private fun textoSel(textoSel: MutableState<Long?>): Long? = textoSel.value

private fun fijarTextoSel(textoSel: MutableState<Long?>, id: Long?) {
    textoSel.value = id
}

private fun leerDialogoTexto(dialogoTexto: MutableState<DialogoTexto?>): DialogoTexto? = dialogoTexto.value

private fun fijarDialogoTexto(dialogoTexto: MutableState<DialogoTexto?>, texto: DialogoTexto?) {
    dialogoTexto.value = texto
}

private fun leerRecorteEnEdicion(recorteEnEdicion: MutableState<RecorteFoto?>): RecorteFoto? = recorteEnEdicion.value

private fun fijarRecorteEnEdicion(recorteEnEdicion: MutableState<RecorteFoto?>, foto: RecorteFoto?) {
    recorteEnEdicion.value = foto
}

private fun leerProporcionFoto(proporcionFoto: MutableState<Float?>): Float? = proporcionFoto.value

private fun fijarProporcionFoto(proporcionFoto: MutableState<Float?>, proporcion: Float?) {
    proporcionFoto.value = proporcion
}

/**
 * Guarda el estado actual en el historial (máximo 30) y aplica el nuevo. Los cambios continuos
 * hechos con menos de 700 ms de separación se agrupan en una sola entrada del historial.
 */
private fun cambiar(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: EstadoEdicion,
    continuo: Boolean = false,
) {
    // An unchanged state adds no history entry and leaves the continuous-change mark as it was.
    if (nuevo == leerEstado(estado)) return
    // A continuous change merges into the previous entry only if the last continuous change was
    // less than 700 ms ago. The mark is refreshed on every continuous change, so a steady drag
    // stays a single entry as long as each gap is under 700 ms.
    val agrupar = continuo && (leerUltimoContinuo(ultimoContinuo)
        ?.let { it.elapsedNow() < 700.toDuration(DurationUnit.MILLISECONDS) } == true)
    if (!agrupar) {
        historial.add(leerEstado(estado))
        // Keeps at most 30 entries by dropping the oldest first.
        if (historial.size > 30) historial.removeAt(0)
    }
    // A discrete change clears the mark, so the next continuous change starts a new entry.
    fijarUltimoContinuo(ultimoContinuo, if (continuo) TimeSource.Monotonic.markNow() else null)
    fijarEstado(estado, nuevo)
}

private fun cambiarEncuadre(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    nuevo: Encuadre,
    continuo: Boolean = false,
) {
    cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(encuadre = nuevo), continuo)
}

private fun deshacer(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // An empty history leaves the state untouched.
    historial.removeLastOrNull()?.let { fijarEstado(estado, it) }
    // Clearing the mark stops a continuous change right after an undo from merging into an entry
    // that no longer exists.
    fijarUltimoContinuo(ultimoContinuo, null)
}

private fun restablecer(
    historial: SnapshotStateList<EstadoEdicion>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // The reset goes through cambiar, so it can be undone and does nothing when the state is
    // already the default.
    cambiar(historial, estado, ultimoContinuo, EstadoEdicion())
}

private fun rotar(
    e: Encuadre,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    // Any crop being edited is dropped, because its coordinates belong to the orientation before
    // the turn.
    fijarRecorteEnEdicion(recorteEnEdicion, null)
    // A flipped image turns its crop 270 instead of 90 so that the result matches the on-screen
    // turn.
    val recorteFoto = e.recorteFoto?.let { if (e.volteado) it.rotada270() else it.rotada90() }
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            giro = (leerEstado(estado).giro + if (e.volteado) 270 else 90) % 360,
            encuadre = e.sinEncuadre().copy(recorteFoto = recorteFoto),
        ),
    )
}

private fun aplicarRecorteFoto(
    vistaSkia: Image?,
    e: Encuadre,
    proporcion: Float,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    proporcionFoto: MutableState<Float?>,
) {
    val r = leerRecorteEnEdicion(recorteEnEdicion) ?: return
    val vs = vistaSkia ?: return
    // The full crop is stored as null.
    val recorte = if (r == RecorteFoto.COMPLETA) null else r
    // This is the crop size in pixels, never below 1. For example, a 1000 px width with r.ancho
    // 0.5 gives 500.
    val ancho = (vs.width * r.ancho).roundToInt().coerceAtLeast(1)
    val alto = (vs.height * r.alto).roundToInt().coerceAtLeast(1)
    // An existing fondo is kept. Only an unset one becomes white.
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            fondo = leerEstado(estado).fondo ?: Color.White.toArgb(),
            encuadre = e.copy(recorteFoto = recorte).conMargen(ancho, alto, proporcion),
        )
    )
    // The pending crop and proportion are cleared only after the change is applied. The early
    // returns above leave them set.
    fijarRecorteEnEdicion(recorteEnEdicion, null)
    fijarProporcionFoto(proporcionFoto, null)
}

private fun voltear(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    cambiar(historial, estado, ultimoContinuo, leerEstado(estado).copy(encuadre = e.volteadoHorizontal()))
}

private fun zoomA(
    vista: ImageBitmap?,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    z: Float,
    continuo: Boolean = true,
) {
    // Without a loaded view there are no dimensions to zoom against, so nothing happens.
    vista ?: return
    cambiarEncuadre(
        estado, historial, ultimoContinuo,
        e.conZoom(z, vista.width, vista.height, proporcion),
        continuo,
    )
}

private fun centrarConMargen(
    vista: ImageBitmap?,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    vista ?: return
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(
            fondo = leerEstado(estado).fondo ?: Color.White.toArgb(),
            encuadre = e.conMargen(vista.width, vista.height, proporcion),
        )
    )
}

private fun cambiarTextos(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    lista: List<CapaTexto>,
    continuo: Boolean,
) {
    cambiar(
        historial, estado, ultimoContinuo,
        leerEstado(estado).copy(encuadre = leerEstado(estado).encuadre.copy(capas = lista)),
        continuo,
    )
}
