package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Header of the batch certification screen: breadcrumb, title, subtitle,
// optional refresh action and a progress bar while refreshing.
@Composable
private fun FiscalSubHeaderLote(
    subtitulo: String,
    onVolver: (() -> Unit)?,
    onRefresh: (() -> Unit)?,
    refrescando: Boolean,
) {
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left after the button. Title and subtitle
            // are cut to one line with an ellipsis, so long text never pushes the button off the
            // row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // Only the first entry receives onVolver.
                AppBreadcrumb(
                    listOf(
                        AppBreadcrumbEntry("Fiscal / SAT", onVolver),
                        AppBreadcrumbEntry("Certificar por lote"),
                    ),
                )
                AppText(
                    "Certificar por lote",
                    style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = subtitulo,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (onRefresh != null) {
                // The button is disabled while refrescando is true, so a refresh cannot be started
                // again until the current one finishes.
                AppToolbarButton(
                    icon = AppIcons.sync,
                    description = "Actualizar",
                    onClick = onRefresh,
                    enabled = !refrescando,
                )
            }
        }
        // The bar depends only on refrescando, not on onRefresh, so it still shows when the button
        // is absent. It sits below the row, under the whole header.
        if (refrescando) AppLinearProgressIndicator(Modifier.fillMaxWidth())
    }
}
