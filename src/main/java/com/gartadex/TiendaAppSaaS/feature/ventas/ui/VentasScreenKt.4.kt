package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlin.ranges.coerceIn

/**
 * Area principal de ventas: cabecera, lista y panel de detalle.
 */
@Composable
fun VentasContent(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String,
    detalle: @Composable (Modifier) -> Unit
) {
    // When permission is denied, only this message renders. The early return skips the header,
    // banner, list and panel.
    if (state.permisoDenegado) {
        StateViewContent(
            AppIcons.Lock,
            AppTheme.colorScheme.error,
            "Acceso restringido",
            "No tienes el permiso necesario para ver las ventas.",
            Modifier.fillMaxSize()
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        Header(state, actions, puedeExportar, titulo)

        // Aviso de exportación a archivo.
        state.exportAviso?.let { aviso ->
            AvisoArchivoBanner(aviso = aviso, onCerrar = actions.cerrarAvisoExportacion)
            // This gap is only added when the banner is shown, so the list sits directly under the
            // header otherwise.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // La lista y el panel de detalle comparten el mismo contenedor: cuando
        // el panel está abierto, aparece a la derecha de la lista.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val abierta = state.detalle.visible
            // The panel takes 45% of the width measured by BoxWithConstraints, clamped to the
            // detail min and max widths. For example, 1000dp gives 450dp before clamping.
            val anchoPanel = (maxWidth * 0.45f)
                .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top
            ) {
                // The weight makes the list fill the remaining width. When the panel is closed, it
                // takes the whole row.
                AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    VentasContentCard(state, actions)
                }
                if (abierta) {
                    // The slot must apply this modifier. The list's width is whatever is left
                    // after this fixed width and the row spacing.
                    detalle(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}

@Composable
private fun AvisoArchivoBanner(
    aviso: AvisoArchivo,
    onCerrar: () -> Unit
) {
    val colors = AppTheme.colorScheme
    // A highlighted notice means the record was saved but the local file write failed. It gets
    // tertiary colors and the failure text instead of the one-line success title.
    val destacado = aviso.debeDestacarse
    val contenedor = if (destacado) colors.tertiaryContainer else colors.surfaceVariant
    val onContenedor = if (destacado) colors.onTertiaryContainer else colors.onSurfaceVariant

    SurfaceCard(shape = AppTheme.shapes.medium, color = contenedor) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = Dimens.spaceMedium,
                vertical = Dimens.spaceSmall
            ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            if (destacado) {
                Text("No se pudo guardar el archivo", style = AppTheme.typography.titleSmall, color = onContenedor)
                // A null errorMessage falls back to a generic write-error phrase.
                Text(
                    text = "El registro de exportación quedó guardado, pero el archivo local no pudo escribirse: ${aviso.errorMessage ?: "error de escritura"}",
                    style = AppTheme.typography.bodySmall,
                    color = onContenedor
                )
            } else {
                Text("Registro de exportación guardado", style = AppTheme.typography.titleSmall, color = onContenedor, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The file row only appears when there is a path. Copy takes the full path even when
            // the text is cut at three lines.
            aviso.filePath?.let { path ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "Archivo: $path", style = AppTheme.typography.bodySmall, color = onContenedor, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    Text(
                        text = "Copiar",
                        style = AppTheme.typography.bodySmall,
                        color = colors.primary,
                        modifier = Modifier.clickable { com.gartadex.TiendaAppSaaS.ui.common.clipboard.AppClipboard.copy(path) }
                    )
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // This weighted spacer pushes the close action to the right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "Cerrar",
                    style = AppTheme.typography.bodySmall,
                    color = onContenedor,
                    modifier = Modifier.clickable(onClick = onCerrar)
                )
            }
        }
    }
}

@Composable
private fun VentasContentCard(
    state: VentasUiState,
    actions: VentasActions
) {
}

@Composable
private fun Header(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String
) {
}
