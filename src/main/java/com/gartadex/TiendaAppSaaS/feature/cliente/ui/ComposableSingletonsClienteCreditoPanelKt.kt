package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Contenidos de vista previa del panel de credito del cliente con datos de ejemplo.
 */
internal object ComposableSingletonsClienteCreditoPanelKt {
    // Panel en modo credito con un error de validacion en el formulario.
    internal val lambda1676635711: @Composable () -> Unit = {
        ClienteCreditoPanel(
            uiState = ClienteUiState(
                panelMode = ClientePanelMode.CREDITO,
                creditoSeleccionado = creditoEjemplo(),
                form = ClienteCreditoFormState(ajusteError = "El motivo es obligatorio"),
            ),
            callbacks = ClienteCreditoCallbacks(),
            isOnline = true,
        )
    }

    /**
     * Wraps the validation-error panel in AppSurface so it draws on the theme background. It must
     * stay below lambda1676635711, because object properties initialize in declaration order and
     * an earlier reference would read null.
     */
    internal val lambda_1683096898: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = lambda1676635711,
        )
    }

    // Panel en modo credito con un credito de ejemplo sin ajuste.
    internal val lambda1896779116: @Composable () -> Unit = {
        ClienteCreditoPanel(
            uiState = ClienteUiState(
                panelMode = ClientePanelMode.CREDITO,
                creditoSeleccionado = creditoEjemplo("SIN_AJUSTE", false),
            ),
            callbacks = ClienteCreditoCallbacks(),
            isOnline = true,
        )
    }

    /**
     * Same background wrapper for the no-adjustment panel. It relies on lambda1896779116 being
     * declared above it.
     */
    internal val lambda824283341: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = lambda1896779116,
        )
    }
}
