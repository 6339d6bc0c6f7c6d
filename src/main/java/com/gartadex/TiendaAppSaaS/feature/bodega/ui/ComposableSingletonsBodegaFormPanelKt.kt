/*
 * Holds composable lambdas that render BodegaFormPanel in its create and edit modes from fixed
 * states, plus a "Cancelar" label. Each form case is paired with an outer lambda that places it as
 * the content of an AppSurface on the theme background, so the panel is drawn over the app's
 * normal backdrop.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$BodegaFormPanelKt` {

    /**
     * Row-scoped content that shows only the "Cancelar" text.
     */
    internal val `lambda$673190`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * Create mode with no selectedId, a form whose first value is "BOD-01", whose second is empty,
     * and whose nombreError is set, so the panel is drawn in its field-error state.
     */
    internal val `lambda$1182029118`: @Composable () -> Unit = {
        BodegaFormPanel(
            state = BodegasUiState(
                panelMode = BodegaPanelMode.CREAR,
                form = BodegaFormState(
                    "BOD-01",
                    "",
                    nombreError = "El nombre es requerido",
                ),
            ),
            callbacks = BodegaFormCallbacks(),
        )
    }

    internal val `lambda$_754867075`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$1182029118`,
        )
    }

    /**
     * Edit mode for id 1: the form is filled by converting the sample detail with toFormState, and
     * saveError holds a save-level message, separate from any field error.
     */
    internal val `lambda$1034104378`: @Composable () -> Unit = {
        BodegaFormPanel(
            state = BodegasUiState(
                selectedId = 1,
                panelMode = BodegaPanelMode.EDITAR,
                form = bodegaDetalleEjemplo().toFormState(),
                saveError = "Ya existe una Sala de Ventas activa. Solo se permite una por empresa.",
            ),
            callbacks = BodegaFormCallbacks(),
        )
    }

    internal val `lambda$1119864539`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$1034104378`,
        )
    }
}
