package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables reutilizables de LoginLayout.kt.
 */
object `ComposableSingletons$LoginLayoutKt` {
    // Contenido del botón de ayuda: icono, separación y texto.
    internal val `lambda$691083799`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.helpOutline, null)
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(
            text = "¿Necesitas ayuda?",
            style = AppTheme.typography.bodySmall,
        )
    }
}
