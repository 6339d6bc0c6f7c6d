package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.FiltroImagen
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import org.jetbrains.skia.Image

private fun onEncuadreCambiado(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    nuevo: Encuadre,
    continuo: Boolean,
) = cambiarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo)

private fun onColorCambiado(
    cuentagotas: MutableState<Boolean>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    color: Int,
) {
    // El color tomado con el cuentagotas cierra la herramienta.
    setCuentagotas(cuentagotas, false)
    // The dropper is switched off before the colour change is recorded. The new state starts from
    // estadoActual, so only colorFondo changes.
    cambiar(historial, estado, ultimoContinuo, estadoActual(estado).copy(colorFondo = color))
}

private fun onCuentagotas(
    cuentagotas: MutableState<Boolean>,
    activo: Boolean,
) = setCuentagotas(cuentagotas, activo)

private fun onCambioEncuadreGeneral(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    nuevo: Encuadre,
    continuo: Boolean,
) = cambiarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo)

private fun onZoom(
    vista: ImageBitmap,
    e: Encuadre,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Float,
) = zoomA(vista, e, proporcion, estado, historial, ultimoContinuo, it)

/**
 * Each slider step is sent with continuo = true. The angle is applied with the image width, height
 * and proportion, so the frame is recomputed for the new angle.
 */
private fun onAngulo(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Float,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.conAngulo(it, v.width, v.height, proporcion),
    continuo = true,
)

/**
 * Unlike the slider path, this reset passes no continuo flag.
 */
private fun onAnguloCero(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.conAngulo(0f, v.width, v.height, proporcion))

private fun onLlenar(
    e: Encuadre,
    v: ImageBitmap,
    proporcion: Float,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.llenando(v.width, v.height, proporcion))

/**
 * A null colour is stored as is, and every other field of the current state is kept.
 */
private fun onEdicionFondo(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Int?,
) = cambiar(historial, estado, ultimoContinuo, estadoActual(estado).copy(colorFondo = it))

private fun onRecorteActivo(
    e: Encuadre,
    recorteEnEdicionState: MutableState<RecorteFoto?>,
    proporcionFoto: MutableState<Float?>,
    activo: Boolean,
) {
    // Al activar, se parte del recorte guardado o, si no hay, del inicial; al desactivar se descarta.
    recorteEnEdicionState.value = if (activo) e.recorteFoto ?: RecorteFoto.INICIAL else null
    // Turning the crop on or off always clears the locked proportion. A ratio measured on an
    // earlier crop never carries over.
    setProporcionFoto(proporcionFoto, null)
}

private fun onProporcionActiva(
    vistaSkia: Image?,
    recorteEnEdicionState: MutableState<RecorteFoto?>,
    proporcionFoto: MutableState<Float?>,
    activo: Boolean,
) {
    // Fija la proporción actual del recorte, medida en píxeles reales de la imagen.
    val r = recorteEnEdicion(recorteEnEdicionState)
    val vs = vistaSkia
    // Any missing piece, or a crop of zero height, stores null instead of a ratio. Checking r.alto
    // > 0f keeps the division from being by zero.
    setProporcionFoto(
        proporcionFoto,
        if (activo && r != null && vs != null && r.alto > 0f) {
            // Example: a crop 0.5 wide and 0.25 tall on an 800×600 image gives 0.5·800 /
            // (0.25·600) = 400 / 150 ≈ 2.67. The width and height are scaled by the image's own
            // pixel size, so a square-looking crop on a non-square image does not give 1.
            r.ancho * vs.width / (r.alto * vs.height)
        } else {
            null
        },
    )
}

/**
 * The whole percentage becomes the frame's posicion. Whether the step counts as continuous is left
 * to the caller.
 */
private fun onPorcentaje(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    pct: Int,
    continuo: Boolean,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.copy(posicion = pct),
    continuo = continuo,
)

private fun onEdicionTrazo(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Int?,
) = cambiar(historial, estado, ultimoContinuo, estadoActual(estado).copy(colorFondo = it))

private fun onFiltro(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    filtro: FiltroImagen,
) = cambiarEncuadre(
    estado,
    historial,
    ultimoContinuo,
    e.copy(filtro = filtro),
)

/**
 * Like the other ajuste sliders, every drag step goes through as continuo = true.
 */
private fun onAjuste6(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(relieve = it), continuo = true)

private fun onAjuste7(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(borrarResto = it), continuo = true)

private fun onAjuste8(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Float,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(decimar = it), continuo = true)

// Devuelve a cero los tres ajustes de los sliders.
private fun onReinicio(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(relieve = 0f, borrarResto = 0f, decimar = 0f))

/**
 * A null option is copied into extraer unchanged.
 */
private fun onOpcionEntera(
    e: Encuadre,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Int?,
) = cambiarEncuadre(estado, historial, ultimoContinuo, e.copy(extraer = it))

private fun onEdicionOpacidad(
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    it: Int?,
) = cambiar(
    historial,
    estado,
    ultimoContinuo,
    estadoActual(estado).copy(colorFondo = it),
)

/**
 * This returns null and touches nothing when no text is selected.
 */
private fun onModificarSeleccion(
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    historial: SnapshotStateList<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    continuo: Boolean,
    cambio: (CapaTexto) -> CapaTexto,
) = textoSeleccionado(textoSel)?.let { id ->
    // Sin texto seleccionado no hay nada que modificar.
    modificarTexto(estado, historial, ultimoContinuo, id, continuo, cambio)
}

/**
 * A text drag records its change with continuo = true. If the id is no longer in e.textos, the
 * edit dialog opens with an empty string.
 */
@Composable
private fun AppEncuadreTextos(
    e: Encuadre,
    modoTexto: Boolean,
    subiendo: Boolean,
    textoSel: MutableState<Long?>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    historial: SnapshotStateList<EstadoEdicion>,
    dialogoTexto: MutableState<DialogoTexto?>,
    inset: Dp,
) {
    // La selección sólo se muestra en modo texto, y los textos no se manipulan mientras se sube.
    CapaTextosVista(
        e.textos,
        textoSeleccionado(textoSel).takeIf { modoTexto },
        modoTexto && !subiendo,
        { id -> setTextoSeleccionado(textoSel, id) },
        { id, t -> modificarTexto(estado, historial, ultimoContinuo, id, true) { it.copy(transform = TextoLienzo.acotar(t)) } },
        { id -> setDialogoTexto(dialogoTexto, DialogoTexto(id, e.textos.firstOrNull { t -> t.id == id }?.texto ?: "")) },
        Modifier.fillMaxSize().padding(inset),
    )
}
