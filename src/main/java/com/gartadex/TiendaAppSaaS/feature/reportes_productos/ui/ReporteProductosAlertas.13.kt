package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto

@Composable
private fun VentasSinCostoDetalle(data: VentasSinCosto, pdf: BotonPdf) {
    val cs = AppTheme.colorScheme
    // Holds the String keys of the expanded rows. remember has no key here, so the open rows stay
    // open when data changes.
    val abiertos = remember { mutableStateOf(emptySet<String>()) }
    Explicacion("Ventas cobradas con costo 0: toda su venta aparece como ganancia. El costo se guarda al confirmar la venta, así que asignarlo después no cambia estas ventas, pero evita las siguientes.")
    // With no items, only the explanation and the empty message show. The summary cards, the PDF
    // button and the list are all skipped.
    if (data.items.isEmpty()) {
        VacioDetalle("Todas las ventas del período tienen costo.")
        return
    }
    // IntrinsicSize.Min together with each card's fillMaxHeight gives both cards the height of the
    // taller one.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Cobrado sin costo", valor = formatCurrencyWithSymbol(data.cobradoQ), sub = plural(data.lineas, "venta", "ventas"), color = cs.warningAccent)
        // The red colour appears only when some product still has no cost. At zero the card uses
        // the neutral colour.
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Siguen sin costo", valor = data.productosAunSinCosto.toString(), sub = "costo estimado ${formatCurrencyWithSymbol(data.costoEstimadoQ)}", color = if (data.productosAunSinCosto > 0) cs.dangerRed else cs.onSurfaceVariant)
    }
    DescargarPdfBoton(pdf)
    // Keyed on data so the builder lambda is rebuilt only when the report changes. It captures the
    // MutableState itself rather than its value, so opening or closing a row does not need a new
    // lambda.
    val contenido = remember(data) { { lista: LazyListScope -> ventasSinCostoDetalleContenido(data, abiertos, lista) } }
    ListaDetalle(contenido)
}

@Composable
internal fun VentaSinCostoFila(prod: VentaSinCostoProducto, abierto: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    FilaDesplegable(abierto, "ventas", onClick, { ventaSinCostoFilaFila(prod, ty, cs) }) {
        ventaSinCostoFilaDetalle(prod)
    }
}

@Composable
private fun RowScope.ventaSinCostoFilaFila(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    // The name is limited to one ellipsized line so a long name cannot push the numeric columns
    // out of place.
    Text(text = prod.nombre, style = ty.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, color = cs.onSurface, modifier = Modifier.weight(3f).padding(end = Dimens.spaceSmall))
    Text(text = prod.qVendido.toString(), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.4f).padding(end = Dimens.spaceSmall))
    Text(text = formatCurrencyWithSymbol(prod.montoSinCosto), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.6f).padding(end = Dimens.spaceSmall))
    // Column weights are 3 : 1.4 : 1.6 : 0.6, out of 6.6 in total.
    Box(modifier = Modifier.weight(0.6f), contentAlignment = Alignment.CenterEnd) { BadgeUbicacion(estaActivo = prod.estaActivo) }
}

@Composable
private fun ColumnScope.ventaSinCostoFilaDetalle(prod: VentaSinCostoProducto) {
    DetalleLinea("Últimas ventas", "${prod.qVendido} en ${prod.lineas} ${plural(prod.lineas, "venta", "ventas")} · Se guarda 0 de costo en estas líneas. El costo importa desde la siguiente venta.")
}

@Preview(name = "Alerta ventas bajo costo", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaBajoCostoPreview() {
    TiendaAppSaaSTheme {
        // costoStr 46.50 is above precioStr 34.00, so this preview shows a sale below cost.
        AsignarCostoContenido("Tangerinas", "café (8)", "Orgánico", "CAFE ORG 1LB", isLoading = false, reingresoEmitido = false, precioStr = "34.00", costoStr = "46.50", cantidadStr = "0", motivo = MotivoAsignacion.CORREGIR_PRECIO, productos = listOf(ProductoOption(1, "Tangerinas", "TANG-01", null, null, null, null, 34.0, 3, margenActual = 27.0, costoActual = 46.5)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}

@Preview(name = "Alerta costo sospechoso oscuro", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaCostoSospechosoPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        // The dark-theme variant with cost 12.00 above price 10.00 and no reason selected.
        AsignarCostoContenido("Zajorín", "abarrotes (4)", "Albañilería", "ZAJORIN VITALIBRO 250 GR", isLoading = false, reingresoEmitido = false, precioStr = "10.00", costoStr = "12.00", cantidadStr = "0", motivo = null, productos = listOf(ProductoOption(1, "Zajorín", "ZAJORIN-01", null, null, null, null, 10.0, 4, margenActual = 17.0, costoActual = 12.0)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}
