/*
 * Clear and close labels for the fiscal documents view, written as RowScope extensions that only
 * render text; callers supply the click behaviour.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
internal fun RowScope.LimpiarBoton() {
    AppText(
        text = "Limpiar",
    )
}

@Composable
internal fun RowScope.CerrarBoton() {
    AppText(
        text = "Cerrar",
    )
}
