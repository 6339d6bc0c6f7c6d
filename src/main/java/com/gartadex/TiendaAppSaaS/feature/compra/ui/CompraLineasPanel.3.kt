package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Breakdown editor for the selected purchase. Completion is available through the button or
 * Ctrl/Cmd+S under a single rule, and all editing is locked while the breakdown is being
 * submitted.
 */
@Composable
fun CompraDesglosePanel(
    state: CompraUiState,
    items: CompraItemsCallbacks,
    onCerrar: () -> Unit,
    onCompletar: () -> Unit,
    modifier: Modifier = Modifier,
    /** Panel de selección de producto; cuando el estado lo pide y se provee, ocupa el
     *  panel derecho en lugar del resumen. */
    selectorProducto: (@Composable (Modifier) -> Unit)? = null,
    /** Acciones del panel de revisión de cuadre; sólo se usan en borrador con diferencia. */
    revisionCallbacks: CompraRevisionCallbacks = CompraRevisionCallbacks()
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Sólo se muestra el detalle de la compra seleccionada.
    val detalle = state.detalle?.takeIf { it.id == state.selectedId } ?: return
    val form = state.form
    // Bloquea la edición mientras se envía el desglose.
    val bloqueado = state.isSubmittingDesglose

    // This is an exact string match. Any other state, including APLICADA, is held to the
    // exact-cuadre rule.
    val esBorrador = detalle.estadoCompra == "BORRADOR"
    val subtotalTotal = aCentavos(detalle.subtotal)

    // Cuadre según el flujo: en BORRADOR se comparan sólo los subtotales de las líneas y
    // se permite completar aun con diferencia; en otros estados se suma el impuesto y
    // debe cuadrar exacto.
    val totalLineas = form.totalLineasCents + form.impuestoCents
    val sumaItems = if (esBorrador) form.totalLineasCents else totalLineas
    // All totals here are Long cents, so cuadre is an exact integer match. For example, with a
    // subtotal of 10000, lines of 9500 and tax of 500, BORRADOR gives a diferencia of 500 and
    // shows the revision panel, while other states give 0 and cuadra.
    val diferencia = subtotalTotal - sumaItems
    val cuadra = diferencia == 0L
    // Panel de revisión de cuadre: sólo en BORRADOR con diferencia.
    val revision =
        if (esBorrador && diferencia != 0L) {
            RevisionCuadre(
                diferencia = diferencia,
                revisando = state.revisandoItems,
                pistas = calcularPistasCuadre(diferencia, lineasCuadre(form)),
                onToggle = revisionCallbacks.onToggle,
                onCorregirForm = revisionCallbacks.onCorregirForm,
                onRepartirCCoster = null,
                deshabilitado = bloqueado,
            )
        } else {
            // Outside BORRADOR, or with an exact cuadre, no revision is passed to the total card
            // or the line list.
            null
        }

    // Completar exige al menos una línea y, fuera de borrador, cuadre exacto.
    val puedeCompletar = form.lineasForm.isNotEmpty() && (cuadra || esBorrador) && !bloqueado

    // Ctrl/Cmd+S completa el desglose sólo si [puedeCompletar]; la combinación se
    // consume aunque no haya acción.
    val onKey: (KeyEvent) -> Boolean =
        remember(puedeCompletar, onCompletar) {
            { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.S && (event.isCtrlPressed || event.isMetaPressed)) {
                    // remember is keyed on puedeCompletar and onCompletar, so this check always
                    // uses the current flag and callback rather than a stale capture.
                    if (puedeCompletar) onCompletar()
                    true
                } else {
                    // Key-up events, and every key other than Ctrl/Cmd+S, pass through to the
                    // children unchanged.
                    false
                }
            }
        }

    // onPreviewKeyEvent sees the key before the focused child does, so Ctrl/Cmd+S still works
    // while a text field inside the panel has focus.
    Column(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // Encabezado: icono, título, proveedor/documento y acciones de cancelar y completar.
        val titulo = if (esBorrador || detalle.estadoCompra == "APLICADA") "Capturar detalle" else "Completar desglose"
        // The line count drives both the button label and whether the cuadre warning appears.
        val nLineas = form.lineasForm.size
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Box(
                modifier = Modifier.size(40.dp).clip(AppTheme.shapes.large).background(cs.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(AppIcons.inventory2, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onPrimaryContainer)
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(titulo, style = ty.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        detalle.nombreProveedor,
                        style = ty.bodySmall,
                        color = cs.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The document part gets a leading space only when it is not blank, so the
                    // label never ends with a stray space.
                    AppText(
                        "${tipoDocumentoCompraLabel(
                            detalle.tipoDocumento,
                        )}${documentoProveedor(detalle.serieDocumento, detalle.numeroDocumento).let { if (it.isBlank()) "" else " $it" }}",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            AppTooltip("Cancelar (Esc)") {
                IconButton(onClick = onCerrar, enabled = !bloqueado) {
                    AppIcon(AppIcons.close, contentDescription = "Cancelar")
                }
            }
            AppTooltip("$titulo (Ctrl+S)") {
                // The enabled flag is the same puedeCompletar used by the shortcut, so the button
                // and Ctrl+S always agree.
                Button(
                    onClick = onCompletar,
                    enabled = puedeCompletar,
                    colors = ButtonDefaults.buttonColors(containerColor = cs.primary, contentColor = cs.onPrimary),
                ) {
                    // The spinner replaces the label only while submitting. The button is already
                    // disabled then, because bloqueado forces puedeCompletar to false.
                    if (bloqueado) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                    } else {
                        AppText("$titulo ($nLineas)", color = cs.onPrimary)
                    }
                }
            }
        }

        // Área principal: a la izquierda la captura de ítems, a la derecha el resumen.
        Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The left capture area takes 60% of the width, and the right panel takes the other
            // 40%.
            Column(modifier = Modifier.weight(0.6f).fillMaxHeight()) {
                // This column takes the remaining height and scrolls, which keeps the footer fixed
                // below the item capture.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                start = Dimens.spaceExtraLarge,
                                top = Dimens.spaceSmall,
                                end = Dimens.spaceExtraLarge,
                                bottom = Dimens.spaceExtraLarge * 2,
                            ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    // Error al guardar el desglose, si lo hay.
                    state.desgloseError?.let { err -> ErrorGuardado(err) }

                    CompraItemsTab(
                        state = state,
                        bloqueado = bloqueado,
                        items = items,
                    )
                }
                // Pie de ítems, excepto en la vista de bonificación grupal.
                if (state.lineaForm.tipoLinea != "BONIFICACION_GRUPAL") {
                    // The third argument is true only for BONIFICACION_CRUZADA lines.
                    CompraItemsFooter(
                        items.onAgregarLinea,
                        bloqueado,
                        state.lineaForm.tipoLinea == "BONIFICACION_CRUZADA",
                    )
                }
            }

            // Panel derecho: selector de producto o resumen del desglose.
            Column(
                modifier =
                    Modifier.weight(0.4f).fillMaxHeight().clip(AppTheme.shapes.large).background(cs.background),
            ) {
                // Both conditions are needed. If the state asks for the selector but none was
                // provided, the summary is shown instead.
                if (state.mostrarSelectorProducto && selectorProducto != null) {
                    selectorProducto(Modifier.fillMaxSize())
                } else {
                    // Totales: `sumaItems` se compara contra el subtotal a desglosar.
                    val descuento = aCentavos(detalle.descuentoComercial)
                    // totalLineas receives sumaItems, so in BORRADOR the card shows the line total
                    // without tax, matching the diferencia it displays.
                    DesgloseTotalCard(
                        totalADesglosar = subtotalTotal,
                        totalLineas = sumaItems,
                        diferencia = diferencia,
                        cuadra = cuadra,
                        esBorrador = esBorrador,
                        descuento = descuento,
                        revision = revision,
                        modifier =
                            Modifier.padding(start = Dimens.spaceLarge, top = Dimens.spaceLarge, end = Dimens.spaceLarge),
                    )
                    // Fuera de borrador no se puede completar sin cuadre exacto.
                    if (!cuadra && !esBorrador && nLineas > 0) {
                        // This is shown only when there are lines. With zero lines, completing is
                        // blocked because the list is empty, and a cuadre message would point at
                        // the wrong cause.
                        AppText(
                            "El total de las líneas debe cuadrar con el total a desglosar para completar.",
                            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                            color = cs.error,
                            style = ty.bodySmall,
                        )
                    }
                    CompraLineasListPanel(
                        form,
                        bloqueado,
                        items.onEliminarLinea,
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        revision = revision,
                    )
                }
            }
        }
    }
}
