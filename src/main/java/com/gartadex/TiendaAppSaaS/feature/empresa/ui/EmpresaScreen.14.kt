package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Elevated card for a company section: an icon with title and subtitle, followed by the section content.
@Composable
private fun SeccionEmpresa(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    AppElevatedCard(modifier = modifier) {
        // The inner padding is the sum of two spacing tokens, so changing either token changes it.
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // The icon is centred vertically against the combined height of the title and
            // subtitle.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The icon has no description of its own, so the title beside it is the readable
                // label for this section.
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    tint = cs.primary,
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(
                        text = titulo,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                        style = AppTheme.typography.titleSmall,
                    )
                    AppText(
                        text = subtitulo,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                    )
                }
            }
            // The content runs in the outer Column's scope, so it sits below the header and gets
            // the same spaceLarge gaps.
            content()
        }
    }
}
