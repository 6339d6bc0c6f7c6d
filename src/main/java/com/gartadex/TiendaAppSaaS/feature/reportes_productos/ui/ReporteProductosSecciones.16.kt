package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Top Vendidos: selector de métrica (unidades / ventas)
@Composable
private fun TopVendidosToggle(metrica: MetricaVendido, onMetricaChange: (MetricaVendido) -> Unit) {
    // Options appear in `MetricaVendido` declaration order.
    ToggleMetrica(
        opciones = MetricaVendido.entries,
        seleccionada = metrica,
        label = { it.label },
        onChange = onMetricaChange,
    )
}

// Top Vendidos: ranking según la métrica elegida
@Composable
private fun ColumnScope.TopVendidosContenido(
    top: List<TopVendido>,
    onProductoClick: (Long) -> Unit,
    metrica: MetricaVendido,
    thumbs: Map<Long, String>,
) {
    // An empty list shows the empty state and returns early, so `RankingLista` is never given an
    // empty list.
    if (top.isEmpty()) {
        EstadoVacio("Sin ventas en el per\u00edodo")
        return
    }
    // Positions start at 1 and follow the incoming list order, so `top` must already be sorted for
    // the chosen metric. The value and its unit label both switch on the same metric. A product
    // with no entry in `thumbs` gets a null thumbnail.
    RankingLista(
        items = top.mapIndexed { i, item ->
            RankItem(
                i + 1,
                item.productoId,
                item.nombre,
                if (metrica == MetricaVendido.UNIDADES) item.unidadesBase.formatCantidad()
                else item.ventasQ.formatCurrencyWithSymbol(),
                if (metrica == MetricaVendido.UNIDADES) "uds" else "vendido",
                thumbs[item.productoId],
            )
        },
        onProductoClick = onProductoClick,
    )
}

// Top de Utilidad: selector de métrica (utilidad / margen)
@Composable
private fun TopUtilidadToggle(metrica: MetricaUtilidad, onMetricaChange: (MetricaUtilidad) -> Unit) {
    ToggleMetrica(
        opciones = MetricaUtilidad.entries,
        seleccionada = metrica,
        label = { it.label },
        onChange = onMetricaChange,
    )
}

// Top de Utilidad: ranking según la métrica elegida
@Composable
private fun ColumnScope.TopUtilidadContenido(
    top: List<TopUtilidad>,
    onProductoClick: (Long) -> Unit,
    metrica: MetricaUtilidad,
    thumbs: Map<Long, String>,
) {
    // This uses the same empty-period message as Top Vendidos.
    if (top.isEmpty()) {
        EstadoVacio("Sin ventas en el per\u00edodo")
        return
    }
    // Same ranking as Top Vendidos: rank is `i + 1` in list order, and a missing thumbnail is
    // passed as null.
    RankingLista(
        items = top.mapIndexed { i, item ->
            RankItem(
                i + 1,
                item.productoId,
                item.nombre,
                if (metrica == MetricaUtilidad.UTILIDAD) item.utilidadQ.formatCurrencyWithSymbol()
                else item.margenPct.pctEntero(),
                if (metrica == MetricaUtilidad.UTILIDAD) "utilidad" else "margen",
                thumbs[item.productoId],
            )
        },
        onProductoClick = onProductoClick,
    )
}

// Iniciales del producto dentro del avatar de una fila del ranking
@Composable
private fun RankFilaIniciales(item: RankItem, ty: Typography, primero: Boolean, cs: ColorScheme) {
    // The first row uses the primary-container color, and every other row uses the surface-variant
    // color.
    AppText(
        text = inicialesProducto(item.nombre),
        color = if (primero) cs.onPrimaryContainer else cs.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = ty.labelLarge,
    )
}

/**
 * `PreciosSinAjustar` and `SinRotar` count `total`, but the three cost alerts below count
 * `totalProductos`.
 */
private fun alertasPreciosTotal(it: PreciosSinAjustar) = it.total.toString()

private fun alertasSinRotarTotal(it: SinRotar) = it.total.toString()

private fun alertasBajoCostoTotal(it: VentasBajoCosto) = it.totalProductos.toString()

private fun alertasCostoSospechosoTotal(it: CostoReferenciaSospechoso) = it.totalProductos.toString()

private fun alertasSinCostoTotal(it: VentasSinCosto) = it.totalProductos.toString()
