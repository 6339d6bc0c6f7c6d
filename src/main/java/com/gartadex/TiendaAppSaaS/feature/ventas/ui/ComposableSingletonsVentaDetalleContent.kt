package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

// Label shown inside the close button.
internal val cerrarButtonLabel: @Composable RowScope.() -> Unit = {
    AppText(
        text = "Cerrar",
    )
}

// Sample detail with a registered return.
internal val ventaDetalleConDevolucionesPreview: @Composable () -> Unit = {
    val remember0 = remember { {} }
    val remember1 = remember { {} }
    VentaDetalleContent(
        state = VentaDetalleUiState(
            ventaId = 42L,
            fechaFiltro = LocalDate(year = 2026, monthNumber = 10, dayOfMonth = 21),
            venta = ventaDetalleEjemplo(),
            devoluciones = listOf(element = DevolucionResumenResponse(
                id = 1L,
                numeroDevolucion = "DEV-000012",
                motivo = "PRODUCTO_DANADO",
                montoTotal = Decimal.invoke(raw = "250"),
                montoExcedenteReintegro = Decimal.invoke(raw = "250"),
                cierreCaja = "Caja principal",
                fechaDevolucion = "2026-10-21T16:00:00",
                vendedor = "Laura Gómez",
            )),
        ),
        onDismiss = remember0,
        onReimprimirVenta = remember1,
    )
}

// Sample detail without returns.
internal val ventaDetallePreview: @Composable () -> Unit = {
    val remember0 = remember { {} }
    val remember1 = remember { {} }
    VentaDetalleContent(
        state = VentaDetalleUiState(ventaId = 42L, fechaFiltro = LocalDate(year = 2026, monthNumber = 10, dayOfMonth = 21), venta = ventaDetalleEjemplo()),
        onDismiss = remember0,
        onReimprimirVenta = remember1,
    )
}

// Sample detail while loading.
internal val ventaDetalleCargandoPreview: @Composable () -> Unit = {
    val remember0 = remember { {} }
    val remember1 = remember { {} }
    VentaDetalleContent(
        state = VentaDetalleUiState(
            ventaId = 42L,
            fechaFiltro = LocalDate(year = 2026, monthNumber = 10, dayOfMonth = 21),
            isLoading = true,
        ),
        onDismiss = remember0,
        onReimprimirVenta = remember1,
    )
}
