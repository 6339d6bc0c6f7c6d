package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

@Composable
fun AlertasCard(
    state: ReporteProductosUiState,
    onAlertaClick: (AlertaProducto) -> Unit,
) {
    val resumen = state.resumen

    // The list order is the on-screen order, read left to right in rows of three. A null type is
    // allowed, and such a chip gets no click handler.
    val chips: List<Pair<AlertaProducto?, Pair<String, ValorAlerta>>> = listOf(
        AlertaProducto.STOCK_MINIMO to ("Stock bajo"     to ValorAlerta(resumen.stockBajo)),
        AlertaProducto.STOCK_CERO   to ("Sin stock"      to ValorAlerta(resumen.stockCero)),
        AlertaProducto.LIMITE_MAX   to ("Exceso stock"   to ValorAlerta(resumen.sobreStock)),
        AlertaProducto.INACTIVOS    to ("Inactivos"      to ValorAlerta(resumen.inactivos)),
        AlertaProducto.SIN_PRECIO   to ("Sin precio"     to ValorAlerta(resumen.sinPrecio)),
        AlertaProducto.SIN_PROVEEDOR to ("Sin proveedor" to ValorAlerta(resumen.sinProveedor)),
    )

    SeccionCard(title = "Alertas", subtitle = "Estado de inventario",
        accentColor = Color(0xFFEF4444),
        sectionKey = "productos_alertas",
    ) {
        // Rows of three chips; short rows are padded with weighted spacers.
        chips.chunked(3).forEach { fila ->
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment     = Alignment.Top,
            ) {
                fila.forEach { (tipo, label) ->
                    AlertaChip(
                        label    = label.first,
                        valor    = label.second,
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        onClick  = tipo?.let { t -> remember(onAlertaClick, t) { { onAlertaClick(t) } } },
                    )
                }

                // Six chips make two full rows and add no spacers. With seven, the last row gets
                // two spacers, so its chip keeps a third of the width.
                repeat(3 - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Preview(showBackground = true, name = "Reportes Productos - Secciones")
@Composable
private fun SeccionesProductosPreview() {
    TiendaAppTheme(
        docena = Docena.Ninguna,
        esquema = EsquemaPrincipal.Oscuro,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            ReporteProductosTopProductosSeccion(
                productos = previewUiState.topProductos,
                periodo = "Mayo 2026",
                onVerDetalle = {},
            )
            // Previews the empty-list case.
            ReporteProductosTopProductosSeccion(
                productos = emptyList(),
                periodo = "Mayo 2026",
                onVerDetalle = {},
            )
            AlertasCard(
                state = previewUiState,
                onAlertaClick = {},
            )
        }
    }
}
