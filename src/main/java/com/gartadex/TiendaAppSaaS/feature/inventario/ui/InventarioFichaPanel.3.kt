package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip

// Pestaña de lotes: fila de filtros, columna desplazable con la sección de lotes y paginador.
@Composable
private fun ColumnScope.TabLotes(
    ficha: FichaInventario,
    contexto: ContextoLote,
    chips: List<PresentacionProductoResponse>,
    callbacks: InventarioFichaCallbacks,
    puedeAjustar: Boolean,
) {
    // The same list feeds both the rows and the empty check below.
    val lotes = ficha.lotesVisibles

    // Filtros persistentes (fuera del scroll).
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip per FiltroLotes entry. Only the entry equal to ficha.filtroLotes is shown
        // selected, and a click reports it through onFiltroLotes.
        FiltroLotes.entries.forEach { filtro ->
            AppFilterChip(
                selected = filtro == ficha.filtroLotes,
                onClick = { callbacks.onFiltroLotes(filtro) },
                label = { Text(filtro.label) },
            )
        }
    }

    // ── Scroll independiente SOLO de la lista de lotes ──
    // weight(1f): ocupa el espacio restante de la columna y el contenido
    // interno se desplaza con scroll propio.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        SeccionFicha(
            cargado = ficha.lotesCargado,
            loading = ficha.lotesLoading,
            error = ficha.lotesError,
            vacio = lotes.isEmpty(),
            textoVacio = "Sin lotes registrados",
            onReintentar = callbacks.onReintentarLotes,
        ) {
            Column(modifier = Modifier.padding(Dimens.spaceMedium)) {
                lotes.forEachIndexed { i, lote ->
                    if (i > 0) {
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = Dimens.spaceSmall),
                        )
                    }
                    // When the user cannot adjust, onAjustar is null rather than a no-op. The
                    // lambda ignores its argument and always passes the lote from this iteration.
                    FilaLote(
                        lote = lote,
                        contexto = contexto,
                        onAjustar =
                            if (puedeAjustar)
                                {
                                    { _ ->
                                        callbacks.onAjustarLote(lote)
                                    }
                                }
                            else null,
                    )
                }
            }
        }
    }

    // Sits outside the weighted column, so the paginator stays below the scrolling list. Its page
    // and total come from ficha.lotes, while the rows come from lotesVisibles.
    PaginaFicha(
        page = ficha.lotes.number,
        totalPages = ficha.lotes.totalPages,
        loading = ficha.lotesLoading,
        onPage = callbacks.onPaginaLotes,
    )
}
