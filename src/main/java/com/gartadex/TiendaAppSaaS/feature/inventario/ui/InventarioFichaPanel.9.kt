package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.ui.HistorialCostoCard
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Pestaña Kardex — Append-only, inmutable.
 * Los registros NUNCA se pueden editar ni eliminar.
 */
@Composable
private fun ColumnScope.TabKardex(ficha: FichaInventario, callbacks: InventarioFichaCallbacks) {
    TabDescripcion(
        "Historial de movimientos del producto. Cada registro representa un evento " +
        "que afectó el stock: compras, ventas, ajustes o transferencias. " +
        "Los registros son inmutables."
    )

    // Only the rows in kardex.content are drawn, and each row is display-only with no edit or
    // delete action, which keeps the records immutable.
    ficha.kardex.content.forEach { kardex ->
        KardexRow(kardex)
    }
}

@Composable
fun KardexRow(kardex: KardexResumenResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    ModernCardv4 {
        // Labels wrap onto a new line when the width runs out, with 8dp between labels and 4dp
        // between lines.
        FlowRow(
            modifier              = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement  = Arrangement.spacedBy(8.dp),
            verticalArrangement   = Arrangement.spacedBy(4.dp)
        ) {
            // Fecha del movimiento
            AppText(
                text  = fechaSoloDia(kardex.fechaMovimiento),
                style = ty.labelSmall, color = cs.onSurfaceVariant,
                maxLines = 1
            )
            // Referencia (tipo doc + número si existe)
            kardex.referenciaTipo?.let { tipo ->
                val num = kardex.referenciaId?.let { " #$it" } ?: ""
                // The reference shows only when referenciaTipo is non-null, so an id without a
                // type is never shown. For example, "VENTA" with id 42 gives "VENTA #42", and a
                // null id gives "VENTA".
                AppText(
                    text  = "$tipo$num",
                    style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1
                )
            }
            // Bodega
            kardex.nombreBodega?.let {
                AppText(
                    text  = it,
                    style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Pestaña Por Bodega — muestra el stock disponible y bloqueado
 * en cada bodega.
 */
@Composable
private fun ColumnScope.TabPorBodega(
    ficha      : FichaInventario,
    contexto   : ContextoLote,
    chips      : List<PresentacionProductoResponse>,
    callbacks  : InventarioFichaCallbacks
) {
    TabDescripcion(
        "Distribución del stock de este producto en cada bodega. " +
        "Muestra las unidades disponibles y bloqueadas por ubicación."
    )
    // The selected chip comes from ficha, and a tap only reports the choice through
    // onPresentacion.
    PresentacionChips(
        presentaciones = chips,
        selectedId     = ficha.presentacionSelId,
        onSelect       = callbacks.onPresentacion
    )
    // Every stock row gets the same contexto.
    ficha.stock.forEach { item -> BodegaStockRow(item, contexto) }
}

/**
 * Pestaña Historial de Costos — los últimos 5 registros de costo del producto.
 */
@Composable
private fun ColumnScope.TabHistorialCostos(ficha: FichaInventario, callbacks: InventarioFichaCallbacks) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The label is fixed text, and the list below draws every item in ficha.historial without
    // trimming it.
    AppText(
        text  = "últimos 5",
        style = ty.labelSmall, color = cs.onSurfaceVariant
    )
    ficha.historial.forEach { costo -> HistorialCostoCard(costo) }
}
