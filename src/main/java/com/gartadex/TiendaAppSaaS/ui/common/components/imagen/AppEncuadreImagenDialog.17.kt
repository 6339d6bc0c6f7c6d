package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import org.jetbrains.skia.Image

/**
 * All editor state is hoisted into this function. Every edit goes through helpers that receive
 * estado, historial and ultimoContinuo, so each change lands in the same undo history.
 */
@Composable
private fun ContenidoEditor(
    subiendo: Boolean,
    vista: ImageBitmap?,
    cuentagotas: MutableState<Boolean>,
    modoTexto: Boolean,
    textoSel: MutableState<CapaTexto?>,
    estado: MutableState<EstadoEdicion>,
    ultimoContinuo: MutableState<Boolean>,
    historial: SnapshotStateList<EstadoEdicion>,
    aceptar: () -> Unit,
    encuadre: Encuadre,
    proporcion: Float,
    titulo: String,
    hayCambios: Boolean,
    original: Image?,
    textoAceptar: String,
    textoAceptando: String,
    viendoOriginal: MutableState<Boolean>,
    onElegirOtra: () -> Unit,
    onCancelar: () -> Unit,
    disponibles: Set<HerramientaEditor>,
    herramienta: MutableState<HerramientaEditor?>,
    recorteEnEdicion: MutableState<RecorteFoto?>,
    dialogoTexto: MutableState<DialogoTexto?>,
    cs: ColorScheme,
    originalBitmap: ImageBitmap?,
    vistaCompleta: ImageBitmap?,
    circular: Boolean,
    proporcionFoto: MutableState<Float?>,
    recorteFotoPermitido: Boolean,
    vistaSkia: Image?,
    textoActivo: CapaTexto?,
    error: String?,
    detalle: String,
) {
    // The height is capped at 820 dp. Preview key events reach this column before its focused
    // children, so the shortcuts see keys first.
    Column(
        modifier = Modifier
            .heightIn(max = 820.dp)
            .fillMaxHeight()
            .onPreviewKeyEvent { evento ->
                atajosTeclado(
                    evento, subiendo, vista, modoTexto, aceptar, encuadre, cuentagotas,
                    textoSel, estado, historial, ultimoContinuo, proporcion,
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Undo is offered only while the history has entries. "View original" is offered only when
        // an original image exists.
        EncabezadoEditor(
            titulo,
            hayCambios,
            historial.isNotEmpty(),
            subiendo,
            original != null,
            textoAceptar,
            textoAceptando,
            { viendoOriginal.value = it },
            { deshacer(historial, estado, ultimoContinuo) },
            { restablecer(historial, estado, ultimoContinuo) },
            onElegirOtra,
            onCancelar,
            aceptar,
        )
        // The weight gives this row all the height left between the header and the tool rail.
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // ── El taller: la foto pide todo el alto, es lo que se edita ────────────
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The weight lets the image take the height that BarraEncuadre leaves over.
                Box(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Branch order decides the view: a missing image wins, then holding "view
                    // original", then the photo crop editor, and only then the normal editing
                    // frame.
                    when {
                        vista == null -> AppText(
                            "No se pudo leer la imagen",
                            color = cs.error,
                            style = AppTheme.typography.bodyMedium,
                        )
                        viendoOriginal.value && originalBitmap != null -> VisorOriginal(originalBitmap)
                        // The crop editor works on the full uncropped view, so without
                        // vistaCompleta it falls back to the editing frame.
                        recorteEnEdicion.value != null && vistaCompleta != null -> VisorRecorteFoto(
                            vistaCompleta,
                            recorteEnEdicion.value!!,
                            proporcionFoto.value,
                            !subiendo,
                            { recorteEnEdicion.value = it },
                        )
                        else -> MarcoEdicion(
                            vista,
                            estado.value,
                            proporcion,
                            circular,
                            !subiendo && !modoTexto,
                            cuentagotas.value,
                            { nuevo, continuo -> aplicarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo) },
                            { color -> tomarColor(cuentagotas, estado, historial, ultimoContinuo, color) },
                        ) { lado ->
                            CapasTexto(
                                encuadre, modoTexto, subiendo, textoSel, estado, ultimoContinuo,
                                historial, dialogoTexto, lado,
                            )
                        }
                    }
                }
                // La barra de encuadre se oculta mientras se edita el recorte de la foto.
                if (vista != null && recorteEnEdicion.value == null) {
                    // These callbacks are the same ones MarcoEdicion uses, so changes from the bar
                    // and from the frame share one history.
                    BarraEncuadre(
                        vista,
                        estado.value,
                        proporcion,
                        !subiendo,
                        cuentagotas.value,
                        { nuevo, continuo -> aplicarEncuadre(estado, historial, ultimoContinuo, nuevo, continuo) },
                        { color -> aplicarFondo(estado, historial, ultimoContinuo, color) },
                        { cuentagotas.value = it },
                    )
                }
            }

            // ── El panel de la herramienta, a la derecha ──────────────
            Column(
                modifier = Modifier
                    .width(340.dp)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                // habilitado turns the panels off while uploading, or when the image could not be
                // read.
                val v = vista
                val habilitado = !subiendo && v != null
                // With no tool chosen, the panel only shows a prompt.
                when (herramienta.value) {
                    null -> AppText(
                        "Elige una herramienta para editar la imagen.",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodyMedium,
                    )
                    // The panels that measure the image show nothing when there is no view.
                    HerramientaEditor.RECORTE -> if (v != null) {
                        PanelRecorte(
                            v,
                            estado.value,
                            proporcion,
                            circular,
                            habilitado,
                            { cambiarZoom(vista, encuadre, proporcion, estado, historial, ultimoContinuo, it) },
                            { cambiarAngulo(encuadre, v, proporcion, estado, historial, ultimoContinuo, it) },
                            { girarIzquierda(encuadre, v, proporcion, estado, historial, ultimoContinuo) },
                            { girarDerecha(encuadre, v, proporcion, estado, historial, ultimoContinuo) },
                            { autoRecortar(vista, encuadre, proporcion, estado, historial, ultimoContinuo) },
                            { aplicarFondo(estado, historial, ultimoContinuo, it) },
                            { cuentagotas.value = true },
                            recorteFotoPermitido,
                            recorteEnEdicion.value,
                            proporcionFoto.value,
                            { editarRecorteFoto(encuadre, recorteEnEdicion, proporcionFoto, it) },
                            { fijarProporcionFoto(vistaSkia, recorteEnEdicion, proporcionFoto, it) },
                            {
                                // Resetting goes back to the whole photo and drops any fixed
                                // proportion, and it is not applied until the apply callback below
                                // runs.
                                recorteEnEdicion.value = RecorteFoto.COMPLETA
                                proporcionFoto.value = null
                            },
                            {
                                // Applying the crop needs the Skia image, the frame and both crop
                                // states together.
                                aplicarRecorteFoto(
                                    vistaSkia, encuadre, proporcion, recorteEnEdicion, estado, historial,
                                    ultimoContinuo, proporcionFoto,
                                )
                            },
                        )
                    }
                    // Margin, adjustments, background and text do not read the image, so they are
                    // always shown and only habilitado gates them.
                    HerramientaEditor.MARGEN -> PanelMargen(
                        estado.value,
                        habilitado,
                        { margen, continuo ->
                            cambiarMargen(encuadre, estado, historial, ultimoContinuo, margen, continuo)
                        },
                        { color -> aplicarFondo(estado, historial, ultimoContinuo, color) },
                    )
                    HerramientaEditor.FILTRO -> if (v != null) {
                        PanelFiltros(
                            v,
                            encuadre.filtro,
                            habilitado,
                            { cambiarFiltro(encuadre, estado, historial, ultimoContinuo, it) },
                        )
                    }
                    HerramientaEditor.AJUSTES -> PanelAjustes(
                        encuadre,
                        habilitado,
                        { cambiarBrillo(encuadre, estado, historial, ultimoContinuo, it) },
                        { cambiarContraste(encuadre, estado, historial, ultimoContinuo, it) },
                        { cambiarNitidez(encuadre, estado, historial, ultimoContinuo, it) },
                        { reiniciarAjustes(encuadre, estado, historial, ultimoContinuo) },
                    )
                    HerramientaEditor.FONDO -> PanelFondo(
                        estado.value.fondo,
                        habilitado,
                        { aplicarFondo(estado, historial, ultimoContinuo, it) },
                    )
                    // Size also needs the original to show its pixel dimensions.
                    HerramientaEditor.TAMANO -> if (v != null && original != null) {
                        PanelTamano(
                            original.width,
                            original.height,
                            estado.value,
                            proporcion,
                            habilitado,
                            { cambiarTamano(encuadre, estado, historial, ultimoContinuo, it) },
                        )
                    }
                    HerramientaEditor.TEXTO -> PanelTexto(
                        encuadre.textos,
                        textoActivo,
                        habilitado,
                        { dialogoTexto.value = DialogoTexto(null, "") },
                        {
                            // Editing does nothing unless a text layer is selected. The dialog
                            // opens with that layer's id and current text.
                            if (textoActivo != null) {
                                dialogoTexto.value = DialogoTexto(textoActivo.id, textoActivo.texto)
                            }
                        },
                        { duplicarTexto(estado, textoSel, historial, ultimoContinuo) },
                        { moverTexto(estado, textoSel, historial, ultimoContinuo, true) },
                        { moverTexto(estado, textoSel, historial, ultimoContinuo, false) },
                        { eliminarTexto(textoSel, estado, historial, ultimoContinuo) },
                        { continuo, cambio ->
                            editarTextoSeleccionado(textoSel, estado, historial, ultimoContinuo, continuo, cambio)
                        },
                    )
                }

                // The warning appears only when there is no fill color and the photo does not
                // cover the frame at this proportion.
                if (v != null && estado.value.fondo == null &&
                    !encuadre.cubreMarco(v.width, v.height, proporcion)
                ) {
                    AppText(
                        "Lo que la foto no cubre quedará transparente. " +
                            "Para el catálogo conviene el relleno Blanco.",
                        color = cs.warningAccent,
                        style = AppTheme.typography.bodySmall,
                    )
                }
                // The original's size is appended to the detail text only when an original exists.
                original?.let {
                    AppText(
                        "$detalle (original ${it.width} × ${it.height} px).",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                    )
                }
                // Any error message goes last in the panel.
                error?.let {
                    AppText(it, color = cs.error, style = AppTheme.typography.bodySmall)
                }
            }
        }
        // ── El riel, abajo: las herramientas en fila ──
        BarraHerramientas(
            disponibles,
            herramienta.value,
            !subiendo && vista != null,
            { nueva ->
                // Tocar la herramienta activa la cierra; abrir Texto sin textos pide el primero.
                val siguiente = if (herramienta.value == nueva) null else nueva
                // Any tool switch, including closing the active one, abandons an unapplied photo
                // crop, so the crop viewer never outlives its panel.
                recorteEnEdicion.value = null
                // This reads the tool being left, so it must run before the assignment below;
                // leaving Texto drops the text selection.
                if (herramienta.value == HerramientaEditor.TEXTO) {
                    textoSel.value = null
                }
                herramienta.value = siguiente
                // Opening Texto when the frame has no text layers opens the new-text dialog right
                // away, with no id and an empty string.
                if (siguiente == HerramientaEditor.TEXTO && estado.value.encuadre.textos.isEmpty()) {
                    dialogoTexto.value = DialogoTexto(null, "")
                }
            },
            { rotar(encuadre, recorteEnEdicion, estado, historial, ultimoContinuo) },
            { voltear(encuadre, estado, historial, ultimoContinuo) },
        )
    }
}
