/*
 * Holds fixed row contents whose labels offer to add a folder, choose again, cancel or remove.
 * Each value is built once and uses RowScope as its receiver, so it can only be invoked where a
 * RowScope is in scope.
 */
package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsBuscadorImagenesDialogKt {
    /**
     * The icon has a null content description because the text next to it already names the
     * action. Dimens sets the icon size and the gap.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        AppText("Agregar carpeta")
    }
    /**
     * These hold only a text label, with no icon.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = { AppText("Volver a elegir") }
    internal val lambda_3: @Composable RowScope.() -> Unit = { AppText("Cancelar") }
    internal val lambda_4: @Composable RowScope.() -> Unit = { AppText("Quitar") }
}
