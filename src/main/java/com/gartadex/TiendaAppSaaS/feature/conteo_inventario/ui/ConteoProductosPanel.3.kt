package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView

/**
 * Chips de los filtros activos (bodega y persona). Si la bodega no está en la lista, se muestra su número.
 */
fun chipsFiltrosProductos(
    st: ProductosRegistradosState,
    bodegas: List<BodegaResumenResponse>,
): List<Pair<ProductosRegistradosCampo, String>> = buildList {
    // The chip still appears when the list lacks this id, labelled with the number instead of a
    // name.
    st.bodegaId?.let { id -> add(ProductosRegistradosCampo.BODEGA to (bodegas.firstOrNull { it.id == id }?.nombre ?: "Bodega #$id")) }
    st.nombrePersonaFiltrada?.let { add(ProductosRegistradosCampo.PERSONA to it) }
}

/**
 * Subtítulo del encabezado. En la vista de productos cuenta los productos; en la de registros cuenta las capturas.
 * En la vista de productos cambia a "X de Y" cuando hay recorte.
 */
private fun subtituloProductos(st: ProductosRegistradosState): String? = when {
    // No subtitle until data has loaded, so no zero count flashes.
    !st.cargado -> null
    // Order matters: the product view checks for trimming first, so an untrimmed list shows only
    // the total and never "X de Y".
    !st.esVistaRegistros && !st.hayRecorte -> "${st.totalItems} producto(s) en el conteo"
    !st.esVistaRegistros -> "${st.totalFiltro} de ${st.totalItems} producto(s)"
    st.nombrePersonaFiltrada != null -> "${st.totalFiltro} captura(s) de ${st.nombrePersonaFiltrada}"
    else -> "${st.totalFiltro} captura(s) en el conteo"
}

/**
 * Estado vacío de la lista de productos, con textos distintos según la causa.
 * (1) Se buscó un código o nombre que no existe. (2) Hay filtros activos y ninguno cumple. (3) Sencillamente no se ha contado nada todavía.
 * El de registros arranca vacío, es lo normal hasta que alguien empiece a teclear.
 */
@Composable
private fun VacioProductos(
    st: ProductosRegistradosState,
    modifier: Modifier,
) {
    // Branch order sets priority: an active search wins over active filters, and filters win over
    // the plain empty message, so only one cause is ever shown.
    when {
        // A scanned product's name is preferred over the typed text; the query is trimmed so stray
        // spaces don't appear inside the quotes.
        st.busquedaActiva -> EmptyStateView(
            icon = AppIcons.searchOff,
            title = "Sin resultados para \"${st.escaneadoNombre ?: st.query.trim()}\"",
            message = if (st.esVistaRegistros) "Nadie capturó ese producto en este conteo."
            else "Ese producto no está registrado en este conteo todavía.",
            modifier = modifier,
        )
        st.filtro.hayFiltros -> EmptyStateView(
            icon = AppIcons.searchOff,
            title = "Nada con estos filtros",
            message = if (st.esVistaRegistros) "Ninguna captura del conteo cumple lo que estás filtrando."
            else "Ningún producto del conteo cumple lo que estás filtrando.",
            modifier = modifier,
        )
        st.esVistaRegistros -> EmptyStateView(
            icon = AppIcons.formatListBulleted,
            title = "Todavía no hay capturas",
            message = "Cada vez que alguien teclee una cantidad aparece una fila acá.",
            modifier = modifier,
        )
        else -> EmptyStateView(
            icon = AppIcons.inventory2,
            title = "Todavía no hay productos",
            message = "Los productos aparecen acá conforme los vas capturando.",
            modifier = modifier,
        )
    }
}
