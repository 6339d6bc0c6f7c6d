package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

// Schedule icon shown by the in-process card, tinted with the warning accent.
@Composable
private fun EnProcesoIcon(cs: ColorScheme) {
    // No content description is given, so the icon carries no spoken label; nearby text must
    // convey the state.
    AppIcon(icon = AppIcons.schedule, contentDescription = null, tint = cs.warningAccent)
}
