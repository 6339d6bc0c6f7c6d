package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.CampoSelector
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Capture dialog for one product in an inventory count. It covers choosing the bodega, entering
 * the quantity, presentations and progress, and Enter/Esc shortcuts.
 */
@Composable
fun ConteoCapturaDialog(
    state: CapturaDialogoState,
    bodegas: List<BodegaResumenResponse>,
    thumb: String?,
    callbacks: ConteoCapturaDialogCallbacks,
) {
    // While sending, every control is disabled and the dialog ignores outside dismissal.
    val bloqueado = state.enviando
    // Archived bodegas are dropped here. The selector below appears only when more than one active
    // bodega remains.
    val activas = remember(bodegas) { bodegas.filter { !it.archivada } }
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    val foco = remember { FocusRequester() }

    // El foco se concede solo cuando el campo está interactivo
    // (carga terminada y no bloqueado).
    LaunchedEffect(state.cargandoDatos, bloqueado) {
        if (!state.cargandoDatos && !bloqueado) {
            // requestFocus throws if the FocusRequester is not yet attached to the field.
            // runCatching keeps a failed request from crashing the dialog.
            runCatching { foco.requestFocus() }
        }
    }

    AppDialog(
        title = null,
        onDismissRequest = {
            if (!bloqueado) callbacks.onCerrar()
        },
        confirmButton = {},
        dismissButton = {},
        maxWidth = 480.dp,
    ) {
        // Referencia estable: solo se renueva si cambian los callbacks.
        val keyHandler = remember(callbacks) { ConteoCapturaDialogKeyHandler(callbacks) }
        Column(
            modifier = Modifier
                .padding(Dimens.dialogContentPadding)
                .heightIn(max = Dimens.dialogMaxHeight)
                .onPreviewKeyEvent(keyHandler),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // ── Encabezado: producto ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ProductoMiniatura(state.productoNombre, thumb)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        state.productoNombre,
                        color = cs.onSurface, fontWeight = FontWeight.Bold, maxLines = 2,
                        overflow = TextOverflow.Ellipsis, style = ty.titleMedium,
                    )
                    // A null or blank code hides this line entirely instead of leaving an empty
                    // row.
                    state.productoCodigo.takeIf { !it.isNullOrBlank() }?.let {
                        AppText(it, color = cs.onSurfaceVariant, maxLines = 1, style = ty.labelSmall)
                    }
                }
                // Mostrar / ocultar los costos.
                if (state.puedeVerCostos) AppTooltip(if (state.verCostos) "Ocultar costos" else "Ver costos") {
                    IconButton(enabled = !bloqueado, onClick = { callbacks.onToggleVerCostos() }) {
                        AppIcon(
                            if (state.verCostos) AppIcons.visibilityOutline
                            else AppIcons.visibilityOffOutline,
                            contentDescription = if (state.verCostos) "Ocultar costos" else "Ver costos",
                            tint = if (state.verCostos) cs.primary else cs.onSurfaceVariant,
                        )
                    }
                }
                AppTooltip("Cerrar (Esc)") {
                    IconButton(enabled = !bloqueado, onClick = { callbacks.onCerrar() }) {
                        AppIcon(
                            AppIcons.close,
                            contentDescription = "Cerrar",
                            tint = cs.onSurfaceVariant,
                        )
                    }
                }
            }

            // ── Avisos ──
            AvisosCaptura(state)

            // ── Selector de bodega (solo con varias bodegas activas) ──
            if (activas.size > 1) {
                // If bodegaId matches no active bodega, the label falls back to "Bodega
                // principal", and no option shows as selected.
                val nombreActual = activas.firstOrNull { it.id == state.bodegaId }?.nombre
                    ?: "Bodega principal"
                CampoSelector(
                    label = "Capturando en",
                    value = nombreActual,
                    leadingIcon = AppIcons.warehouse,
                    options = activas.map { b ->
                        AppMenuOption(
                            text = b.nombre + if (b.esPrincipal) " (principal)" else "",
                            onClick = remember(callbacks, b) { { callbacks.onBodega(b.id) } },
                            selected = b.id == state.bodegaId,
                        )
                    },
                    enabled = !bloqueado,
                )
            }

            // ── Cantidad ──
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppText("¿Cuántos hay?", color = cs.onSurfaceVariant, style = ty.labelMedium)
                AppTextField(
                    value = state.cantidad, onValueChange = callbacks.onCantidad,
                    placeholder = "—",
                    errorText = state.cantidadError,
                    error = state.cantidadError != null,
                    enabled = !bloqueado,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.width(200.dp).focusRequester(foco),
                )
                // Equivalente en la unidad base, bajo el campo.
                state.equivalenteBase?.let { eq ->
                    AppText(
                        "= ${eq.textoCantidad()} ${state.abrevBase ?: "base"}",
                        color = cs.primary, style = ty.labelLarge.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // ── Cuerpo con scroll: presentaciones + nota informativa ──
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                SeccionPresentaciones(state = state, callbacks = callbacks)

                // Nota mínima: solo recuerda que cada captura suma.
                AppText(
                    "Cada captura suma. Si el producto está en varios lugares, captúralo una vez por lugar.",
                    color = cs.onSurfaceVariant, style = ty.labelSmall, textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )

                // Avance (si puede ver la ficha y los datos cargaron sin error).
                if (state.puedeVerFicha && !state.cargandoDatos && state.errorDatos == null) {
                    FichaAvance(state)
                }
            }

            // General error for the capture. It is separate from cantidadError, which is shown on
            // the field itself.
            state.error?.let {
                AppText(it, color = cs.error, style = ty.bodySmall)
            }

            // ── Botonera: Cancelar (cierra; ESC también) + Confirmar (principal) ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTextButton(
                    onClick = callbacks.onCerrar, enabled = !bloqueado,
                    text = { AppText("Cancelar") },
                )
                // Confirm is enabled only when puedeEnviar is set and confirmarAlCargar is not. It
                // does not check bloqueado itself.
                AppButton(
                    onClick = callbacks.onConfirmar, enabled = state.puedeEnviar && !state.confirmarAlCargar,
                    text = { AppText("Confirmar", color = cs.onPrimary, fontWeight = FontWeight.SemiBold) },
                )
            }
        }
    }
}

/**
 * Atajos de teclado de la captura: ENTER confirma y ESC cierra.
 */
private class ConteoCapturaDialogKeyHandler(
    private val callbacks: ConteoCapturaDialogCallbacks,
) : (KeyEvent) -> Boolean {
    /**
     * Returns true only for handled keys. All other keys go on to the focused field.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown is handled, so one press fires the action once. The matching KeyUp returns
        // false and passes through untouched.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            // Both the main Enter and the numpad Enter confirm. Returning true consumes the event,
            // so the text field never receives it.
            Key.Enter, Key.NumPadEnter -> { callbacks.onConfirmar(); true }
            Key.Escape -> { callbacks.onCerrar(); true }
            else -> false
        }
    }
}
