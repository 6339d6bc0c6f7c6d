package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.TrendingDown
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDateTime

// ═══════════════════════════════════════════════════════════════════════════
// PRODUCTOS VENDIDOS BAJO COSTO
// ═══════════════════════════════════════════════════════════════════════════

@Composable
private fun BajoCostoBody(
    data: ProductosVendidosBajoCostoData,
    onOpenProducto: (String) -> Unit,
) {
    // The report's own currency wins, and the global parameter is used only when the report
    // carries none. This affects only the header total.
    val moneda = data.moneda ?: Parametros.moneda
    // Holds the productoId of the single open row, or null when all rows are closed. Tapping the
    // open row closes it, and tapping another row moves the expansion there, so at most one detail
    // is visible.
    var expandida by remember { mutableStateOf<String?>(null) }

    ProductsReportHeader(
        icon = Icons.Outlined.TrendingDown,
        iconTint = MaterialTheme.colorScheme.dangerRed,
        title = "Productos vendidos bajo costo",
        subtitleParts = listOf("${data.rows.size} productos con pérdida"),
        totalLabel = "Pérdida total",
        totalValue = formatCurrencyWithSymbol(data.totalPerdidaQ, moneda),
    )

    // The header is drawn even for an empty result. Returning here also skips the trailing spacer.
    if (data.rows.isEmpty()) {
        ReportEmptyState(
            icon = Icons.Outlined.TrendingDown,
            title = "Sin ventas bajo costo en el rango",
            message = "Ningún producto se vendió por debajo de su costo. Todo lo vendido cubrió su costo.",
            accent = BrandSuccess,
        )
        return
    }

    ReportTableCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        data.rows.forEachIndexed { i, prod ->
            val abierto = prod.productoId == expandida
            BajoCostoFila(
                prod = prod,
                abierto = abierto,
                onClick = {
                    expandida = if (abierto) null else prod.productoId
                },
            )
            // A divider goes between rows only, never after the last one.
            if (i < data.rows.size - 1) ReportDivider()
        }
    }
    Spacer(Modifier.height(20.dp))
}

@Composable
private fun BajoCostoFila(
    prod: VentaBajoCostoProducto,
    abierto: Boolean,
    onClick: () -> Unit,
) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    FilaDesplegable(
        abierto = abierto,
        onClick = onClick,
        fila = {
            ProductoMiniatura(
                nombre = prod.nombre,
                urlThumbnail = prod.urlThumbnail,
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(
                    text = prod.nombre,
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        plural(prod.lineas, "venta", "ventas"),
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                    )
                    AppText(
                        "Cobrado ${formatCurrencyWithSymbol(prod.cobradoQ)}",
                        style = typography.labelSmall.merge(TNUM),
                        color = colorScheme.onSurfaceVariant,
                    )
                    AppText(
                        "Costo ${formatCurrencyWithSymbol(prod.costoQ)}",
                        style = typography.labelSmall.merge(TNUM),
                        color = colorScheme.onSurfaceVariant,
                    )
                }
            }
            AppText(
                formatCurrencyWithSymbol(prod.perdidaQ),
                style = typography.bodyMedium.merge(TNUM),
                color = colorScheme.dangerRed,
                fontWeight = FontWeight.Bold,
            )
        },
    ) {
        // A sale without numeroVenta is labelled with its ventaId instead.
        prod.detalle.forEach { l ->
            LineaVenta(
                fecha = l.fecha,
                numero = l.numeroVenta ?: l.ventaId,
                cantidad = l.cantidadPresentacion,
                presentacion = l.presentacion,
                factor = l.factor,
                cobrado = l.cobradoQ,
                costo = l.costoQ,
                perdida = l.perdidaQ,
            )
        }
        // Detalle may hold fewer lines than the product's total sales. With lineas = 12 and 5
        // detail lines, the footer reads "+ 7 ventas más con este producto…".
        VentasRestantes(lineas = prod.lineas, mostradas = prod.detalle.size)
    }
}

