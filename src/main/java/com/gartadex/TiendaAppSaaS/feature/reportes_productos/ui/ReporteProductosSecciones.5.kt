package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.SeccionCard
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Small, dimmed label of a report quadrant, limited to two lines.
@Composable
private fun EtiquetaCuadrante(
    texto: String,
    modifier: Modifier = Modifier
) {
    AppText(
        texto,
        modifier = modifier.padding(3.dp).widthIn(max = Dimens.reportQuadrantLabelWidth),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * Ranks best-selling products. metrica sets both the value shown per row and the highlighted
 * toggle, and a tap reports the product id.
 */
@Composable
fun TopVendidosCard(
    top: List<TopVendido>,
    metrica: MetricaVendido,
    onMetricaChange: (MetricaVendido) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>? = emptyMap()
) {
    SeccionCard(
        "Top 5 más vendidos",
        icon = AppIcons.LocalFireDepartment,
        headerAction = {
            ToggleMetrica(
                opciones = MetricaVendido.values().toList(),
                seleccionada = metrica,
                label = { it.titulo },
                onChange = onMetricaChange
            )
        }
    ) {
        // An empty list shows one placeholder instead of ranking rows.
        if (top.isEmpty()) {
            Placeholder("Sin ventas en el período")
        } else {
            // Rows keep the order of top, and the rank is 1-based, so the first entry shows 1. A
            // product with no entry in thumbs, or a null thumbs map, gets a null image URL.
            top.forEachIndexed { i, p ->
                RankingFila(
                    indice = i + 1,
                    nombre = p.nombre,
                    codigo = p.codigo,
                    etiqueta = metrica.etiquetaUnidad,
                    valor = metrica.cantidad(p),
                    imagenUrl = thumbs?.get(p.idProducto),
                    onClick = { onProductoClick(p.idProducto) }
                )
            }
        }
    }
}

@Composable
fun TopUtilidadCard(
    top: List<TopUtilidad>,
    metrica: MetricaUtilidad,
    onMetricaChange: (MetricaUtilidad) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>? = emptyMap()
) {
    SeccionCard(
        "Top 5 mayor utilidad",
        icon = AppIcons.Paid,
        headerAction = {
            ToggleMetrica(
                opciones = MetricaUtilidad.values().toList(),
                seleccionada = metrica,
                label = { it.titulo },
                onChange = onMetricaChange
            )
        }
    ) {
        if (top.isEmpty()) {
            Placeholder("Sin ventas en el período")
        } else {
            // The unit label depends only on metrica, so it is read once for all rows.
            val unidad = metrica.etiquetaUnidad
            top.forEachIndexed { i, p ->
                RankingFila(
                    indice = i + 1,
                    nombre = p.nombre,
                    codigo = p.codigo,
                    etiqueta = unidad,
                    valor = metrica.cantidad(p),
                    imagenUrl = thumbs?.get(p.idProducto),
                    onClick = { onProductoClick(p.idProducto) }
                )
            }
        }
    }
}

/**
 * Renders one button per option, in list order. Only options equal to seleccionada are marked
 * selected, so a value outside opciones leaves none selected.
 */
@Composable
private fun <T> ToggleMetrica(
    opciones: List<T>,
    seleccionada: T,
    label: (T) -> String,
    onChange: (T) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label doubles as the accessibility description, so each option is announced by its
        // visible text.
        opciones.forEach { op ->
            AppToolbarButton(
                onClick = { onChange(op) },
                text = label(op),
                contentDescription = label(op),
                selected = op == seleccionada
            )
        }
    }
}
