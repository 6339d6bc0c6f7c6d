package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import kotlinx.datetime.LocalDate

@Composable
private fun ColumnScope.TabHistorialCostos(
    ficha: FichaInventario,
    callbacks: InventarioFichaCallbacks
) {
    // The weight needs the ColumnScope receiver, so this tab must be called from inside a Column.
    // The weight gives the scrolling column the height left under its siblings, and the history
    // list scrolls within that space.
    Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
    ) {
        // The loading, error and empty states for the history come from the ficha. Retry only
        // reloads the history, through onReintentarHistorial.
        SeccionFicha(
            cargada = ficha.historialCargado,
            loading = ficha.historialLoading,
            error = ficha.historialError,
            vacia = ficha.historial.isEmpty(),
            mensajeVacio = "Sin registros de compra",
            reintentar = callbacks.onReintentarHistorial
        ) {
            // The list receives the history only through this content block, which SeccionFicha
            // decides whether to show.
            HistorialCostosLista(ficha.historial)
        }
    }
}

// --------- Preview con datos de ejemplo ---------

private fun fichaEjemplo() = FichaInventario(
    id = 101L,
    nombre = "Coca-Cola 600ml",
    unidadMedida = "UNIDAD",

    porBodega = listOf(
        StockBodegaResumenResponse(
            idInventario = 1L,
            idProducto = 101L,
            nombreProducto = "Coca-Cola 600ml",
            codigoProducto = "BEB-0012",
            idBodega = 1L,
            nombreBodega = "Tienda principal",
            cantidadActual = Decimal("120"),
            cantidadReservada = Decimal("10")
        ),
        StockBodegaResumenResponse(
            idInventario = 2L,
            idProducto = 101L,
            nombreProducto = "Coca-Cola 600ml",
            codigoProducto = "BEB-0012",
            idBodega = 2L,
            nombreBodega = "Almacén central",
            cantidadActual = Decimal("30"),
            cantidadReservada = Decimal.ZERO
        )
    ),

    lotes = PageResponse(
        data = listOf(
            LoteInventarioResumenResponse(
                idMovimiento = 1L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoMovimiento = "COMPRA",
                idReferencia = 42L,
                numeroLote = "LOTE-2026-001",
                numeroLoteProveedor = null,
                fechaVencimiento = "2026-12-15",
                cantidadMovimiento = Decimal("200"),
                stockActualLote = Decimal("120"),
                precioUnitario = Decimal("1.25"),
                montoTotal = Decimal("250"),
                reversado = false,
                nombreUsuario = "Admin",
                fechaMovimiento = "2026-09-01T10:00:00"
            ),
            LoteInventarioResumenResponse(
                idMovimiento = 2L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Almacén central",
                tipoMovimiento = "AJUSTE_POSITIVO",
                idReferencia = null,
                numeroLote = null,
                numeroLoteProveedor = null,
                fechaVencimiento = null,
                cantidadMovimiento = Decimal("30"),
                stockActualLote = Decimal("30"),
                precioUnitario = Decimal("1.30"),
                montoTotal = Decimal("39"),
                reversado = false,
                nombreUsuario = "Admin",
                fechaMovimiento = "2026-10-20T08:00:00"
            )
        ),
        totalElements = 2L,
        totalPages = 1,
        pageSize = 20,
        hasNext = false
    ),

    kardex = PageResponse(
        data = listOf(
            KardexResumenResponse(
                idMovimiento = 1L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoMovimiento = "COMPRA",
                tipoReferencia = "COMPRA",
                idReferencia = 42L,
                cantidadMovimiento = Decimal("200"),
                costoPromedioDespues = Decimal("1.25"),
                montoTotal = Decimal("250"),
                stockAntes = Decimal.ZERO,
                stockDespues = Decimal("200"),
                observacion = null,
                nombreUsuario = "Admin",
                fechaMovimiento = "2026-09-01T10:00:00"
            ),
            KardexResumenResponse(
                idMovimiento = 2L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoMovimiento = "VENTA",
                tipoReferencia = "VENTA",
                idReferencia = 99L,
                cantidadMovimiento = Decimal("5"),
                costoPromedioDespues = Decimal("1.25"),
                montoTotal = Decimal("6.25"),
                stockAntes = Decimal("200"),
                stockDespues = Decimal("195"),
                observacion = null,
                nombreUsuario = "Admin",
                fechaMovimiento = "2026-09-05T14:30:00"
            )
        ),
        totalElements = 2L,
        totalPages = 1,
        pageSize = 20,
        hasNext = false
    ),

    porBodegaCargado = true,
    lotesCargados = true,
    kardexCargado = true
)

/**
 * A fixed "today" keeps the previews the same on any clock. The first lot expires on 2026-12-15,
 * which is 38 days after this date.
 */
private val hoyEjemplo = LocalDate(2026, 11, 7)

/**
 * No tabActiva is set here, so this preview opens on the tab FichaInventario starts with. The
 * sample lots are consistent: 200 × 1.25 = 250 and 30 × 1.30 = 39.
 */
@Preview(name = "Ficha de inventario lotes", widthDp = 520, heightDp = 760)
@Composable
private fun FichaLotesPreview() {
    TiendaAppSaaSTheme {
        // The callbacks are built without arguments.
        InventarioFichaPanel(
            ficha = fichaEjemplo(),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * The dark variant is shorter, at 480 dp, to check how the kardex list fits in less height.
 */
@Preview(name = "Ficha de inventario kardex oscura", widthDp = 520, heightDp = 480)
@Composable
private fun FichaKardexOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // Only the tab changes; the data is the same. The kardex rows chain together: 200 − 5
        // leaves 195, and 5 × 1.25 = 6.25.
        InventarioFichaPanel(
            ficha = fichaEjemplo().copy(tabActiva = TabFichaInventario.KARDEX),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Preview(name = "Ficha de inventario por bodega", widthDp = 520, heightDp = 360)
@Composable
private fun FichaPorBodegaPreview() {
    TiendaAppSaaSTheme {
        // The two warehouses show 120 with 10 reserved and 30 with 0 reserved.
        InventarioFichaPanel(
            ficha = fichaEjemplo().copy(tabActiva = TabFichaInventario.POR_BODEGA),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}
