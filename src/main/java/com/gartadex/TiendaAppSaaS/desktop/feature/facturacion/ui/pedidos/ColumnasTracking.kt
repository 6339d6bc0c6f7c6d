package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/** Anchos de las columnas de la tabla de seguimiento. */
internal class ColumnasTracking(val compacta: Boolean) {
    val hora = Dimens.ventasFechaColumnWidth
    /**
     * These Float entries carry no unit, unlike the 190 dp of accion.
     */
    val documento = 1.5f
    val cliente = 2.0f
    val modalidad = 0.9f
    val avance = 3.0f
    val total = 1f
    val accion = 190.dp
}
