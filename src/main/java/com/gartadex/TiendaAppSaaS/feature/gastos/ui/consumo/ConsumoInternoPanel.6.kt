package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Campos de descripción y observación del paso de detalle.
@Composable
private fun ColumnScope.CamposDescripcion(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    foco: FocusRequester,
) {
    // foco is attached here so choosing a motive moves focus into this field. Both fields are
    // disabled while submitting so the values cannot change mid-request.
    AppTextField(
        value = state.descripcion,
        onValueChange = callbacks.onDescripcion,
        placeholder = "Descripción",
        supportingText = "Si la dejas vacía se usa el nombre del motivo.",
        enabled = !state.isSubmitting,
        singleLine = false,
        minLines = 2,
        maxLines = 4,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(foco),
    )

    AppTextField(
        value = state.observacion,
        onValueChange = callbacks.onObservacion,
        placeholder = "Observación (opcional)",
        enabled = !state.isSubmitting,
        singleLine = false,
        minLines = 2,
        maxLines = 5,
        modifier = Modifier.fillMaxWidth(),
    )

}

/**
 * Shows exactly one of three states for the motive list: loading, error with retry, or the
 * selector.
 */
@Composable
private fun ColumnScope.SeccionMotivo(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    cs: ColorScheme,
    foco: FocusRequester,
) {
    // ── Selección del motivo del consumo ────────
    when {
        // The spinner shows only on the first load. Once motives exist, a reload keeps the
        // selector visible instead of blanking it.
        state.cargandoMotivos && state.motivos.isEmpty() -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    "Cargando motivos...",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        // An empty list that is not loading means the fetch failed. With no motivosError, a
        // generic message is shown so the retry button always has context.
        state.motivos.isEmpty() -> {
            ErrorSeccionView(
                mensaje = state.motivosError ?: "No se pudieron cargar los motivos.",
                onReintentar = callbacks.onReintentarMotivos,
                cargando = state.cargandoMotivos,
            )
        }
        else -> {
            // requestFocus throws if foco is not attached to a composed field, so runCatching
            // keeps a motive selection from crashing when the description field is absent.
            SelectorMotivo(
                motivos = state.motivos,
                seleccionado = state.motivoSeleccionado,
                error = state.motivoError,
                enabled = !state.isSubmitting,
                onSeleccionar = {
                    callbacks.onSeleccionarMotivo(it)
                    // Pasa el foco a la descripción tras elegir el motivo
                    runCatching { foco.requestFocus() }
                },
            )
        }
    }
}

// Contenido del botón que confirma el registro del consumo.
@Composable
private fun RowScope.ContenidoBotonRegistrar(ocupado: Boolean, cs: ColorScheme, state: ConsumoInternoUiState) {
    if (ocupado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        // ocupado decides whether the spinner shows. validandoStock only chooses which busy label
        // appears.
        AppText(
            if (state.validandoStock) "Verificando..." else "Registrando...",
        )
    } else {
        // The icon is decorative because the text beside it carries the meaning.
        AppIcon(
            imageVector = AppIcons.checkCircle,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(Modifier.width(6.dp))
        AppText(
            if (state.stockFaltantes.isNotEmpty())
                "Verificar y registrar" else "Registrar consumo",
        )
    }
}
