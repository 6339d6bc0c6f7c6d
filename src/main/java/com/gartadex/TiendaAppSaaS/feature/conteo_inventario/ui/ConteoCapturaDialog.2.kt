package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Section that lists the presentations of a count item: a loading, an error or a list state,
// with the per-presentation rows and the reference cost.
@Composable
private fun SeccionPresentaciones(
    state: CapturaDialogoState,
    callbacks: ConteoCapturaDialogCallbacks,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Branch order sets priority: loading hides any error or list, and an error hides the list.
    // When none applies, such as an empty list with no error, nothing is drawn.
    when {
        state.cargandoDatos -> Row(
            Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppCircularProgressIndicator(Modifier.size(18.dp), strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppText("Cargando presentaciones…", color = cs.onSurfaceVariant, style = ty.labelMedium)
        }

        state.errorDatos != null -> Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the message take the remaining width, so the button keeps its size.
            AppText(
                text = state.errorDatos,
                modifier = Modifier.weight(1f),
                color = cs.error,
                style = ty.labelMedium,
            )
            // Retry is disabled while a submit is in progress.
            AppTextButton(onClick = callbacks.onReintentar, enabled = !state.isSubmitting) {
                AppText("Reintentar")
            }
        }

        state.presentaciones.isNotEmpty() -> {
            AppText(
                text = if (state.presentaciones.size > 1) "¿En qué presentación?" else "Presentación",
                color = cs.onSurfaceVariant,
                style = ty.labelMedium,
            )
            // With a single presentation, rows are not selectable and the heading is singular. A
            // null presentacionId leaves every row unselected. Costs are passed only while
            // mostrandoCostos is set. Each onClick is remembered per callbacks and p, so it stays
            // the same across recompositions.
            state.presentaciones.forEach { p ->
                FilaPresentacion(
                    p = p,
                    abrevBase = state.abrevBase,
                    costo = if (state.mostrandoCostos) state.costosPresentacion[p.id] else null,
                    seleccionada = state.presentacionId != null && p.id == state.presentacionId,
                    seleccionable = state.presentaciones.size > 1 && !state.isSubmitting,
                    onClick = remember(callbacks, p) { { callbacks.onPresentacion(p.id) } },
                )
            }
            // The reference cost appears only alongside the per-row costs.
            if (state.mostrandoCostos) {
                CostoReferencia(state.costoReferenciaBase, state.abrevBase)
            }
        }
    }
}
