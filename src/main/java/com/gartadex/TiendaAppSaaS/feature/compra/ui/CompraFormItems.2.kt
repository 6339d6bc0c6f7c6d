package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlin.math.roundToLong

/**
 * Non-finite values show "—" so that "NaN" or "Infinity" never reach Decimal. The value goes
 * through Double.toString, so 0.1 arrives as "0.1".
 */
fun Double.qCosto(): String = if (isFinite()) "Q " + formatoCosto(Decimal(toString())) else "—"

fun Double.qMoneda(): String = if (isFinite()) Decimal(toString()).formatCurrencyWithSymbol() else "—"

fun Long.qCentavos(): String = "Q " + formatoCentavos(this)

/** Igual que [qCentavos] pero con signo menos delante para montos negativos. */
fun Long.qConSigno(): String = if (this < 0L) "−" + (-this).qCentavos() else qCentavos()

/**
 * Same guard as qCosto for NaN and infinite quantities.
 */
fun Double.textoCantidad(): String =
    if (isFinite()) Decimal(toString()).textoCorto() else "—"

/** Etiqueta de la presentación, p. ej. "Caja (24 UND)". */
fun PresentacionProductoResponse.etiqueta(unidadBase: String): String {
    // A blank base unit falls back to "UND", giving "Caja (24 UND)".
    val unidad = unidadBase.ifBlank { "UND" }
    return "$nombrePresentacion (${factorConversion.textoCorto()} $unidad)"
}

