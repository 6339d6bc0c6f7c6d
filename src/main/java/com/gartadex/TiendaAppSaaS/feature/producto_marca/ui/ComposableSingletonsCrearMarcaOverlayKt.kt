/*
 * Keeps two icon lambdas and one "Cancelar" text lambda in private vals, and a getter exposes each
 * one, so every call returns the same stored object rather than a new lambda. The icon lambdas
 * take no receiver, while the text lambda needs a RowScope receiver.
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

// Shared composable lambdas used by CrearMarcaOverlay.
object `ComposableSingletons$CrearMarcaOverlayKt` {

    /**
     * Both icons here use Dimens.smallIconSize, so changing that dimension resizes them together.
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

    /**
     * The RowScope receiver means this lambda can only run where a Row-based content slot supplies
     * that scope.
     */
    private val cancelarTextLambda: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    fun `getLambda$_198408811$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = labelIconLambda

    fun `getLambda$1660393996$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = notesIconLambda

    fun `getLambda$699291918$TiendaAppSaaSDesktop_shared`(): @Composable RowScope.() -> Unit = cancelarTextLambda
}
