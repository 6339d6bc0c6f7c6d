/*
 * Holds one stored composable that draws the close icon from AppIcons at Dimens.smallIconSize,
 * tinted with the theme's onSurfaceVariant color and passed the text "Limpiar".
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

object ComposableSingletonsAppMoneyFieldKt {
    /**
     * Because this is a stored val, every use shares this one lambda instance rather than creating
     * a new one.
     */
    internal val `lambda$-1098456457`: @Composable (() -> Unit) = {
        AppIcon(
            AppIcons.close,
            "Limpiar",
            Modifier.size(Dimens.smallIconSize),
            MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
