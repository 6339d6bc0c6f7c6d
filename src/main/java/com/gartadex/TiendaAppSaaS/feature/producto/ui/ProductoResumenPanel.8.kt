package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal

// Rows of the product summary's data section: code, category, stock, status and cost.
// Blank values are shown as an em dash.
@Composable
private fun ColumnScope.datosResumenCodigoCategoria(codigo: String, categoria: String) {
    // ifBlank also treats whitespace-only values as blank.
    FilaResumen(AppIcons.QrCode2, "Código", codigo.ifBlank { "—" })
    FilaResumen(AppIcons.Category, "Categoría", categoria.ifBlank { "—" })
}

@Composable
private fun ColumnScope.datosResumenStockEstado(muestraStock: Boolean, stock: Decimal, unidad: String, activo: Boolean) {
    // The stock row is optional, but the status row below is always shown.
    if (muestraStock) {
        FilaResumen(AppIcons.Straighten, "Stock disponible", stockConUnidad(stock, unidad), monto = true)
    }
    FilaResumen(
        if (activo) AppIcons.CheckCircle else AppIcons.Cancel,
        "Estado",
        if (activo) "Activo" else "Inactivo")
}

@Composable
private fun ColumnScope.datosResumenCosto(costo: Decimal, mostrarCostos: Boolean) {
    // This row is always rendered; mostrarCostos is only passed on to costoConSimbolo, which
    // decides the text shown.
    FilaResumen(AppIcons.Payments, "Costo de referencia", costoConSimbolo(costo, mostrarCostos), monto = true)
}
