package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination

/** Paginación de la ficha. Solo se muestra con más de una página. */
@Composable
private fun PaginaFicha(page: Int, totalPages: Int, loading: Boolean, onPage: (Int) -> Unit) {
    if (totalPages > 1) {
        AppPagination(
            page = page, totalPages = totalPages, loading = loading, onPage = onPage,
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        )
    }
}

@Composable
private fun ColumnScope.TabKardex(ficha: FichaInventario, callbacks: InventarioFichaCallbacks) {
    // weight(1f) gives the list only the height left over, so the pagination below stays on screen
    // while the movements scroll; weight needs the caller's ColumnScope.
    Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Empty is judged on the current page's content only.
        SeccionFicha(
            cargado = ficha.kardexCargado, loading = ficha.kardexLoading, error = ficha.kardexError,
            vacio = ficha.kardex.content.isEmpty(), mensajeVacio = "Sin movimientos registrados",
            onReintentar = callbacks.onReintentarKardex,
            content = { tabKardexContent(ficha, this) },
        )
    }
    // Kept outside the scrolling column so it stays pinned under the list; with one page or none
    // it draws nothing.
    PaginaFicha(
        page = ficha.kardex.number, totalPages = ficha.kardex.totalPages,
        loading = ficha.kardexLoading, onPage = callbacks.onPaginaKardex,
    )
}
