/*
 * Holds one shared composable lambda that lays out a sync icon at the small icon size, a
 * medium-width spacer and the label "Sincronizar", and its RowScope receiver lets it fill a
 * row-shaped content slot.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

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

/**
 * These suppressions silence warnings for the backticked names containing dollar signs and for the
 * RowScope receiver, which the lambda body never references.
 */
@Suppress("unused", "UnusedReceiverParameter", "ObjectPropertyName", "ClassName")
object `ComposableSingletons$DashboardFinancieroScreenKt` {
    // Content of the "Sincronizar" outlined button: icon, gap and label.
    internal val `lambda$282614446`: @Composable (RowScope.() -> Unit) = {
        AppIcon(
            icono = AppIcons.sync,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Sincronizar")
    }
}
