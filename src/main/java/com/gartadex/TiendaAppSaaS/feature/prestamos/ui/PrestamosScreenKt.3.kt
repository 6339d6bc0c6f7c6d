package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Chips de los filtros activos: cada chip quita su filtro al pulsarlo y, con más de un
 * filtro, se ofrece limpiarlos todos.
 */
@Composable
private fun FlowRowScope.FiltrosChipsContent(
    chips: List<Pair<PrestamoFiltroCampo, String>>,
    actions: PrestamosActions,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Each chip's click lambda is remembered per actions and campo, so recompositions reuse the
    // same handler until either changes. Tapping a chip removes only its own filter.
    chips.forEach { (campo, valor) ->
        Row(
            modifier =
                Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.secondaryContainer)
                    .desktopPointer(true)
                    .clickable(onClick = remember(actions, campo) { { actions.quitarFiltro(campo) } })
                    .padding(start = 10.dp, top = 4.dp, end = 6.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A single line keeps every chip the same height in the flow row.
            AppText(
                text = valor,
                style = AppTheme.typography.labelMedium,
                color = cs.onSecondaryContainer,
                maxLines = 1,
            )
            // The description names the value, so a screen reader says which filter the chip
            // removes.
            AppIcon(
                imageVector = AppIcons.Close,
                contentDescription = "Quitar $valor",
                modifier = Modifier.size(14.dp),
                tint = cs.onSecondaryContainer,
            )
        }
    }
    // The clear-all button appears only with two or more chips. A lone filter is removed by
    // tapping its chip.
    if (chips.size > 1) {
        AppTextButton(
            onClick = actions.limpiarFiltros,
        ) {
            AppText(text = "Limpiar filtros")
        }
    }
}

/** Tabla de préstamos visibles; al pulsar una fila se abre el préstamo. */
@Composable
private fun BoxScope.ListadoContenido(
    visibles: List<PrestamoResumenResponse>,
    state: PrestamosUiState,
    compacta: Boolean,
    actions: PrestamosActions,
) {
    val prestamoSeleccionadoId = state.selectedId
    // Remembered on actions so PrestamosTabla gets the same callback across recompositions. The
    // row is reduced to its id before opening.
    val abrirPrestamo =
        remember(actions) {
            { p: PrestamoResumenResponse -> actions.abrirPrestamo(p.id) }
        }
    PrestamosTabla(
        prestamos = visibles,
        selectedId = prestamoSeleccionadoId,
        compacta = compacta,
        onAbrirPrestamo = abrirPrestamo,
        modifier = Modifier.fillMaxSize(),
    )
}
