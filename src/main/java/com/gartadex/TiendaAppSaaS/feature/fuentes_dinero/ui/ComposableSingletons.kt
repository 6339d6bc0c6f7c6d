/*
 * Builds fixed sample screens of the money-source form panel for previews, one in create mode and
 * one in edit mode. Each sample feeds a hand-made FuentesUiState and default FuenteFormCallbacks
 * into FuenteFormPanel. Each surface lambda wraps its panel lambda in an AppSurface on the theme
 * background.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lambdas composables compartidas por FuenteFormPanel y sus vistas previas.
internal object ComposableSingletons {

    /**
     * The RowScope receiver lets this label be passed as the content of a row-based slot, such as
     * a button's.
     */
    val cancelarLabel: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

    /**
     * Create mode has no fuenteId, and the rate is given as the text "3.5", since the form state
     * holds it as a string.
     */
    val crearFormPanel: @Composable () -> Unit = {
        FuenteFormPanel(
            uiState = FuentesUiState(
                mode = FuentePanelMode.CREAR,
                formState = FuenteFormState(
                    codigo = "BANCO_BI",
                    nombre = "Banco Industrial",
                    tipo = TipoFuente.BANCO,
                    tasa = "3.5",
                    activa = true,
                ),
            ),
            callbacks = FuenteFormCallbacks(),
        )
    }

    /**
     * The panel lambda is read only when this lambda runs, so it does not depend on property
     * order.
     */
    val crearSurface: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = crearFormPanel)
    }

    /**
     * Edit mode fills the form from fuenteDetalleEjemplo via toFormState and sets an errorMessage,
     * so this preview shows the form's error state.
     */
    val editarFormPanel: @Composable () -> Unit = {
        FuenteFormPanel(
            uiState = FuentesUiState(
                mode = FuentePanelMode.EDITAR,
                fuenteId = 1L,
                formState = fuenteDetalleEjemplo().toFormState(),
                errorMessage = "Ya existe una fuente con ese nombre.",
            ),
            callbacks = FuenteFormCallbacks(),
        )
    }

    val editarSurface: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = editarFormPanel)
    }
}
