package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme

@Preview(name = "Inventario vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun InventarioVacioPreview() {
    TiendaAppSaaSTheme {
        // Every callback is a no-op, so the preview needs no ViewModel; only the tenant name is
        // set, leaving the other fields at their defaults for an empty inventory.
        InventarioContent(
            state = InventarioUiState(tenant = TenantUi(nombre = "Abarrotes Ejemplo")),
            actions = InventarioActions(
                buscar = {},
                vista = {},
                redescubrir = {},
                paginaAnterior = {},
                paginaSiguiente = {},
                toggleApiita = {},
                redescubrirApiita = {},
                ancho = {},
                vencimientos = VencimientosCallbacks(
                    vistaDias = {},
                    puntoCorte = {},
                    eligeProducto = {},
                    nombreProducto = {},
                    codigoProducto = {},
                    importe = {},
                    rangoDesde = {},
                    rangoHasta = {},
                    calcular = {},
                ),
            ),
        )
    }
}

@Preview(name = "Inventario con error oscuro", widthDp = 1280, heightDp = 600)
@Composable
private fun InventarioErrorPreview() {
    // Dark mode here covers the error message against dark colours, while the empty preview uses
    // the default theme.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        InventarioContent(
            state = InventarioUiState(
                tenant = TenantUi(nombre = "Abarrotes Ejemplo"),
                mensajeError = "Servicio no disponible",
            ),
            actions = InventarioActions(
                buscar = {},
                vista = {},
                redescubrir = {},
                paginaAnterior = {},
                paginaSiguiente = {},
                toggleApiita = {},
                redescubrirApiita = {},
                ancho = {},
                vencimientos = VencimientosCallbacks(
                    vistaDias = {},
                    puntoCorte = {},
                    eligeProducto = {},
                    nombreProducto = {},
                    codigoProducto = {},
                    importe = {},
                    rangoDesde = {},
                    rangoHasta = {},
                    calcular = {},
                ),
            ),
        )
    }
}

private fun inventarioScreenSeleccionarTransferencia(viewModel: InventarioViewModel, producto: TransProductoUi) {
    viewModel.seleccionarProductoTransferencia(producto)
}

// Reads the screen state on each use so the panel follows state changes.
@Composable
private fun inventarioScreenFicha(
    viewModel: InventarioViewModel,
    callbacks: InventarioFichaCallbacks,
    formularios: InventarioFormulariosCallbacks,
    state: State<InventarioUiState>,
    modifier: Modifier,
    ficha: FichaInventario,
) {
    // Arguments are positional, so they must follow the parameter order of InventarioFichaContent;
    // a reordered signature could swap two values of the same type without a compile error.
    InventarioFichaContent(
        ficha,
        state.value.hoy,
        viewModel.puedeVerCostos,
        viewModel.aritmetica,
        callbacks,
        modifier,
        state.value.bodegas,
        state.value.thumbs,
        viewModel.puedeAjustar,
        viewModel.puedeTransferir,
        formularios,
    )
}

@Composable
private fun ColumnScope.inventarioContentCard(
    state: InventarioUiState,
    actions: InventarioActions,
) {
    // Fills the card and pins content to the top start, so a short or empty list sits at the top
    // instead of centring.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only VENCIMIENTOS gets its own list, which receives just the vencimientos callbacks;
        // every other vista, including any value added later, falls through to Listado.
        if (state.vista == VistaInventario.VENCIMIENTOS) {
            ListadoVencimientos(
                state,
                actions.vencimientos,
            )
        } else {
            Listado(
                state = state,
                actions = actions,
            )
        }
    }
}
