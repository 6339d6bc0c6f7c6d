/*
 * Renders a placeholder screen for features not yet available on desktop: an optional group label,
 * then a title, then a centered notice filling the rest of the space. Colors and typography come
 * from AppTheme. The preview wraps the view in TiendaAppSaaSTheme to show it with the app's theme.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
fun PendienteEscritorioView(
    titulo: String,
    grupo: String? = null,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colorScheme

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When grupo is null, both the label and its spacer are skipped, so the title starts right
        // at the top padding.
        if (grupo != null) {
            AppText(
                text = grupo,
                color = colors.onSurfaceVariant,
                style = AppTheme.typography.labelLarge
            )
            Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        }

        AppText(
            text = titulo,
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.titleLarge
        )

        // weight(1f) gives this box all the height left after the label and title, so the notice
        // is centered in that remaining area rather than in the whole screen.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            // widthIn caps the line length on wide windows, so long text wraps into a narrow,
            // center-aligned block.
            AppText(
                text = "Próximamente disponible para escritorio",
                modifier = Modifier
                    .widthIn(max = Dimens.stateContentWidth)
                    .padding(Dimens.spaceExtraLarge),
                color = colors.onSurfaceVariant,
                style = AppTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Renders the view at a desktop-like size with both the group label and the title filled in.
 */
@Preview(widthDp = 960, heightDp = 680)
@Composable
private fun PendienteEscritorioPreview() {
    TiendaAppSaaSTheme {
        PendienteEscritorioView(
            titulo = "Configuración del sistema",
            grupo = "Administración"
        )
    }
}
