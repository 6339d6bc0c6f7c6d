/*
 * Holds ready-made composable lambdas that render the bodega detail content from sample data, two
 * cases in all. Each case is a pair: an inner lambda builds a BodegaDetalleContent from a
 * BodegasUiState in DETALLE mode with selectedId 1, and an outer lambda passes that inner value as
 * the content of an AppSurface painted with the theme background. The outer lambdas read the inner
 * values only when they run, so declaration order inside the object does not matter.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

object `ComposableSingletons$BodegaDetallePanelKt` {

    /**
     * Shows the sample detail unchanged, with callbacks built with no arguments and the shared
     * sample permissions.
     */
    internal val `lambda$_1002605963`: @Composable () -> Unit = {
        BodegaDetalleContent(
            state = BodegasUiState(
                selectedId = 1,
                panelMode = BodegaPanelMode.DETALLE,
                selectedDetalle = bodegaDetalleEjemplo(),
            ),
            callbacks = BodegaDetalleCallbacks(),
            permisos = permisosEjemplo,
        )
    }

    internal val `lambda$_916845802`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$_1002605963`,
        )
    }

    /**
     * Second case: same id and mode, but the detail is rewritten through a positional copy.
     */
    internal val `lambda$_1917932824`: @Composable () -> Unit = {
        BodegaDetalleContent(
            state = BodegasUiState(
                selectedId = 1,
                panelMode = BodegaPanelMode.DETALLE,
                // Keeps the sample's id and the eighth field; the trailing fields keep their defaults
                selectedDetalle = bodegaDetalleEjemplo().let { ejemplo ->
                    ejemplo.copy(
                        ejemplo.component1(),
                        "BOD-02",
                        "Almacén central",
                        "ALMACEN",
                        false,
                        false,
                        false,
                        ejemplo.component8(),
                        null,
                        null,
                    )
                },
            ),
            callbacks = BodegaDetalleCallbacks(),
            permisos = permisosEjemplo,
        )
    }

    /**
     * Wraps the rewritten-detail case the same way as the first wrapper.
     */
    internal val `lambda$1170507465`: @Composable () -> Unit = {
        AppSurface(
            backgroundColor = AppTheme.colorScheme.background,
            content = `lambda$_1917932824`,
        )
    }
}
