package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ColumnaShimmer

/**
 * The OpenType "tnum" feature gives every digit the same width, so numbers in a column stay
 * aligned from row to row.
 */
val TNUM = TextStyle(fontFeatureSettings = "tnum")

/**
 * Shimmer con las mismas columnas (ancho/peso) que el encabezado de la tabla de ventas.
 */
fun columnasShimmerVenta(
    compacta: Boolean,
    ocultarCliente: Boolean = false,
): List<ColumnaShimmer> {
    val col = ColumnasVenta(compacta, ocultarCliente)
    // The order and the conditions here must match VentaTableHeader column for column; otherwise
    // the shimmer placeholders will not line up with the header.
    return buildList {
        add(ColumnaShimmer.Ancho(col.fecha))
        add(ColumnaShimmer.Peso(col.documento))
        if (!compacta) add(ColumnaShimmer.Ancho(col.dia))
        if (!ocultarCliente) add(ColumnaShimmer.Peso(col.cliente))
        if (!compacta) {
            add(ColumnaShimmer.Peso(col.cajero))
            add(ColumnaShimmer.Peso(col.modalidad))
            add(ColumnaShimmer.Peso(col.estado))
        }
        add(ColumnaShimmer.Peso(col.pago))
        if (!compacta) add(ColumnaShimmer.Peso(col.tipo))
        add(ColumnaShimmer.Peso(col.total))
    }
}

@Composable
private fun VentaTableHeader(col: ColumnasVenta) {
    val headerStyle = AppTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val headerColor = AppTheme.colorScheme.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight)
            .background(AppTheme.colorScheme.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Fecha and, when shown, día take a fixed width. The other columns share the remaining row
        // width by weight.
        AppText("FECHA", modifier = Modifier.width(col.fecha), color = headerColor, style = headerStyle)
        AppText("N° DOC", modifier = Modifier.weight(col.documento), color = headerColor, style = headerStyle)
        // Compact mode drops día, cajero, modalidad, estado and tipo, keeping only fecha,
        // documento, cliente, pago and total.
        if (!col.compacta) {
            AppText("DÍA", modifier = Modifier.width(col.dia), color = headerColor, style = headerStyle)
        }
        // The cliente column can be hidden on its own, separately from compact mode.
        if (!col.ocultarCliente) {
            AppText("CLIENTE", modifier = Modifier.weight(col.cliente), color = headerColor, style = headerStyle)
        }
        if (!col.compacta) {
            AppText("CAJERO", modifier = Modifier.weight(col.cajero), color = headerColor, style = headerStyle)
            AppText("MODALIDAD", modifier = Modifier.weight(col.modalidad), color = headerColor, style = headerStyle)
            AppText(
                "ESTADO",
                modifier = Modifier.weight(col.estado),
                color = headerColor,
                textAlign = TextAlign.Center,
                style = headerStyle,
            )
        }
        AppText(
            "PAGO", modifier = Modifier.weight(col.pago), color = headerColor,
            textAlign = TextAlign.Center, style = headerStyle,
        )
        if (!col.compacta) {
            AppText(
                "TIPO",
                modifier = Modifier.weight(col.tipo),
                color = headerColor,
                textAlign = TextAlign.Center,
                style = headerStyle,
            )
        }
        AppText(
            "TOTAL", modifier = Modifier.weight(col.total), color = headerColor,
            textAlign = TextAlign.End, style = headerStyle,
        )
    }
    // The divider sits outside the Row, so it spans the full width below the padded header.
    AppDivider()
}

/**
 * Blank names count as absent. The third flag is true only when both names are present and equal,
 * so two missing names give false.
 */
private fun VentaResumenResponse.personasUi(): VentaPersonasUi {
    val cajero = confirmadoPorNombre?.takeIf { it.isNotBlank() }
    val facturador = creadoPorNombre?.takeIf { it.isNotBlank() }
    return VentaPersonasUi(
        cajero,
        facturador,
        cajero != null && cajero == facturador,
    )
}
