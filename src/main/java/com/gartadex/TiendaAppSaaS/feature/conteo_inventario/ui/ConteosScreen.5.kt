package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import kotlinx.datetime.LocalDate

// Sample state with one page of counts, the first one selected and its detail panel open.
private fun conteosEstadoEjemplo(): ConteosUiState = ConteosUiState(
    conteos = PageResponse(
        content = conteosEjemplo(),
        totalElements = 4,
        totalPages = 1,
        size = 20,
        empty = false,
    ),
    cargado = true,
    conteoSeleccionadoId = 1L,
    panelModos = listOf(ConteoPanelMode.DETALLE),
    conteoSeleccionado = conteoDetalleEjemplo(),
)

/**
 * This builds on the base sample, so it keeps the page of four counts. The selection,
 * conteoSeleccionado and panel modes are cleared, so only the filter row and the list show.
 */
private fun conteosConFiltrosEjemplo(): ConteosUiState = conteosEstadoEjemplo().copy(
    bodegaId = 1L,
    soloPendientes = true,
    fechaDesde = "2026-11-01",
    fechaHasta = "2026-11-07",
    panelEditarCreando = LocalDate(2026, 11, 7),
    bodegas = listOf(
        BodegaResumenResponse(
            id = 1,
            nombre = "Tienda principal",
            predeterminada = true,
            activo = true,
        ),
    ),
    conteoSeleccionadoId = null,
    panelModos = emptyList(),
    filtrosVisibles = true,
    conteoSeleccionado = null,
)

@Preview(name = "Conteo físico", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosEstadoEjemplo()),
        )
    }
}

@Preview(name = "Conteo físico sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosSinPanelPreview() {
    TiendaAppSaaSTheme(darkMode = ThemeMode.DARK) {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(
                conteosEstadoEjemplo().copy(panelModos = emptyList()),
            ),
        )
    }
}

@Preview(name = "Conteo físico vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun ConteosVaciosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(
                conteosEstadoEjemplo().let { base ->
                    base.copy(
                        conteos = base.conteos?.copy(
                            content = emptyList(),
                            totalElements = 0,
                            totalPages = 1,
                            last = true,
                        ),
                        conteoSeleccionado = null,
                    )
                },
            ),
        )
    }
}

@Preview(name = "Conteo físico con filtros", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosFiltrosPreview() {
    TiendaAppSaaSTheme {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosConFiltrosEjemplo()),
        )
    }
}

@Preview(name = "Conteo físico con filtros oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ConteosFiltrosOscuroPreview() {
    TiendaAppSaaSTheme(darkMode = ThemeMode.DARK) {
        ConteosScreen(
            onMenuClick = {},
            viewModelOverride = conteosViewModelVistaPrevia(conteosConFiltrosEjemplo()),
        )
    }
}

/**
 * Both aliases name the same type, MutableState<Boolean>, so every accessor below can be called on
 * either one. Only the function names keep the page menu and the types menu apart.
 */
private typealias HeaderMenuPaginaState = MutableState<Boolean>
private typealias HeaderMenuTiposState = MutableState<Boolean>

// State accessors and list callbacks used by ConteosScreen and Header.
private fun State<ConteosUiState>.conteosScreenState(): ConteosUiState = value

private fun HeaderMenuPaginaState.headerMenuPaginaValue(): Boolean = value

private fun HeaderMenuPaginaState.headerSetMenuPagina(value: Boolean) {
    this.value = value
}

private fun HeaderMenuTiposState.headerMenuTiposValue(): Boolean = value

private fun HeaderMenuTiposState.headerSetMenuTipos(value: Boolean) {
    this.value = value
}

/**
 * Selection passes just the row's id, not the whole summary.
 */
private fun ConteosViewModel.conteosScreenSeleccionar(it: ConteoResumenResponse) {
    seleccionar(it.id)
}

private fun ConteosViewModel.conteosScreenQuitarItemPorDefectoTarget(
    it: ConteoItemResponse,
) {
    pedirQuitarItem(it)
}

/**
 * This is the same call as the default target, but it passes conConfirmacion = true. The other
 * target relies on the parameter's default value.
 */
private fun ConteosViewModel.conteosScreenQuitarItemConfirmadoTarget(
    it: ConteoItemResponse,
) {
    pedirQuitarItem(it, conConfirmacion = true)
}
