/*
 * Renders the bodies of two purchase-action dialogs: applying the purchase's stock to a warehouse,
 * and annulling the purchase with an optional refund source. Both are ColumnScope extensions, so
 * they emit their blocks as siblings into the caller's Column. They read immutable dialog state
 * and hand user choices back through AccionesCompraCallbacks instead of changing state themselves.
 * The one exception is saldosVisibles, a MutableState shared by the annul dialog's header toggle
 * and every balance row, so flipping it recomposes all balances at once. Both dialogs disable
 * their controls while state.isSubmitting is true.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.heightIn
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Content of the stock-application dialog: the explanatory texts, the warehouse switch and the
// warehouse selector.
@Composable
private fun ColumnScope.AplicarStockDialogContent(
    state: AplicarStockDialogState,
    cargandoBodegas: Boolean,
    bodegas: List<BodegaResumenResponse>,
    ty: Typography,
    cs: ColorScheme,
    nombreSeleccionada: String?,
    nombrePrincipal: String,
    callbacks: AccionesCompraCallbacks,
) {
    // The first text depends on cambiarBodega: with the switch off it names the principal
    // warehouse, because that is where the stock goes by default; with it on it asks the user to
    // choose one.
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = if (state.cambiarBodega)
                "Selecciona la bodega donde entrará el stock de esta compra."
            else
                "El stock entrará a $nombrePrincipal.",
            color = cs.onSurfaceVariant,
            style = ty.bodyMedium
        )
        AppText(
            text = "Se ingresarán todas las líneas al inventario. Esta operación no se puede revertir.",
            color = cs.onSurfaceVariant,
            style = ty.bodySmall
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppText(
                text = "Cambiar de bodega",
                color = cs.onSurface,
                style = ty.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            AppText(
                text = "Enviar a otra bodega en lugar de $nombrePrincipal",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall
            )
        }
        // Disabled while submitting, so the destination cannot change after the request has
        // started. Toggling only calls the callback, and the selector below reacts to the
        // resulting state.cambiarBodega.
        AppSwitch(
            checked = state.cambiarBodega,
            onCheckedChange = callbacks.toggleCambiarBodega,
            enabled = !state.isSubmitting
        )
    }

    // The selector appears only when cambiarBodega is on, and it shows one of three states.
    // Loading is checked first, so a list that is still empty during loading shows the spinner
    // instead of the "no warehouses" error.
    if (state.cambiarBodega) {
        if (cargandoBodegas) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke
                )
                AppText(
                    text = "Cargando bodegas...",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall
                )
            }
        } else if (bodegas.isEmpty()) {
            AppText(
                text = "No hay bodegas activas disponibles.",
                color = cs.error,
                style = ty.bodySmall
            )
        } else {
            // nombreSeleccionada comes already resolved from the caller. When it is null, the
            // field shows the placeholder "Seleccionar" and vacio is set to true.
            val textoBodega = nombreSeleccionada ?: "Seleccionar"
            CampoDesplegable(
                label    = "Bodega destino *",
                valor    = textoBodega,
                error    = state.bodegaError,
                enabled  = !state.isSubmitting,
                opciones = bodegas.map { bodega ->
                    val etiqueta = if (bodega.esPrincipal) "${bodega.nombre} (Principal)"
                    else bodega.nombre
                    // An option is marked selected when its id equals state.bodegaSeleccionadaId.
                    // A click sends only the id to seleccionarBodega, and the principal
                    // warehouse's label gets the " (Principal)" suffix.
                    AppMenuOption(
                        label       = etiqueta,
                        onClick    = { callbacks.seleccionarBodega(bodega.id) },
                        selected = state.bodegaSeleccionadaId == bodega.id
                    )
                },
                vacio = nombreSeleccionada == null
            )
        }
    }
}

// Content of the dialog that annuls a purchase: the reason field and,
// when requested, the selector of the source the money returns to.
@Composable
internal fun ColumnScope.AnularCompraDialogContent(
    state: AnularCompraDialogState,
    callbacks: AccionesCompraCallbacks,
    mostrarSelectorFuente: Boolean,
    ty: Typography,
    cs: ColorScheme,
    montoPagado: Decimal,
    saldosVisibles: MutableState<Boolean>
) {
    TextoDialogo("Esta acción anulará la compra. No se puede deshacer.")
    // supportingText shows the validation error when there is one, otherwise a character count
    // such as "37/200". The 200 is only displayed here, because this call does not cut the input.
    // isError follows the same motivoError, so the colour and the message stay in step.
    AppTextField(
        value = state.motivo,
        onValueChange = callbacks.motivoAnular,
        modifier = Modifier.fillMaxWidth(),
        label = "Motivo",
        placeholder = null,
        supportingText = state.motivoError ?: "${state.motivo.length}/200",
        isError = state.motivoError != null,
        enabled = !state.isSubmitting,
        minLines = 2,
        maxLines = 4
    )
    // Whether to offer a refund source is decided by the caller through mostrarSelectorFuente.
    // When it is false, only the reason field is rendered.
    if (mostrarSelectorFuente) {
        // AccionCompraDialog scrolls its whole body, so a weight here would leave this block no height.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header con toggle de visibilidad de saldos
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    AppText(
                        text = "¿A qué fuente regresa el dinero?",
                        color = cs.onSurface,
                        style = ty.labelLarge
                    )
                    AppText(
                        text = "Se reingresarán ${montoPagado.formatCurrencyWithSymbol()}",
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall
                    )
                }
                // Toggle de visibilidad de saldos
                if (state.fuentes.any { it.saldoActual != null }) {
                    // The show/hide control appears only if at least one source has a saldoActual;
                    // with no balances there is nothing to mask. The tooltip wording follows the
                    // current saldosVisibles value.
                    AppTooltip(if (saldosVisibles.value) "Ocultar montos" else "Mostrar montos") {
                        visibilityButton(saldosVisibles = saldosVisibles, cs = cs)
                    }
                }
            }
            // The source list is capped at 320dp and scrolls on its own. The cap gives this nested
            // verticalScroll a finite height inside the already scrolling dialog body, so long
            // lists scroll here instead of stretching the dialog.
            Column(
                modifier = Modifier
                    .heightIn(max = 320.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Computed once and shared by every card, so all rows lock together during
                // submission.
                val rowsEnabled = !state.isSubmitting
                // Opción sin fuente: selecciona null
                FuenteDevolucionCard(
                    selected = state.fuenteSeleccionadaId == null,
                    enabled = rowsEnabled,
                    onClick = { callbacks.seleccionarFuenteDevolucion(null) },
                    avatar = { undoIcon(cs = cs) },
                    destacada = true
                ) {
                    devolucionHeader(ty = ty, cs = cs)
                }
                // The "no source" card above is always rendered, even while sources load, so the
                // user can still choose to refund to no source before the list arrives.
                if (state.isCargandoFuentes) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = Dimens.spaceLarge),
                        horizontalArrangement = Arrangement.spacedBy(
                            Dimens.spaceMedium,
                            Alignment.CenterHorizontally
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = Dimens.progressStroke
                        )
                        AppText(
                            text = "Cargando fuentes…",
                            color = cs.onSurfaceVariant,
                            style = ty.bodySmall
                        )
                    }
                } else {
                    state.fuentes.forEach { fuente ->
                        val selected = state.fuenteSeleccionadaId == fuente.id
                        // A source whose cajaCerrada is true is still listed and can show as
                        // selected, but it cannot be clicked, even when nothing is submitting.
                        val itemEnabled = rowsEnabled && !fuente.cajaCerrada
                        // trailing is null when saldoActual is null, so such cards show no balance
                        // slot at all. For the others, saldoText receives saldosVisibles.value, so
                        // a single toggle masks or reveals every balance.
                        FuenteDevolucionCard(
                            selected = selected,
                            enabled = itemEnabled,
                            onClick = { callbacks.seleccionarFuenteDevolucion(fuente.id) },
                            avatar = { fuenteInitial(fuente = fuente, ty = ty, cs = cs) },
                            trailing = fuente.saldoActual?.let { saldo ->
                                { saldoText(saldo, ty, cs, saldosVisibles.value) }
                            }
                        ) {
                            // fuenteDetalle renders the card body for each source, while the
                            // avatar slot shows fuenteInitial for the same source.
                            fuenteDetalle(fuente = fuente, ty = ty, cs = cs)
                        }
                    }
                }
            }
        }
    }
}
