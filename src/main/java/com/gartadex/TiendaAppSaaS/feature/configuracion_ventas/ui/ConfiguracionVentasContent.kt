package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Two-column layout: the editable form or the current values on the left and the live preview
// on the right. Nothing is shown while the configuration has not been loaded.
@Composable
fun ConfiguracionVentasContent(
    state: ConfiguracionVentasUiState,
    viewModel: ConfiguracionVentasViewModel,
    modifier: Modifier = Modifier
) {
    // Both panels read this one non-null snapshot, so the form or values and the preview always
    // render the same configuration.
    val c = state.config ?: return

    // Each panel has weight 1f, so the row splits its width equally between them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
        verticalAlignment = Alignment.Top,
        modifier = modifier
    ) {
        // Panel izquierdo: valores o formulario.
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
        ) {

            if (state.editando) {
                // Inputs are disabled while a submission is in progress, so values cannot change
                // until it finishes.
                FormularioVentas(
                    c = c,
                    vm = viewModel,
                    enabled = !state.isSubmitting
                )
            } else {
                ValoresVentas(c = c)
            }
        }

        // Panel derecho: vista previa.
        Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
            AppText(
                text = "Vista previa",
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = AppTheme.colorScheme.onSurface
            )
            AppText(
                text = if (state.editando) "Se actualiza con cada cambio"
                else "Cómo se comporta el POS con esta configuración",
                style = AppTheme.typography.bodySmall,
                color = AppTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(Dimens.SpaceMedium))
            // weight(1f) gives this column only the height left after the title, subtitle and
            // spacer, so the headings stay fixed while just the preview scrolls.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
            ) {
                VentasPreview(c = c)
            }
        }
    }

}
