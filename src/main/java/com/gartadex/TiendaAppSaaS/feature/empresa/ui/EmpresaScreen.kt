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
 * An empty RowScope lambda for slots that need content but should render nothing.
 */
private val emptyRowContent: @Composable RowScope.() -> Unit = {}

/**
 * Null contentDescription: the following text already names the action for screen readers.
 */
private val editInfoButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(
        imageVector = AppIcons.edit,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Editar información")
}
