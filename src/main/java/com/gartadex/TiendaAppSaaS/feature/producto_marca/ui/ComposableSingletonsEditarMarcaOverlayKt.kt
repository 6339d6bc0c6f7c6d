/*
 * Supplies the same three lambdas as the CrearMarcaOverlay singletons: label and notes icons at
 * Dimens.smallIconSize, and a "Cancelar" text with a RowScope receiver. Each lives in a private
 * val that its getter returns, so callers never receive a freshly built lambda.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas used by EditarMarcaOverlay.
object `ComposableSingletons$EditarMarcaOverlayKt` {

    /**
     * This is a separate copy from the CrearMarcaOverlay one, so an icon change made there does
     * not reach this overlay.
     */
    private val labelIconLambda: @Composable () -> Unit = {
        AppIcon(
            AppIcons.label,
            null,
            Modifier.size(Dimens.smallIconSize)
        )
    }

    private val notesIconLambda: @Composable () -> Unit = {
        AppIcon(
            AppIcons.notes,
            null,
            Modifier.size(Dimens.smallIconSize)
        )
    }

    private val cancelarTextLambda: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    fun `getLambda$1077341779$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = labelIconLambda

    fun `getLambda$_2140951940$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = notesIconLambda

    fun `getLambda$1900088000$TiendaAppSaaSDesktop_shared`(): @Composable RowScope.() -> Unit = cancelarTextLambda
}
