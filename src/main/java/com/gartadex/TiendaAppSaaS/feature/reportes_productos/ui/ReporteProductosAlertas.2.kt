package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

@Composable
private fun CargandoDetalle() {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Always four placeholders, whatever the number of rows that will load.
        repeat(4) {
            ShimmerBlock(Dimens.controlHeight)
        }
    }
}

@Composable
private fun Explicacion(texto: String) {
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun VacioDetalle(texto: String) {
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Shows shown versus total rows, for example 20 of 135 renders "20 de 135". The text is fixed
 * Spanish.
 */
@Composable
private fun Conteo(mostrados: Int, total: Long) {
    AppText(
        text = "$mostrados de $total",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/** Lista acotada en altura. */
@Composable
private fun ListaDetalle(content: LazyListScope.() -> Unit) {
    // The maximum height gives the lazy list finite height constraints, so it can sit inside a
    // vertically scrolling parent. Longer lists scroll within this cap.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = Dimens.reportDetailListMaxHeight),
        content = content,
    )
}
