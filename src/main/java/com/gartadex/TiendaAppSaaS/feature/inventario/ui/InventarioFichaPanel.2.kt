package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// ── Layout compartido de sección ──────────────────────────────────────────────

@Composable
private fun SeccionFicha(
    cargado: Boolean,
    loading: Boolean,
    error: String?,
    vacio: Boolean,
    textoVacio: String,
    onReintentar: () -> Unit,
    modifier: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // Branch order matters: an error before the first load replaces the placeholders entirely.
        // loading never picks a branch; it is only passed to the error view.
        when {
            !cargado && error != null -> ErrorSeccionView(
                error = error, onReintentar = onReintentar, loading = loading
            )
            // Before the first load, four fixed 64 dp placeholders stand in, whatever the real
            // content size.
            !cargado -> repeat(4) { ShimmerBlock(height = 64.dp) }
            else -> {
                // Once data has loaded, an error no longer replaces it. The error view sits above
                // the earlier content or empty text, so a failed retry keeps what was already
                // shown.
                if (error != null) {
                    ErrorSeccionView(
                        error = error, onReintentar = onReintentar, loading = loading
                    )
                }
                // The empty text takes the place of contenido rather than sitting beside it.
                if (vacio) {
                    AppText(
                        text = textoVacio,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = Dimens.spaceExtraLarge)
                    )
                } else {
                    contenido()
                }
            }
        }
    }
}

// ── Descripción (tab) ─────────────────────────────────────────────────────────

@Composable
private fun TabDescripcion(texto: String) {
    val cs = AppTheme.colorScheme
    // clip precedes background so the tint follows the rounded shape, and padding follows it so
    // the text sits inside the tint.
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.5f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        style = AppTheme.typography.labelMedium,
        color = cs.onSurfaceVariant.copy(alpha = 0.8f)
    )
}
