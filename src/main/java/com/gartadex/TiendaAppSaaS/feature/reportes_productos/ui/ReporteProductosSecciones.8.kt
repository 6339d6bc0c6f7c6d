package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.SeccionCard

// Builds the alert chips from the product report state and places them in a card.
@Composable
fun AlertasCard(
    state: ReporteProductosUiState,
    onAlertaClick: (AlertaProducto) -> Unit
) {
    val cs = AppTheme.colorScheme
    val rojo = cs.dangerRed
    val neutro = cs.onSurfaceVariant
    val fuerte = cs.onSurface

    // While the report is loading a placeholder value is shown instead of the data.
    fun <T> valor(
        tipo: AlertaProducto,
        data: T?,
        texto: (T) -> String,
        color: (T) -> Color
    ): ValorAlerta? {
        // The loading check comes before the null check, so every row with a ValorAlerta builder
        // stays clickable while loading, even if its data is null. Color.Unspecified lets the Text
        // fall back to its inherited color.
        if (state.isLoading) {
            return ValorAlerta(
                tipo = tipo,
                texto = "Calculando...",
                color = Color.Unspecified
            )
        }

        // Null data outside loading yields null, which renders the row as the non-clickable
        // "Próximamente" line.
        return data?.let { dato ->
            ValorAlerta(
                tipo = tipo,
                texto = texto(dato),
                color = color(dato)
            )
        }
    }

    // Rows render in list order. The last two rows always carry null and always show
    // "Próximamente". Ventas bajo costo shows the sum of the three amounts, e.g. 100 + 50 + 25
    // gives dinero(175). Costo sospechoso counts both groups but turns red only when
    // valuacionLejanaProductos > 0.
    val alertas = listOf(
        AlertaProducto.PRECIOS_SIN_AJUSTAR to ("Precios sin ajustar" to valor(
            tipo = AlertaProducto.PRECIOS_SIN_AJUSTAR,
            data = state.preciosSinAjustar,
            texto = { "${it.total}" },
            color = { if (it.total > 0) rojo else neutro }
        )),
        AlertaProducto.SIN_ROTAR to ("Sin movimiento" to valor(
            tipo = AlertaProducto.SIN_ROTAR,
            data = state.sinRotar,
            texto = { "${it.total}" },
            color = { fuerte }
        )),
        AlertaProducto.VENTAS_BAJO_COSTO to ("Ventas bajo costo" to valor(
            tipo = AlertaProducto.VENTAS_BAJO_COSTO,
            data = state.ventasBajoCosto,
            texto = { dinero(it.montoEfectivo + it.montoDigital + it.montoFiado) },
            color = { if (it.totalProductos > 0) rojo else neutro }
        )),
        AlertaProducto.COSTO_SOSPECHOSO to ("Costo sospechoso" to valor(
            tipo = AlertaProducto.COSTO_SOSPECHOSO,
            data = state.costoSospechoso,
            texto = { "${it.valuacionLejanaProductos + it.rentabilidadLejanaProductos}" },
            color = { if (it.valuacionLejanaProductos > 0) rojo else neutro }
        )),
        AlertaProducto.VENTAS_SIN_COSTO to ("Ventas sin costo" to valor(
            tipo = AlertaProducto.VENTAS_SIN_COSTO,
            data = state.ventasSinCosto,
            texto = { "${it.totalProductos}" },
            color = { if (it.totalProductos > 0) rojo else neutro }
        )),
        null to ("Bajo mínimo" to null),
        null to ("Por vencer" to null)
    )

    SeccionCard(
        titulo = "Alertas",
        icono = AppIcons.notifications,
        etiqueta = "Estado actual"
    ) {
        val onSurfaceVariant = AppTheme.colorScheme.onSurfaceVariant
        alertas.forEachIndexed { index, (_, fila) ->
            val (label, valor) = fila
            // The divider goes between rows, never above the first.
            if (index > 0) HorizontalDivider()

            if (valor == null) {
                EstadoLinea(
                    label = label,
                    valor = "Próximamente",
                    color = onSurfaceVariant
                )
            } else {
                // A tap reports the row's AlertaProducto.
                TextButton(
                    onClick = { onAlertaClick(valor.tipo) },
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 0.dp)
                ) {
                    Text(
                        text = "$label:",
                        style = MaterialTheme.typography.bodyMedium,
                        color = onSurfaceVariant
                    )
                    // The weighted spacer takes the free width, pushing the value and chevron to
                    // the end.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = valor.texto,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = valor.color
                    )
                    // The chevron is decorative, since the label text already describes the row.
                    Icon(
                        imageVector = AppIcons.chevronRight,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .size(18.dp),
                        tint = onSurfaceVariant
                    )
                }
            }
        }
    }
}

private data class ValorAlerta(
    val tipo: AlertaProducto,
    val texto: String,
    val color: Color
)
