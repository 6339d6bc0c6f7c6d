package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.totalesDescuento
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider

// Contenido del documento de la cotización: cabecera, datos, líneas de producto y totales.
@Composable
private fun DocumentoContenido(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Tag de estado de la cotización.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CotizacionEstadoTag(cabecera.estado, cabecera.vencida)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            text = "COTIZACIÓN",
            color = cs.onSurface,
            style = ty.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        AppText(
            text = cabecera.documento,
            color = cs.onSurfaceVariant,
            style = ty.labelMedium,
        )
    }

    AppDashedDivider()

    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        FilaDato("Cliente", cabecera.cliente)
        cabecera.referencia?.let { FilaDato("Referencia", it) }
        cabecera.creadoPor?.let { FilaDato("Cotizó", it) }
        FilaDato("Emisión", fechaCotizacion(cabecera.fechaEmision))
        FilaDato(
            label = "Vencimiento",
            valor = cabecera.fechaVencimiento?.takeIf { it.isNotBlank() }
                ?.let(::fechaCotizacion) ?: "Sin vencimiento",
            resaltar = cabecera.vencida,
        )
        // A blank observation is omitted rather than shown as an empty row.
        detalle?.observacion?.takeIf { it.isNotBlank() }?.let { FilaTexto("Observación", it) }
    }

    AppDashedDivider()

    // Order matters: loaded detail wins over the loading and failure flags, and if all three are
    // false nothing is drawn here.
    when {
        detalle != null -> {
            val lineas = detalle.lineas
            if (lineas.isEmpty()) {
                AppText(
                    text = "Sin productos",
                    modifier = Modifier.padding(vertical = 6.dp),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            } else {
                // Lines are drawn by their orden field, not by the order the list arrives in.
                val ordenadas = lineas.sortedBy(CotizacionDetalleLineaResponse::orden)
                ordenadas.forEachIndexed { indice, linea ->
                    LineaDocumento(linea)
                    // Dividers go only between lines; the section divider below closes the last
                    // one.
                    if (indice < ordenadas.lastIndex) AppDashedDivider()
                }
            }
        }
        cargando -> Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = Dimens.progressStroke,
            )
            AppText(
                text = "Cargando productos…",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        fallo -> ErrorSeccionView(
            mensaje = "No se pudo cargar la cotización. Revisa la conexión e inténtalo de nuevo.",
            onReintentar = onReintentar,
        )
    }

    AppDashedDivider()

    // Ajuste global de las líneas: descuento o recargo.
    val ajuste = detalle?.lineas?.let(::totalesDescuento)
    // Subtotal and tax rows are hidden when zero or negative; TOTAL is always shown.
    if (cabecera.subtotal.signum() > 0) {
        FilaTotal("Subtotal", formatCurrencyWithSymbol(cabecera.subtotal), false)
    }
    ajuste?.let {
        // With neither a discount nor a surcharge, no adjustment row is shown.
        when {
            it.hayDescuento -> FilaTotal(
                "Descuento total",
                "-${formatCurrencyWithSymbol(it.ajuste)}  (${it.porcentaje}%)",
                false,
            )
            it.hayRecargo -> FilaTotal(
                "Recargo total",
                "+${formatCurrencyWithSymbol(Decimal.ZERO - it.ajuste)}",
                false,
            )
        }
    }
    if (cabecera.totalImpuesto.signum() > 0) {
        FilaTotal("Impuesto", formatCurrencyWithSymbol(cabecera.totalImpuesto), false)
    }
    FilaTotal(label = "TOTAL", valor = formatCurrencyWithSymbol(cabecera.total), destacado = true)
}
