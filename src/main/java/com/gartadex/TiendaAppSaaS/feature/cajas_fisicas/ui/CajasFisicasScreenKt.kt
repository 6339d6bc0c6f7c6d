package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// ─── Layout de dos columnas ──────────────────────────────────────────────────

// Listado a la izquierda y, si está abierto, el panel lateral a la derecha con
// un ancho del 45 % del disponible, acotado entre los límites de Dimens.
@Composable
internal fun BoxWithConstraintsScope.CajasFisicasContentBody(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // For example, a maxWidth of 800dp gives 360dp before clamping. coerceIn throws if the minimum
    // exceeds the maximum.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(
        Dimens.ventasDetalleMinWidth,
        Dimens.ventasDetalleMaxWidth
    )
    Row(
        modifier              = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment     = Alignment.Top,
    ) {
        // weight(1f) gives the list whatever width the fixed-width panel and spacing leave, so it
        // fills the whole row while the panel is closed.
        AppElevatedCard(modifier = Modifier
            .weight(1f)
            .fillMaxHeight()) {
            Column(modifier = Modifier.fillMaxSize()) {
                Listado(state = state, actions = actions, permisos = permisos)
            }
        }
        // El panel lateral solo se compone mientras está abierto.
        if (abierto) {
            // The panel's width is fixed, so only the list absorbs size changes.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}
