/*
 * Holds the fixed button contents for the POS form panel as row-scoped composable lambdas, each
 * showing one label through AppText.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Contenidos fijos de los botones del panel de formulario del POS. */
internal object ComposableSingletonsPosFormPanelKt {
    @JvmField
    val lambda1: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    @JvmField
    val lambda2: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Only lambda3 shows the confirm label; lambda1 and lambda2 both show the cancel label.
     */
    @JvmField
    val lambda3: @Composable RowScope.() -> Unit = {
        AppText("Confirmar")
    }
}
