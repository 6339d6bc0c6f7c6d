/*
 * Draws a read-only detail panel for one quotation in Compose. CotizacionDetallePanel draws a
 * header with a close button, then either a "Sin datos" placeholder or CotizacionDetalleReadonly.
 * That composable fills a single scrolling column with the summary's total, status, client and
 * dates. It then shows the separately loaded detalle as a loading row, an error with retry, an
 * empty message or a list of LineaRow entries. The caller owns the loading and error flags and the
 * retry and close callbacks. Fila lays out each label/value row, and the extensions documento and
 * nombreVisible supply display fallbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Panel de solo lectura del detalle de una cotización: encabezado con botón de cierre y,
 * debajo, el contenido de [CotizacionDetalleReadonly] (o "Sin datos" si no hay cotización).
 */
@Composable
fun CotizacionDetallePanel(
    cotizacion: CotizacionResumenResponse?,
    detalle: CotizacionDetalleResponse?,
    isLoadingDetalle: Boolean,
    errorDetalle: Boolean,
    onReintentar: () -> Unit,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    AppElevatedCard(
        modifier = modifier,
    ) {
        // fillMaxSize on this column is what gives the weight(1f) children below a bounded height
        // to share after the header and spacer.
        Column(modifier = Modifier.fillMaxSize().padding(Dimens.spaceLarge)) {
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    icon = AppIcons.requestQuote,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colorScheme.primary,
                )
                // weight(1f) lets the title absorb the free width, so the close button stays
                // pinned to the right edge.
                AppText(
                    text = "Detalle de cotización",
                    modifier = Modifier.weight(1f),
                    style = typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                AppTooltip(text = "Cerrar (Esc)") {
                    AppIconButton(onClick = onCerrar) {
                        AppIcon(
                            icon = AppIcons.close,
                            contentDescription = "Cerrar",
                            tint = colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            Spacer(Modifier.height(Dimens.spaceLarge))

            // With no summary, detalle, isLoadingDetalle and errorDetalle are ignored and only the
            // centered placeholder is drawn in the remaining space.
            if (cotizacion == null) {
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    AppText(text = "Sin datos", style = typography.bodySmall, color = colorScheme.onSurfaceVariant)
                }
            } else {
                // weight(1f) hands the body a bounded height, which its internal verticalScroll
                // relies on to scroll instead of growing past the card.
                CotizacionDetalleReadonly(
                    cotizacion = cotizacion,
                    detalle = detalle,
                    isLoadingDetalle = isLoadingDetalle,
                    errorDetalle = errorDetalle,
                    onReintentar = onReintentar,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * Renders the body from two sources. The summary is always present and drives the header, status,
 * info rows and breakdown. The detalle may be null and only drives the product section. Branches
 * pick colors and rows from flags such as vencida and blank-name checks.
 */
@Composable
fun CotizacionDetalleReadonly(
    cotizacion: CotizacionResumenResponse,
    detalle: CotizacionDetalleResponse?,
    isLoadingDetalle: Boolean,
    errorDetalle: Boolean,
    onReintentar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography

    // The whole body scrolls as one unit, and every product line is composed at once through
    // forEach rather than a lazy list.
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        // Header: total grande con color según vencimiento
        val (totalBg, totalFg) = if (cotizacion.vencida)
            // Expired quotations tint the total banner with the error container colors; otherwise
            // the secondary container is used.
            colorScheme.errorContainer to colorScheme.onErrorContainer
        else
            colorScheme.secondaryContainer to colorScheme.onSecondaryContainer
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(totalBg)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppText(
                formatCurrencyWithSymbol(cotizacion.total),
                style = typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = totalFg,
            )
            // documento() falls back to a "COT-" label built from numeroInterno when
            // numeroDocumento is null.
            AppText(cotizacion.documento(), style = typography.labelSmall, color = totalFg.copy(alpha = 0.7f))
        }
        Spacer(Modifier.height(16.dp))

        // Estado
        androidx.compose.foundation.layout.Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText("Estado", modifier = Modifier.weight(1f), style = typography.labelSmall, color = colorScheme.onSurfaceVariant)
            // Only ACEPTADA, CONVERTIDA and ANULADA get dedicated colors; every other value
            // returned by from shares the neutral surfaceContainerHigh chip.
            val estado = EstadoCotizacion.from(cotizacion.estado)
            val (bg, fg) = when (estado) {
                EstadoCotizacion.ACEPTADA -> colorScheme.tertiaryContainer to colorScheme.onTertiaryContainer
                EstadoCotizacion.CONVERTIDA -> colorScheme.primaryContainer to colorScheme.onPrimaryContainer
                EstadoCotizacion.ANULADA -> colorScheme.errorContainer to colorScheme.onErrorContainer
                else -> colorScheme.surfaceContainerHigh to colorScheme.onSurfaceVariant
            }
            AppText(
                estado.etiqueta,
                modifier = Modifier.clip(AppTheme.shapes.medium).background(bg).padding(horizontal = 10.dp, vertical = 4.dp),
                style = typography.labelSmall,
                color = fg,
            )
        }

        Spacer(Modifier.height(12.dp))
        com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider()
        Spacer(Modifier.height(4.dp))

        // nombreVisible picks the client name, then the reference, then "Consumidor Final", so
        // this row is never empty.
        Fila("Cliente", cotizacion.nombreVisible())
        // Referencia is added only when both names are non-blank. When the client name is blank,
        // the reference is already shown as Cliente and would otherwise appear twice.
        if (!cotizacion.nombreCliente.isNullOrBlank() && !cotizacion.nombreReferencia.isNullOrBlank()) {
            Fila("Referencia", cotizacion.nombreReferencia)
        }
        if (!cotizacion.creadoPorNombre.isNullOrBlank()) {
            Fila("Cotizó", cotizacion.creadoPorNombre)
        }
        // Keeps date and minutes only, e.g. "aaaa-mm-ddThh:mm:ss" becomes "aaaa-mm-dd hh:mm"; a
        // null fechaCreacion omits the row.
        cotizacion.fechaCreacion?.let { Fila("Creada", it.replace("T", " ").take(16)) }
        // fechaDiaMesAnio keeps the first 10 characters and reverses the dash-separated parts, so
        // "aaaa-mm-dd" is shown as "dd/mm/aaaa".
        Fila("Emisión", fechaDiaMesAnio(cotizacion.fechaEmision))
        // A null due date shows "Sin vencimiento"; otherwise the formatted date gets a "(vencida)"
        // suffix when the summary is flagged as expired.
        Fila(
            "Vencimiento",
            cotizacion.fechaVencimiento?.let { fechaDiaMesAnio(it) }
                ?.let { if (cotizacion.vencida) "$it (vencida)" else it }
                ?: "Sin vencimiento",
        )

        Spacer(Modifier.height(16.dp))

        // Líneas
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "Productos",
                style = typography.labelMedium,
                color = colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
            // The count appears whenever detalle is non-null, even if errorDetalle is also true.
            if (detalle != null) {
                AppText(
                    "(${detalle.lineas.size})",
                    style = typography.labelSmall,
                    color = colorScheme.onSurfaceVariant,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Branch order matters. Loading wins over error, and an error flag or a missing detalle
        // both show the retry view. After that branch detalle is smart-cast to non-null, which
        // lets the last two branches read lineas. Lines are drawn in ascending orden; sortedBy is
        // stable, so equal orden values keep their received order.
        when {
            isLoadingDetalle -> androidx.compose.foundation.layout.Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator(
                    strokeWidth = com.gartadex.TiendaAppSaaS.core.designsystem.Dimens.progressStroke,
                    modifier = Modifier.size(16.dp),
                )
                AppText(
                    "Cargando productos…",
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
            }
            errorDetalle || detalle == null -> ErrorSeccionView(
                mensaje = "No se pudieron cargar los productos.",
                onReintentar = onReintentar,
            )
            detalle.lineas.isEmpty() -> AppText(
                "La cotización no tiene productos.",
                style = typography.bodySmall,
                color = colorScheme.onSurfaceVariant,
            )
            else -> detalle.lineas.sortedBy { it.orden }.forEach { linea ->
                LineaRow(linea)
            }
        }

        // Desglose de totales (solo si alguno es positivo; el descuento solo si lo hay)
        if (cotizacion.subtotal.signum() > 0 || cotizacion.totalImpuesto.signum() > 0 || cotizacion.totalDescuento.signum() > 0) {
            Spacer(Modifier.height(16.dp))
            AppText("Desglose", style = typography.labelMedium, color = colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            // Subtotal and Impuesto are always listed inside this block, even when zero. Because
            // the check uses signum() > 0, a total that is positive on its own does not open the
            // block, and negative amounts count as absent.
            Fila("Subtotal", formatCurrencyWithSymbol(cotizacion.subtotal))
            if (cotizacion.totalDescuento.signum() > 0) Fila("Descuento", formatCurrencyWithSymbol(cotizacion.totalDescuento))
            Fila("Impuesto", formatCurrencyWithSymbol(cotizacion.totalImpuesto))
            Fila("Total", formatCurrencyWithSymbol(cotizacion.total))
        }

    }
}

/**
 * Draws one product line in two weighted columns, 62% for name and price text and 38% for the
 * right-aligned line subtotal, followed by a divider.
 */
@Composable
private fun LineaRow(linea: CotizacionDetalleLineaResponse) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Columna izquierda: nombre arriba, cantidad/precio abajo (apilado vertical)
        Column(modifier = Modifier.weight(0.62f)) {
            AppText(linea.nombreProducto, style = typography.bodySmall, color = colorScheme.onSurface, fontWeight = FontWeight.Medium)
            // Si la línea tiene presentación se muestra su nombre y su cantidad en esa
            // presentación; si no, la abreviatura de la unidad de medida y la cantidad base.
            val unidad = linea.presentacionNombre?.takeIf { it.isNotBlank() }
                ?: linea.unidadMedidaAbreviatura?.takeIf { it.isNotBlank() }
            // Only presentacionId decides the quantity source: with an id, cantidadPresentacion is
            // used and falls back to cantidad when null. The unit label is chosen separately by
            // name, so the two can come from different sources.
            val cantidadMostrada =
                if (linea.presentacionId != null) (linea.cantidadPresentacion ?: linea.cantidad) else linea.cantidad
            // The unit is appended with a leading space only when present. For example, 3 with
            // unit "kg" gives "3 kg", while 3 with no unit gives "3" and no trailing space.
            val cant = "${sinCeros(cantidadMostrada)}${unidad?.let { " $it" }.orEmpty()}"
            val precioLista = linea.precioLista
            val pu = buildAnnotatedString {
                append("$cant × ")
                // The list price is struck through only when it strictly exceeds the unit price.
                // For example, list 12.00 and unit 10.00 gives a difference of 2.00 and a signum
                // of 1, so it renders crossed-out 12.00 followed by 10.00. Equal, lower or null
                // list prices fall to the else branch.
                if (precioLista != null && precioLista.minus(linea.precioUnitario).signum() > 0) {
                    withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                        append(formatCurrencyWithSymbol(precioLista))
                    }
                    append(" ${formatCurrencyWithSymbol(linea.precioUnitario)}")
                } else {
                    append(formatCurrencyWithSymbol(linea.precioUnitario))
                    // The per-line discount is appended only in the else branch, so a line that
                    // shows a struck-through list price never also shows its descuento.
                    if (linea.descuento.signum() > 0) {
                        append("  −${formatCurrencyWithSymbol(linea.descuento)}")
                    }
                }
            }
            AppText(pu, style = typography.labelSmall, color = colorScheme.onSurfaceVariant)
        }
        // Columna derecha: subtotal alineado a la derecha
        AppText(
            formatCurrencyWithSymbol(linea.subtotal),
            modifier = Modifier.weight(0.38f),
            style = typography.bodySmall,
            color = colorScheme.onSurface,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
        )
    }
    // Each line ends with its own divider, so the list reads as separated rows without an outer
    // container.
    com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider()
}

/**
 * Label/value row split 40/60 and top-aligned, so a wrapped value keeps its label on the first
 * line; each row adds a divider beneath itself.
 */
@Composable
private fun Fila(etiqueta: String, valor: String) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(etiqueta, modifier = Modifier.weight(0.4f), style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(valor, modifier = Modifier.weight(0.6f), style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
    }
    com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider()
}

/** Convierte una fecha ISO (`aaaa-mm-dd...`) a `dd/mm/aaaa`. */
private fun fechaDiaMesAnio(iso: String): String = iso.take(10).split("-").reversed().joinToString("/")

/**
 * Only a null numeroDocumento triggers the fallback; unlike nombreVisible, a blank string is shown
 * as is.
 */
fun CotizacionResumenResponse.documento(): String = numeroDocumento ?: "COT-$numeroInterno"
/**
 * Blank names are skipped just like null ones, so whitespace-only client and reference names both
 * end at "Consumidor Final".
 */
fun CotizacionResumenResponse.nombreVisible(): String = nombreCliente?.takeIf { it.isNotBlank() }
    ?: nombreReferencia?.takeIf { it.isNotBlank() }
    ?: "Consumidor Final"

// ══════════════════════════════════════════════════════════════════
//  PREVIEWS
// ══════════════════════════════════════════════════════════════════

@Preview @Composable
private fun CotizacionDetallePanelPreview() = TiendaAppSaaSTheme {
    // The summary has a positive subtotal, so the breakdown block renders. nombreReferencia is
    // null, so no Referencia row appears.
    val previewCot = CotizacionResumenResponse(
        id = 9, numeroInterno = 9, numeroDocumento = "COT-2026-0009",
        nombreCliente = "Cliente Ejemplo", nombreReferencia = null,
        creadoPorNombre = "Vendedor Ejemplo", moneda = "PEN",
        subtotal = Decimal("100.00"), totalImpuesto = Decimal("0.00"), totalDescuento = Decimal("0.00"), total = Decimal("100.00"),
        estado = "BORRADOR", guiaEmitida = false, numeroGuia = null,
        fechaEmision = "2026-07-09", fechaVencimiento = null, vencida = false,
        fechaCreacion = "2026-07-09", fechaActualizacion = "2026-07-09",
    )
    // detalle is null with errorDetalle true, so the preview shows the retry error section. The
    // fixed width and height give the panel's fillMaxSize and weight(1f) layout bounded space to
    // measure against.
    CotizacionDetallePanel(
        cotizacion = previewCot,
        detalle = null,
        isLoadingDetalle = false,
        errorDetalle = true,
        onReintentar = {},
        onCerrar = {},
        modifier = Modifier.width(440.dp).height(560.dp).padding(16.dp),
    )
}
