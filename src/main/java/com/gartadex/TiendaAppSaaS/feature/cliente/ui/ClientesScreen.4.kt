package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel

// Sample state with four clients and the detail panel open, used by the previews.
fun clientesEjemplo(): ClienteUiState {
    // totalElements 4 fits on one page of size 10, so totalPages is 1. Change the three together
    // if clients are added. The rows mix null razonSocial, nitDocumento and telefono, and zero and
    // non-zero saldoPendiente, so each optional cell is previewed.
    val clientes = PageResponse<ClienteResumenResponse>(
        content = listOf(
            ClienteResumenResponse(
                idCliente = 1,
                nombre = "Juan Carlos García López",
                razonSocial = "Ferretería El Martillo",
                nitDocumento = "1234567-8",
                telefono = "55551234",
                segmentoNombre = "MAYORISTA",
                saldoPendiente = Decimal("1250.00")
            ),
            ClienteResumenResponse(
                idCliente = 2,
                nombre = "Ana Lucía Pérez",
                razonSocial = null,
                nitDocumento = null,
                telefono = "44443333",
                segmentoNombre = "VIP",
                saldoPendiente = Decimal("0")
            ),
            ClienteResumenResponse(
                idCliente = 3,
                nombre = "Distribuidora El Centenario",
                razonSocial = "El Centenario S.A.",
                nitDocumento = "889977-1",
                telefono = null,
                segmentoNombre = "FRECUENTE",
                saldoPendiente = Decimal("340.50")
            ),
            ClienteResumenResponse(
                idCliente = 4,
                nombre = "Marta Rodríguez",
                razonSocial = null,
                nitDocumento = "CF",
                telefono = "33332222",
                segmentoNombre = "REGULAR",
                saldoPendiente = Decimal("0"),
                registradoOfflineSinSincronizar = false
            )
        ),
        totalElements = 4,
        totalPages = 1,
        size = 10,
        empty = false
    )

    // hubClienteId 1L matches idCliente 1 of the first client, so the open panel and the selection
    // refer to the same row. If the sample list changes, keep these three fields pointing at a
    // client that is in it.
    return ClienteUiState(
        clientes = clientes,
        mostrarFiltros = true,
        soloActivos = true,
        seleccionado = clienteDetalleEjemplo(),
        modoPanel = ClientePanelMode.DETALLE,
        hubClienteId = 1L
    )
}

@Preview(name = "Clientes", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesPreview() {
    TiendaAppSaaSTheme {
        ClientesScreen(
            viewModel = ClienteViewModel(),
            segmentos = SegmentoUbicacionViewModel(),
            guardarArchivo = { false },
            state = clientesEjemplo(),
            actions = previewActions
        )
    }
}

@Preview(name = "Clientes sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesSinPanelPreview() {
    TiendaAppSaaSTheme {
        // All three panel fields are cleared together so the preview never shows a half-open
        // panel, for example a selection with modoPanel NINGUNO.
        ClientesScreen(
            viewModel = ClienteViewModel(),
            segmentos = SegmentoUbicacionViewModel(),
            guardarArchivo = { false },
            state = clientesEjemplo().copy(
                seleccionado = null,
                modoPanel = ClientePanelMode.NINGUNO,
                hubClienteId = null
            ),
            actions = previewActions
        )
    }
}

@Preview(name = "Clientes oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        // This uses the same state as ClientesPreview, so the only visible difference is the dark
        // theme.
        ClientesScreen(
            viewModel = ClienteViewModel(),
            segmentos = SegmentoUbicacionViewModel(),
            guardarArchivo = { false },
            state = clientesEjemplo(),
            actions = previewActions
        )
    }
}

@Preview(name = "Clientes vacío", widthDp = 1280, heightDp = 700)
@Composable
private fun ClientesVacioPreview() {
    TiendaAppSaaSTheme {
        // An empty page has totalPages 0 and is both first and last, which the list must handle
        // without a next or previous page.
        ClientesScreen(
            viewModel = ClienteViewModel(),
            segmentos = SegmentoUbicacionViewModel(),
            guardarArchivo = { false },
            state = ClienteUiState(
                clientes = PageResponse<ClienteResumenResponse>(
                    content = emptyList(),
                    totalElements = 0,
                    totalPages = 0,
                    page = 0,
                    size = 10,
                    last = true,
                    first = true
                )
            ),
            actions = previewActions
        )
    }
}
