/*
 * Cancel label for the fiscal month-close flow; as a RowScope extension it only renders text and
 * has no click logic.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
internal fun RowScope.CancelarCierreBoton() {
    AppText(
        text = "Cancelar",
    )
}
