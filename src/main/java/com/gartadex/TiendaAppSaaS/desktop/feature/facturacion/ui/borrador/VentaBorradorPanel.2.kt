package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

// Draws the draft sale panel inside an elevated card.
@Composable
fun VentaBorradorContent(
    st: VentaBorradorUiState,
    modoEdicion: Boolean,
    puedeDescartar: Boolean,
    puedeAgregar: Boolean,
    acciones: VentaBorradorAcciones,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier) {
        // The body takes modoEdicion first, then two Booleans in a row; swapping puedeDescartar
        // and puedeAgregar would still compile.
        VentaBorradorContentBody(modoEdicion, st, acciones, puedeDescartar, puedeAgregar, cs)
    }
}
