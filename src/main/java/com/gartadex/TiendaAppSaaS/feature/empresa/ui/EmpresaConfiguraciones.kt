package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The icon has a null contentDescription because the text after it already labels the button for
 * screen readers. The Spacer keeps the two apart.
 */
private val editConfigButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(
        imageVector = AppIcons.edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Editar configuración")
}

/**
 * Held as a top-level value so the same lambda instance is reused.
 */
private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}
