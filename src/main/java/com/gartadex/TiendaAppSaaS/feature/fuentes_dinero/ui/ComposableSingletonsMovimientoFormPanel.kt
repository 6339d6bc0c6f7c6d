/*
 * Holds the movement form's cancel-button label and a preview that renders MovimientoFormPanel in
 * NUEVO_MOVIMIENTO mode with a sample transfer. The outer preview wraps the content lambda in an
 * AppSurface filled with the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal val cancelarMovimientoButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}

/**
 * 999_999_900 centavos equals 9,999,999.00. The form's type can be changed only for items whose
 * esAjuste is false.
 */
internal val movimientoFormPanelPreviewContent: @Composable () -> Unit = {
    val state =
        FuentesUiState(
            fuenteId = 1L,
            panelMode = FuentePanelMode.NUEVO_MOVIMIENTO,
            detalle = fuenteDetalleEjemplo(),
            movimientoForm = MovimientoFormState(
                tipo = TipoMovimientoForm.TRANSFERENCIA,
                montoCentavos = 999_999_900L,
            ),
        )
    MovimientoFormPanel(
        state = state,
        callbacks = MovimientoFormCallbacks(),
        puedeCambiarTipo = { !it.esAjuste },
    )
}

internal val movimientoFormPanelPreview: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background) {
        movimientoFormPanelPreviewContent()
    }
}