// ─── Items ────────────────────────────────────────────────────────────────────
@Composable
fun CompraItemsTab(
    state: CompraUiState,
    bloqueado: Boolean,
    callbacks: CompraItemsCallbacks,
) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    val lf = state.lineaForm
    val upd = callbacks.onUpdateLinea
    // This only hides the tax field. The stored impuestoCents is not cleared and still feeds the
    // summary below.
    val admiteImpuesto = state.form.tipoDocumento != "FACTURA_CONSUMIDOR_FINAL"
    // Types without cost hide the subtotal switch and the cost comparison card.
    val costoBloqueado = lf.tipoLinea in TIPOS_SIN_COSTO
    val esCruzada = lf.tipoLinea == "BONIFICACION_CRUZADA"

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppText("Tipo de línea", style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)

        @OptIn(ExperimentalLayoutApi::class)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            TIPOS_LINEA.forEach { (valor, etiqueta) ->
                TipoLineaChip(etiqueta, lf.tipoLinea == valor, !bloqueado) {
                    // Switching the type clears any pending line error.
                    upd.invoke { it.copy(tipoLinea = valor, error = null) }
                }
            }
        }

        // Etiqueta A de la bonificación cruzada.
        if (esCruzada) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIcons.shoppingBasket, null, Modifier.size(15.dp), cs.primary)
                AppText(
                    "A — Producto comprado",
                    style = ty.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.primary,
                )
            }
        }

        CampoLinea(
            label = "Producto",
            valor = lf.nombreProducto,
            icono = AppIcons.inventory2,
            error = lf.productoError,
            habilitado = !bloqueado,
            onClick = callbacks.onAbrirSelectorProducto,
            hint = "Seleccionar producto",
            onLimpiar = if (lf.productoId != null) callbacks.onQuitarProducto else null,
        )

        // Cantidad + presentación.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top) {

            AppTextField(
                value = lf.cantidad,
                onValueChange = { raw ->
                    upd { l -> l.copy(cantidad = raw, error = null) }
                },
                label = "Cantidad",
                leadingIcon = {
                    AppIcon(AppIcons.inventory2, null, Modifier.size(18.dp), cs.onSurfaceVariant)
                },
                enabled = !bloqueado, error = lf.cantidadError != null, errorText = lf.cantidadError,
                textAlign = TextAlign.End,
                modifier = Modifier.weight(0.9f),
            )
            // The 0.9 and 1.1 weights make the presentation field slightly wider than quantity.
            Box(modifier = Modifier.weight(1.1f)) {
                CampoPresentacion(state, bloqueado, callbacks)
            }
        }

        // Switch para ingresar por subtotal; solo cuando el tipo de línea tiene costo.
        if (!costoBloqueado) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(
                        "Ingresar por subtotal",
                        style = ty.labelLarge,
                        color = cs.onSurface,
                    )
                    AppText(
                        "Escribe el subtotal del item y se calcula el costo x presentación.",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                AppSwitch(
                    checked = lf.ingresarPorSubtotal,
                    onCheckedChange = { on -> upd { it.copy(ingresarPorSubtotal = on) } },
                    enabled = !bloqueado,
                )
            }
        }

        // Costo + impuesto o cargo (no aplica en factura de consumidor final).
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top) {
            Box(modifier = Modifier.weight(1f)) {
                CampoCosto(lf, bloqueado, upd)
            }
            Box(modifier = Modifier.weight(1f)) {
                if (admiteImpuesto) {
                    ImpuestoLineaField(
                        impuestoCents = lf.impuestoCents,
                        onImpuestoCambiado = { c -> upd { it.copy(impuestoCents = c) } },
                        habilitado = !bloqueado,
                        label = if (esCruzada) "Impuesto A" else "Impuesto o cargo",
                    )
                }
            }
        }

        DescuentoLinea(lf, bloqueado, upd)

        if (lf.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") {
            BonificacionMismoProducto(state, bloqueado, callbacks)
        }

        // Producto B de la bonificación cruzada.
        if (esCruzada) {
            ProductoBCruzada(state, bloqueado, callbacks)
        }

        // Motivo de la línea: obligatorio para OTRO; se muestra también si ya tiene texto.
        if (lf.tipoLinea == "OTRO" || lf.motivoLinea.isNotBlank()) {
            AppTextField(
                value = lf.motivoLinea,
                onValueChange = { raw -> upd { it.copy(motivoLinea = raw, motivoLineaError = null) } },
                label = if (lf.tipoLinea == "OTRO") "Motivo *" else "Motivo",
                leadingIcon = {
                    AppIcon(AppIcons.inventory2, null, Modifier.size(18.dp), cs.onSurfaceVariant)
                },
                enabled = !bloqueado, error = lf.motivoLineaError != null,
                errorText = lf.motivoLineaError ?: "${lf.motivoLinea.length}/300",
                singleLine = false,
                minLines = 2,
                maxLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Resumen unificado para REGULAR/OFERTA/CANJE/OTRO.
        val unificada = lf.tipoLinea in listOf("REGULAR", "OFERTA", "CANJE", "OTRO")
        // An empty or unparsable quantity counts as 0, so the summary math below never sees null.
        val cant  = numeroOrNull(lf.cantidad) ?: 0.0
        // Costo por presentación en centavos.
        val costoUnitCents = (lf.costoPresentacionValue?.times(100))?.roundToLong() ?: 0L

        // Comparación contra el costo anterior de la presentación, solo en tipos con costo.
        if (!unificada && !costoBloqueado) {
            val costoAnt = lf.costoAnteriorPresentacionCents
            // The card needs a positive previous cost and an entered new cost; without a previous
            // cost there is nothing to compare against.
            if (costoAnt != null && costoAnt > 0 && lf.costoPresentacionValue != null) {
                CostoComparacionCard(
                    costoAnteriorPresentacionCents = costoAnt,
                    costoNuevoPresentacionCents = costoUnitCents,
                    precioVentaActualCents = lf.precioVentaCents,
                )
            }
        }

        when {
            // BONIFICACION_GRUPAL is checked before the unified types and gets its own builder
            // instead of a summary.
            lf.tipoLinea == "BONIFICACION_GRUPAL" -> {
                GrupalBuilderSection(lf, bloqueado, callbacks)
            }
            unificada -> {
                // The summary stays hidden until either quantity or unit cost is non-zero.
                if (cant > 0 || costoUnitCents > 0L) {
                    ResumenLineaCard(
                        costoAnteriorPresentacionCents = lf.costoAnteriorPresentacionCents,
                        costoNuevoPresentacionCents = costoUnitCents,
                        cantidadDisplay = "${(cant * lf.factorValue).textoCantidad()} ${lf.unidadBaseAbrev.ifBlank { "UND" }.uppercase()}",
                        subtotalCents = ((lf.costoPresentacionValue ?: 0.0) * cant * 100).roundToLong(),
                        descuentoCents = lf.descuentoComercialCents ?: 0L,
                        impuestoCents = lf.impuestoCents ?: 0L,
                        precioVentaCents = lf.precioVentaCents,
                        descuentoPct = if (!lf.descuentoComercialEsMonto) lf.descuentoComercialPct.ifBlank { null } else null,
                    )
                }
            }
            else               -> LineaPreviewResumen(lf)
        }

    }
}

/** Subtotal en centavos: costo de la presentación × cantidad. */
private fun subtotalDesdeCosto(cantidad: String, costoPresentacion: String): Long? {
    val costo = numeroOrNull(costoPresentacion) ?: return null
    val cant  = numeroOrNull(cantidad) ?: return null
    // Returns null for an unparsable cost or quantity, or when quantity ≤ 0. For example, 2 × 7.25
    // gives 1450 cents.
    return if (cant > 0) (costo * cant * 100).roundToLong() else null
}
