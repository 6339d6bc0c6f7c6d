package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

@Composable
fun ProductoDetalleContent(
    state: ProductoUiState,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    modifier: Modifier = Modifier,
    rendimiento: @Composable (Modifier) -> Unit = {},
) {
    val data = state.detalleActual
    val cs = AppTheme.colorScheme
    // Foco para recibir eventos de teclado (ESC vuelve, F5 recarga).
    val focusRequester = remember { FocusRequester() }
    // If focus cannot be requested, runCatching keeps the screen usable; it just won't receive ESC
    // or F5 until something gives it focus.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    // Held locally rather than in ProductoUiState, so it resets to closed whenever this composable
    // leaves composition.
    var mostrarAuditoria by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(cs.background)
            .onPreviewKeyEvent { e ->
                when (e.key) {
                    // The event is consumed on both KeyDown and KeyUp so it never reaches other
                    // handlers, but the action runs only on KeyDown, so one press triggers it
                    // once.
                    Key.Escape -> {
                        if (e.type == KeyEventType.KeyDown) {
                            // From the performance panel ESC leaves the screen; from any other
                            // panel it goes back through the presentations callbacks instead.
                            if (state.panelDetalle == ProductoDetallePanel.RENDIMIENTO) {
                                callbacks.onVolver()
                            } else {
                                callbacks.presentaciones.onVolver()
                            }
                        }
                        true
                    }
                    Key.F5 -> {
                        // Same pattern as ESC: the key is always consumed, and a reload only
                        // happens on KeyDown.
                        if (e.type == KeyEventType.KeyDown) callbacks.onRecargar()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
    ) {
        // ── Hero ───────────────────────────────────────────────────────────
        BarraDetalle(state, data, permisos, callbacks) { mostrarAuditoria = true }

        // ── Contenido ──────────────────────────────────────────────────────
        BoxWithConstraints(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
        ) { contenidoDetalle(data, state, callbacks, nivel, permisos, rendimiento, this) }
    }

    // ── Diálogo de auditoría ───────────────────────────────────────────────
    if (mostrarAuditoria && data != null) {
        // If data turns null while the flag is true, the dialog hides but reopens when data
        // returns, because the flag is cleared only on dismiss.
        AuditoriaDialog(data.producto) { mostrarAuditoria = false }
    }
    // ── Vista previa de la foto pendiente ──────────────────────────────────
    state.fotoPendiente?.let {
        // Shown whenever a photo is pending, even while there is no loaded detail.
        FotoVistaPreviaDialog(it, state, callbacks.fotos)
    }
    // Product dialogs need the loaded detail, so a dialogoProducto set while detalleActual is null
    // shows nothing.
    if (data != null) {
        when (state.dialogoProducto) {
            DialogoProducto.NOTA_INTERNA -> NotaInternaDialog(data.producto, state, callbacks)
            DialogoProducto.EDITAR_BLOQUEO -> BloqueoVentaDialog(data.producto, state, callbacks)
            DialogoProducto.EDITAR_COSTO_REFERENCIA -> CostoReferenciaDialog(data.producto, state, callbacks)
            DialogoProducto.ACTUALIZAR_EXISTENCIA -> ExistenciaDialog(data.producto, state, permisos.verCostos, callbacks)
            // onEliminar(false) only deactivates the product; the permanent deletion below passes
            // true.
            DialogoProducto.CONFIRMAR_BAJA -> DialogoRapido(
                titulo = "Dar de baja producto",
                nombre = data.producto.nombre,
                mensaje = "El producto quedará inactivo. Podrás reactivarlo más adelante.",
                textoBoton = "Dar de baja",
                destructivo = true,
                state = state,
                callbacks = callbacks,
                onConfirm = { callbacks.onEliminar(false) },
            ) {}
            DialogoProducto.CONFIRMAR_ELIMINACION -> DialogoRapido(
                titulo = "Eliminar permanentemente",
                nombre = data.producto.nombre,
                mensaje = "Esta acción borra el producto de forma definitiva y no se puede " +
                    "deshacer. Solo es posible si no tiene inventario ni historial (ventas, " +
                    "compras, presentaciones, etc.).",
                textoBoton = "Eliminar",
                destructivo = true,
                state = state,
                callbacks = callbacks,
                onConfirm = { callbacks.onEliminar(true) },
            ) {}
            // All three actions confirm through the same callback, so the action that runs depends
            // on the state's current dialog and presentacionAccionId.
            DialogoProducto.DESACTIVAR_PRESENTACION,
            DialogoProducto.REACTIVAR_PRESENTACION,
            DialogoProducto.ELIMINAR_PRESENTACION,
            -> {
                // If no presentation matches presentacionAccionId, the dialog still opens, with a
                // blank name.
                val pres = data.presentaciones.firstOrNull { it.id == state.presentacionAccionId }
                val nombre = pres?.nombrePresentacion.orEmpty()
                if (state.dialogoProducto == DialogoProducto.DESACTIVAR_PRESENTACION) {
                    DialogoRapido(
                        titulo = "Desactivar presentación",
                        nombre = nombre,
                        mensaje = "Dejará de mostrarse en ventas e inventario. Podrás reactivarla más adelante.",
                        textoBoton = "Desactivar",
                        destructivo = true,
                        state = state,
                        callbacks = callbacks,
                        onConfirm = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                } else if (state.dialogoProducto == DialogoProducto.REACTIVAR_PRESENTACION) {
                    DialogoRapido(
                        titulo = "Reactivar presentación",
                        nombre = nombre,
                        mensaje = "Volverá a mostrarse en las pantallas de venta.",
                        textoBoton = "Reactivar",
                        destructivo = false,
                        state = state,
                        callbacks = callbacks,
                        onConfirm = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                } else {
                    DialogoRapido(
                        titulo = "Eliminar presentación",
                        nombre = nombre,
                        mensaje = "Esta acción es irreversible y no podrá deshacerse.",
                        textoBoton = "Eliminar",
                        destructivo = true,
                        state = state,
                        callbacks = callbacks,
                        onConfirm = callbacks.onConfirmarAccionPresentacion,
                    ) {}
                }
            }
            // Null means no product dialog is open.
            null -> Unit
        }
    }
}

private const val MAX_MOTIVO_BLOQUEO = 150
/** Límite del campo libre "Observación": 255 caracteres. */
private const val MAX_OBSERVACION_EXISTENCIA = 255

private const val MAX_NOTA = 500
