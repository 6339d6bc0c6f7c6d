/*
 * Builds design-time Compose previews for the inventory count product panels. Four private samples
 * fill a ConteosUiState for ConteoProductosRegistradosPanel, and two fill one for
 * ConteoProductoDelConteoPanel. Each sample passes a default ConteoProductosCallbacks and a
 * full-size modifier. Every sample is rendered only through a paired @Preview function that wraps
 * it in AppSurface with the theme's background color. Nothing here holds state, because each
 * sample builds its state object inline on every composition.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Baseline items view. panelModos lists DETALLE then PRODUCTOS_REGISTRADOS, and the counters
 * describe a single page (paginaActual 0 of totalPaginas 1) where all 3 items are registered and
 * editing is allowed.
 */
@Composable
private fun ProductosRegistradosSample() {
    ConteoProductosRegistradosPanel(
        uiState = ConteosUiState(
            panelModos = listOf(ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS),
            productosRegistrados = ProductosRegistradosState(
                conteoId = 1L,
                items = itemsEjemplo(),
                totalItems = 3,
                totalRegistrados = 3,
                paginaActual = 0,
                totalPaginas = 1,
                puedeEditarProductosRegistrados = true
            )
        ),
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
@Preview(name = "Productos registrados surface", showBackground = true)
private fun ProductosRegistradosSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductosRegistradosSample()
    }
}

/**
 * Audit-records view. The single bodega has id 1, which selectedBodegaId points at.
 * registrosCargados is true, with 7 records loaded out of a registrosTotalElementos of 7, while 2
 * of the 3 items are registered.
 */
@Composable
private fun ProductosRegistradosConRegistrosSample() {
    ConteoProductosRegistradosPanel(
        uiState = ConteosUiState(
            panelModos = listOf(ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS),
            bodegas = listOf(
                BodegaResumenResponse(
                    id = 1L,
                    nombre = "Tienda principal",
                    esPrincipal = true,
                    activa = true
                )
            ),
            productosRegistrados = ProductosRegistradosState(
                conteoId = 1L,
                totalItems = 3,
                totalRegistrados = 2,
                paginaActual = 0,
                totalPaginas = 1,
                registrosTotalElementos = 7,
                selectedBodegaId = 1L,
                vistaActiva = ConteoRegistrosVista.REGISTROS,
                registros = registrosAuditoriaEjemplo(),
                itemsLoadedCount = 7,
                registrosCargados = true,
                puedeEditarProductosRegistrados = true
            )
        ),
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
@Preview(name = "Productos registrados con registros surface", showBackground = true)
private fun ProductosRegistradosConRegistrosSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductosRegistradosConRegistrosSample()
    }
}

/**
 * Sets only the record total (9) and the REGISTROS view, leaving the other
 * ProductosRegistradosState fields at their defaults. No registros list is passed even though the
 * total says 9.
 */
@Composable
private fun ProductosRegistradosVistaSample() {
    ConteoProductosRegistradosPanel(
        uiState = ConteosUiState(
            panelModos = listOf(ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS),
            productosRegistrados = ProductosRegistradosState(
                conteoId = 1L,
                puedeEditarProductosRegistrados = true,
                registrosTotalElementos = 9,
                vistaActiva = ConteoRegistrosVista.REGISTROS
            )
        ),
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
@Preview(name = "Productos registrados vista surface", showBackground = true)
private fun ProductosRegistradosVistaSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductosRegistradosVistaSample()
    }
}

/**
 * Error case: a two-letter search term together with itemsError, with no items or paging set. It
 * previews how the panel shows a failed load while a search is active.
 */
@Composable
private fun ProductosRegistradosErrorSample() {
    ConteoProductosRegistradosPanel(
        uiState = ConteosUiState(
            panelModos = listOf(ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS),
            productosRegistrados = ProductosRegistradosState(
                conteoId = 1L,
                busqueda = "co",
                itemsError = "No se pudieron cargar los productos"
            )
        ),
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
@Preview(name = "Productos registrados error surface", showBackground = true)
private fun ProductosRegistradosErrorSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductosRegistradosErrorSample()
    }
}

/**
 * Single-product view with both isAdmin and isCentralRol true. conteoId 11 is set on
 * ProductoDelConteoState, while conteoEnEdicion comes from conteoDetalleEjemplo.
 */
@Composable
private fun ProductoDelConteoSample() {
    ConteoProductoDelConteoPanel(
        uiState = ConteosUiState(
            conteoEnEdicion = conteoDetalleEjemplo(),
            productoDelConteo = ProductoDelConteoState(
                conteoId = 11L,
                item = itemEjemploDetalle()
            )
        ),
        isAdmin = true,
        isCentralRol = true,
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
@Preview(name = "Producto del conteo surface", showBackground = true)
private fun ProductoDelConteoSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductoDelConteoSample()
    }
}

/**
 * Copies the sample item into the CON_DIFERENCIA state. The numbers keep diferencia equal to
 * cantidadFisica minus cantidadSistema: 52 − 56 = −4, a negative difference.
 */
@Composable
private fun ProductoDelConteoDiferenciaSample() {
    ConteoProductoDelConteoPanel(
        uiState = ConteosUiState(
            conteoEnEdicion = conteoDetalleEjemplo(),
            productoDelConteo = ProductoDelConteoState(
                conteoId = 11L,
                item = itemEjemploDetalle().copy(
                    estadoItem = "CON_DIFERENCIA",
                    cantidadSistema = Decimal("56"),
                    cantidadFisica = Decimal("52"),
                    diferencia = Decimal("-4")
                )
            )
        ),
        isAdmin = true,
        isCentralRol = true,
        callbacks = ConteoProductosCallbacks(),
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Paired preview for the difference case, wrapped in AppSurface like the others.
 */
@Composable
@Preview(name = "Producto del conteo con diferencia surface", showBackground = true)
private fun ProductoDelConteoDiferenciaSurfaceSample() {
    AppSurface(color = AppTheme.colorScheme.background) {
        ProductoDelConteoDiferenciaSample()
    }
}
