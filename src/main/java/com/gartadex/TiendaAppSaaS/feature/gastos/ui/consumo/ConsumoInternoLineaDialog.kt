/*
 * Renders a stateless dialog for adding or editing one internal-consumption line, where every
 * value shown comes from the caller's LineaEnEdicion. It shows the product with its current stock
 * in base units, one chip per presentation, a quantity field and, for presentations with a
 * conversion factor other than 1, how many base units will be deducted. Nothing is stored locally:
 * chip taps, text edits, confirm and cancel go back through the callbacks, so the dialog changes
 * only when the caller passes in an updated linea. A private helper builds the chip labels, and a
 * preview wires sample presentations together.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * The caller owns all state here: onSeleccionarPresentacion receives the tapped presentation id,
 * onCantidadChange receives the raw field text unparsed, and errors come back only through
 * linea.cantidadError.
 */
@Composable
fun ConsumoInternoLineaDialog(
    linea: LineaEnEdicion,
    onSeleccionarPresentacion: (Long) -> Unit,
    onCantidadChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val presentacion = linea.presentacion
    val unidadBase = linea.unidadBaseAbreviatura
    // With no presentation selected the factor falls back to 1.0, which also hides the deduction
    // hint further down.
    val factor = presentacion?.factorConversion ?: 1.0

    val foco = remember { FocusRequester() }
    // The Unit key runs this once when the dialog enters composition; runCatching swallows the
    // exception requestFocus throws if the requester is not yet attached to the quantity field, so
    // a missed focus never crashes the dialog.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Tapping outside or pressing back calls onCancelar, the same path as the Cancelar button.
    AppDialog(onDismissRequest = onCancelar, maxWidth = 480.dp) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Producto + existencia actual en unidad base.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceVariant.copy(alpha = 0.5f))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                AppIcon(
                    imageVector = AppIcons.inventory2,
                    contentDescription = null,
                    tint = cs.primary,
                    modifier = Modifier.size(20.dp)
                )
                // The weight lets the name column take the width left after the icon, so long
                // product names wrap to two lines and then ellipsize instead of overflowing the
                // row.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        linea.nombreProducto,
                        style = ty.titleMedium,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Stock is always shown in the base unit, whatever presentation is selected.
                    AppText(
                        "Existencia: " + formatearCantidad(linea.stockActualBase) + " " + unidadBase,
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }

            AppText(
                "Presentación",
                style = ty.labelLarge,
                color = cs.onSurfaceVariant
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                linea.presentaciones.forEach { p ->
                    val seleccionada = linea.presentacionId != null && p.id == linea.presentacionId
                    // Tapping a chip only reports the id; its selected state flips once the caller
                    // returns a linea with that presentacionId.
                    AppFilterChip(
                        selected = seleccionada,
                        onClick = { onSeleccionarPresentacion(p.id) },
                        label = { AppText(etiqueta(p)) }
                    )
                }
            }

            // Cantidad por presentación.
            AppTextField(
                value = linea.cantidadTexto,
                onValueChange = onCantidadChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(foco),
                label = "Cantidad",
                error = linea.cantidadError,
                leadingIcon = {
                    AppIcon(
                        imageVector = AppIcons.tag,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                },
                isError = linea.cantidadError != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { onConfirmar() }),
                textAlign = TextAlign.End,
                fontWeight = FontWeight.SemiBold
            )

            // The hint needs both a selected presentation and a factor other than 1, since a
            // factor of 1 would only repeat the typed quantity. A null cantidadAprox counts as 0.
            // In the preview, if cantidadAprox is 6.0 with Six pack (factor 6.0), it shows 6 × 6 =
            // 36 bot. The Done key on the field above calls onConfirmar, just like the main
            // button.
            if (factor != 1.0 && presentacion != null) {
                AppText(
                    "Se descontarán " + formatearCantidad((linea.cantidadAprox ?: 0.0) * factor) +
                        " " + unidadBase + " (1 " + presentacion.nombrePresentacion + " = " +
                        formatearCantidad(factor) + " " + unidadBase + ")",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant
                )
            }

            // Alignment.End in spacedBy pushes both buttons to the right edge while keeping the
            // medium gap between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                AppTextButton(onClick = onCancelar) { AppText("Cancelar") }
                AppButton(onClick = onConfirmar) {
                    // A null uid shows Agregar and any uid shows Guardar; both labels call the
                    // same onConfirmar.
                    AppText(if (linea.uid == null) "Agregar" else "Guardar")
                }
            }
        }
    }
}

/**
 * A factor of exactly 1.0 shows just the name. Any other factor adds the amount and the
 * presentation's own unidadAbreviatura, not the line's base unit, so a factor of 24 with unit u
 * reads as the name followed by (24 u).
 */
private fun etiqueta(p: PresentacionLocal): String =
    if (p.factorConversion == 1.0) p.nombrePresentacion
    else p.nombrePresentacion + " (" + formatearCantidad(p.factorConversion) +
        " " + p.unidadAbreviatura + ")"

// ── Previews ────────────────────────────────────────────────────────────────

private fun presentacionEjemplo(
    id: Long,
    nombre: String,
    factor: Double,
    principal: Boolean = false
) = PresentacionLocal(
    id = id,
    productoId = 1L,
    codigoBarras = null,
    nombrePresentacion = nombre,
    tipoPresentacion = "VENTA",
    esPrincipal = principal,
    factorConversion = factor,
    cantidadMinimaVenta = 1.0,
    precioVenta = 5.0,
    precioDescuento = null,
    precioOferta = null,
    precioFavorito = false,
    activo = true,
    permitirDescuento = false,
    activoOferta = false,
    fechaInicioOferta = null,
    fechaFinOferta = null,
    visibleEnVenta = true,
    unidadMedidaId = null,
    unidadNombre = "Unidad",
    unidadAbreviatura = "u",
    tipoCambio = null,
    diasVigenciaCambio = null,
    fechaActualizacion = null,
    subdivisionesInformativas = null,
    activarDescuentoAutomatico = false,
    cantidadMinDescuentoAut = null
)

/**
 * The preview selects Six pack (factor 6), so the deduction hint is visible next to the Botella
 * and Caja chips.
 */
@Preview(name = "Línea de consumo", widthDp = 520, heightDp = 460)
@Composable
private fun LineaConsumoPreview() {
    TiendaAppSaaSTheme {
        // uid is null here, so the confirm button reads Agregar. Every presentation built by
        // presentacionEjemplo uses unit u while the line's base unit is bot, so the chip labels
        // and the hint show different abbreviations.
        ConsumoInternoLineaDialog(
            linea = LineaEnEdicion(
                uid = null,
                productoId = 3L,
                nombreProducto = "Cerveza Victoria",
                stockActualBase = 36.0,
                unidadBaseAbreviatura = "bot",
                controlaStock = true,
                presentacionId = 21L,
                cantidadTexto = "6",
                presentaciones = listOf(
                    presentacionEjemplo(20L, "Botella", 1.0, principal = true),
                    presentacionEjemplo(21L, "Six pack", 6.0),
                    presentacionEjemplo(22L, "Caja (24 botes)", 24.0)
                )
            ),
            onSeleccionarPresentacion = {},
            onCantidadChange = {},
            onConfirmar = {},
            onCancelar = {}
        )
    }
}
