package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel

// Contenido del BoxWithConstraints: dos columnas (análisis + rankings) si el
// ancho lo permite; si no, una sola columna con scroll.
@Composable
private fun BoxWithConstraintsScope.reporteProductosBoxContent(
    columnas: MutableState<Int>,
    state: ReporteProductosUiState,
    panel: ProductoPanel,
    actions: ReporteProductosActions,
) {
    // Dos columnas a partir del breakpoint definido en Dimens.
    val anchas = maxWidth >= Dimens.reportColumnsBreakpoint
    // Publishes the column count after a successful composition rather than writing caller state
    // mid-composition; it is 2 when wide and 1 otherwise.
    SideEffect { columnas.value = if (anchas) 2 else 1 }
    val padding = Modifier.padding(
        start = Dimens.spaceExtraLarge,
        end = Dimens.spaceExtraLarge,
        bottom = Dimens.spaceExtraLarge,
    )
    if (anchas) {
        // Anchura suficiente: dos columnas.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .then(padding),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // The weights add up to 1, and each column scrolls on its own.
            Column(
                modifier = Modifier
                    .weight(0.58f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                reporteProductosAnalisis(state, panel, actions)
            }
            // La columna derecha alterna entre los rankings y la ficha
            // del producto abierto.
            if (state.fichaAbierta) {
                // The ficha uses the same 0.42 weight as the rankings, so the analysis column
                // keeps its width when the ficha opens. In the single-column layout the ficha is
                // never shown, even when fichaAbierta is true.
                ProductoFichaPanel(
                    state = state,
                    ctx = contextoFicha(panel),
                    cerrarFicha = actions.cerrarFicha,
                    reintentarFicha = actions.reintentarFicha,
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight(),
                )
            } else {
                // This scroll state is remembered inside the else branch, so the rankings go back
                // to the top after the ficha closes.
                Column(
                    modifier = Modifier
                        .weight(0.42f)
                        .fillMaxHeight()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start,
                ) {
                    reporteProductosRankings(panel, state, actions)
                }
            }
        }
    } else {
        // Scroll comes before padding, so the padding lies inside the scrolled content and the
        // bottom space appears only at the end of the scroll.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            reporteProductosAnalisis(state, panel, actions)
            reporteProductosRankings(panel, state, actions)
        }
    }
}