/** Columnas del detalle de venta de un producto bajo costo. */
@Composable
private fun LineaVenta(
    fecha: LocalDateTime,
    numero: Long,
    cantidad: Decimal,
    presentacion: String,
    factor: Decimal,
    cobrado: Decimal,
    costo: Decimal,
    perdida: Decimal,
) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    // Hour and minute are padded to two digits, so 9:05 renders as "09:05".
    val hora = "${fecha.hour.toString().padStart(2, '0')}:${fecha.minute.toString().padStart(2, '0')}"
    // A factor above 1 means the presentation bundles several units, so the line shows units. A
    // factor of 1 or less keeps the sold quantity with the presentation name in lowercase.
    val cantTxt = if (factor.compareTo(Decimal(1.0)) > 0) {
        // The quantity is converted to base units through Double arithmetic. For example, 2 of a
        // presentation with factor 12 shows "24 u.".
        val u = Decimal(cantidad.toDouble() * factor.toDouble())
        "${formatCantidadReferencia(u)} u."
    } else {
        "${formatCantidadReferencia(cantidad)} ${presentacion.lowercase()}"
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 54.dp, end = 16.dp, top = 7.dp, bottom = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // This group takes the remaining width. The fixed 60/64/60 dp amount columns then line up
        // across all detail lines.
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppText("$hora · #$numero", style = typography.labelSmall, color = colorScheme.onSurface)
            AppText("• $cantTxt", style = typography.labelSmall, color = colorScheme.onSurfaceVariant)
        }
        AppText(
            formatCurrencyWithSymbol(cobrado),
            style = typography.bodySmall.merge(ColLabel),
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.width(60.dp),
            textAlign = TextAlign.End,
        )
        AppText(
            formatCurrencyWithSymbol(costo),
            style = typography.bodySmall.merge(ColProm),
            color = colorScheme.onSurfaceVariant,
            modifier = Modifier.width(64.dp),
            textAlign = TextAlign.End,
        )
        AppText(
            formatCurrencyWithSymbol(perdida),
            style = typography.bodySmall.merge(ColTotal),
            color = colorScheme.dangerRed,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(60.dp),
            textAlign = TextAlign.End,
        )
    }
}

@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // Nothing is drawn when every sale is already listed, including when lineas is smaller than
    // the number shown.
    if (lineas <= mostradas) return
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            "+ ${lineas - mostradas} ventas más con este producto…",
            style = typography.labelSmall,
            color = colorScheme.onSurfaceVariant,
        )
    }
}

// ═══════════════════════════════════════════════════════════════════════════
// COSTO DE REFERENCIA SOSPECHOSO
// ═══════════════════════════════════════════════════════════════════════════

@Composable
private fun CostoSospechosoBody(
    data: CostoReferenciaSospechoso,
    pdf: BotonPdf,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit,
) {
    CostoSospechosoDetalle(data, pdf, puedeCorregir, onCorregir)
}

@Composable
private fun CostoSospechosoDetalle(
    data: CostoReferenciaSospechoso,
    pdf: BotonPdf,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit = {},
) {
    // The item whose sheet is open. Null means no sheet is shown.
    var sheet by remember { mutableStateOf<CostoReferenciaSospechosoItem?>(null) }

    ProductsReportHeader(
        icon = Icons.Outlined.Warning,
        iconTint = MaterialTheme.colorScheme.dangerRed,
        title = "Productos con costo de referencia sospechoso",
        subtitleParts = listOf("${data.rows.size} productos"),
        pdf = pdf,
        totalLabel = null,
        totalValue = null,
    )

    // A green check is shown when no product has a reference cost under its suggested price.
    if (data.rows.isEmpty()) {
        ReportEmptyState(
            icon = Icons.Outlined.CheckCircle,
            title = "Costos alineados con el mercado",
            message = "Ninguno de tus productos tiene un costo de referencia por debajo de lo que se sugiere vender.",
            accent = BrandSuccess,
        )
        return
    }

    ReportTableCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        data.rows.forEachIndexed { i, item ->
            key("c-" + item.productoId) {
                CostoSospechosoFila(item = item, onClick = { sheet = item })
            }
            if (i < data.rows.size - 1) ReportDivider()
        }
    }
    Spacer(Modifier.height(20.dp))

    // The sheet is composed after the table, only while an item is selected.
    sheet?.let { item ->
        CostoReferenciaSheet(
            item = item,
            puedeCorregir = puedeCorregir,
            onDismiss = { sheet = null },
            onCorregir = {
                sheet = null
                onCorregir(item)
            },
        )
    }
}

@Composable
private fun CostoSospechosoFila(item: CostoReferenciaSospechosoItem, onClick: () -> Unit) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    // Rows always use the global currency parameter. No per-report currency is read here.
    val moneda = Parametros.moneda

    ReportRow(onClick = onClick, verticalAlignment = Alignment.Top) {
        ProductoMiniatura(
            nombre = item.nombre,
            urlThumbnail = item.urlThumbnail,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            AppText(item.nombre, style = typography.bodyMedium, color = colorScheme.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The presentation name is used only when it is non-blank. The barcode falls back from
            // the presentation code to the product code and then to "—".
            AppText(
                item.presNombre?.takeIf { it.isNotBlank() }?.let { "$it · CB ${item.presCodigo ?: item.codigo ?: "—"}" }
                    ?: "Sin presentación principal",
                style = typography.labelSmall,
                color = colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                "Costo ref ${formatMoneyCompact(item.costoRefQ)} < sugerido ${formatMoneyCompact(item.sugeridoQ)}",
                style = typography.bodySmall.merge(TNUM),
                color = colorScheme.dangerRed,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The minus sign is prepended as text to the formatted difference.
        AppText(
            "-${formatCurrencyWithSymbol(item.diferenciaQ, moneda)}",
            style = typography.bodyMedium.merge(TNUM),
            color = colorScheme.dangerRed,
            fontWeight = FontWeight.Bold,
        )
    }
}
