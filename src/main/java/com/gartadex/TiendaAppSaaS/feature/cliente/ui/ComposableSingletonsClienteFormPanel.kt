/*
 * Holds fixed composable lambdas for the client form panel. Two render ClienteFormContent with
 * sample state in CREAR and EDITAR modes, and one renders the "Cancelar" label. The last two wrap
 * the CREAR and EDITAR lambdas in an AppSurface with the theme background. They read those earlier
 * vals when they compose, so each sample renders the same form with or without the surface.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables reutilizables del panel de formulario de clientes
 * (vistas previas de creación y edición y texto del botón de cancelar).
 */
internal object ComposableSingletonsClienteFormPanel {

    /**
     * In the create-mode sample, nombreError and correoError are set directly and are not derived
     * from the field values, so both errors are present even though nombre is filled.
     * ClienteFormCallbacks() is built from its defaults.
     */
    val lambda640354260: @Composable () -> Unit = {
        ClienteFormContent(
            state = ClienteUiState(
                clientePanelMode = ClientePanelMode.CREAR,
                clienteForm = ClienteFormState(
                    nombre = "juan",
                    nombreError = "El nombre es obligatorio",
                    correoError = "Correo inválido",
                ),
            ),
            callbacks = ClienteFormCallbacks(),
            onDismiss = remember { {} },
        )
    }

    /**
     * The edit-mode sample fills the form by mapping clienteDetalleEjemplo() through
     * toFormState(). It carries a form-level clienteFormError instead of field errors.
     */
    val lambdaNeg1967833938: @Composable () -> Unit = {
        ClienteFormContent(
            state = ClienteUiState(
                clientePanelMode = ClientePanelMode.EDITAR,
                clienteForm = clienteDetalleEjemplo().toFormState(),
                clienteFormError = "Ya existe un cliente con ese NIT.",
            ),
            callbacks = ClienteFormCallbacks(),
            onDismiss = remember { {} },
        )
    }

    val lambdaNeg1759241422: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar",
        )
    }

    /**
     * Puts the create-mode sample on the theme background.
     */
    val lambda1451490357: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda640354260,
        )
    }

    /**
     * Puts the edit-mode sample on the theme background.
     */
    val lambda1702548589: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambdaNeg1967833938,
        )
    }
}
