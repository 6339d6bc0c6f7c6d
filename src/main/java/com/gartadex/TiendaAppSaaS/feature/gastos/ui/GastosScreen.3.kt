package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import kotlinx.datetime.LocalDate

/**
 * Sample state for previews only. It covers both estados, a gasto with and without proveedor, and
 * both tipoPago values. totalElements = 3 matches the list size, so one page of size 20 holds
 * everything.
 */
private fun gastosEjemplo() =
    GastosUiState(
        pagina =
            PageResponse(
                contenido =
                    listOf(
                        GastoResumenResponse(
                            gastoId = 1L,
                            correlativo = 42L,
                            codigo = "GAS-20261020-000042",
                            tipoGastoNombre = "Operativos",
                            subcategoriaGastoNombre = "Energía eléctrica",
                            descripcion = "Pago de luz de octubre",
                            proveedorNombre = "EEGSA",
                            total = Decimal("845.50"),
                            tipoPago = "DINERO",
                            fechaGasto = "2026-10-20",
                            creadoEn = "2026-10-20T09:15:00",
                            estado = "REGISTRADO",
                            creadoPorUsuarioNombre = "Ana Morales",
                        ),
                        GastoResumenResponse(
                            gastoId = 2L,
                            correlativo = 41L,
                            codigo = "GAS-20261019-000041",
                            tipoGastoNombre = "Operativos",
                            subcategoriaGastoNombre = "Consumo de mercadería",
                            descripcion = "Refacción del personal",
                            proveedorNombre = null,
                            total = Decimal("36.00"),
                            tipoPago = "ESPECIE",
                            fechaGasto = "2026-10-19",
                            creadoEn = "2026-10-19T16:40:00",
                            estado = "REGISTRADO",
                            creadoPorUsuarioNombre = "Ana Morales",
                        ),
                        GastoResumenResponse(
                            gastoId = 3L,
                            correlativo = 40L,
                            codigo = "GAS-20261018-000040",
                            tipoGastoNombre = "Administrativos",
                            subcategoriaGastoNombre = "Papelería",
                            descripcion = "Hojas y tóner",
                            proveedorNombre = "Librería El Estudiante",
                            total = Decimal("210.00"),
                            tipoPago = "DINERO",
                            fechaGasto = "2026-10-18",
                            creadoEn = "2026-10-18T11:05:00",
                            estado = "ANULADO",
                            creadoPorUsuarioNombre = "Jorge Castillo",
                        ),
                    ),
                totalElements = 3L,
                totalPages = 1,
                size = 20,
                empty = false,
            ),
        canExport = true,
        hoy = LocalDate(2026, 10, 25),
        estadoFiltro = EstadoGasto.REGISTRADO,
        fechaDesde = "2026-10-01",
        fechaHasta = "2026-10-25",
        selectedGastoId = 1L,
        panelMode = GastoPanelMode.DETALLE,
        selectedGastoDetalle = gastoDetalleEjemplo(),
    )

/**
 * At 1280x800 the list and the side panel are laid out together.
 */
@Preview(name = "Gastos", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) { GastosScreen(state = gastosEjemplo()) }
}

@Preview(name = "Gastos sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosSinPanelPreview() = TiendaAppSaaSTheme {
    Surface(modifier = Modifier.fillMaxSize()) {
        // Clearing the selection and switching to NUEVO shows the screen with the new-gasto form
        // and no row selected.
        GastosScreen(state = gastosEjemplo().copy(selectedGastoId = null, panelMode = GastoPanelMode.NUEVO))
    }
}

@Preview(name = "Gastos vacío", widthDp = 1280, heightDp = 800)
@Composable
private fun GastosVacioPreview() = TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
    Surface(modifier = Modifier.fillMaxSize()) {
        GastosScreen(
            state = gastosEjemplo().copy(
                pagina = gastosEjemplo().pagina!!.copy(contenido = emptyList(), totalElements = 0L),
                canExport = false,
            ),
        )
    }
}
