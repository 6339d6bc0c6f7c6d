package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Holds the panel actions as one object, so the content takes a single parameter instead of four
 * lambdas.
 */
private data class ConsumoInternoCallbacks(
    val onCerrar: () -> Unit,
    val onSiguienteProductos: () -> Unit,
    val onAtrasDetalle: () -> Unit,
    val onConfirmar: () -> Unit,
)

/**
 * Panel para registrar consumo interno en dos pasos: detalle y productos.
 */
@Composable
fun ConsumoInternoPanel(
    viewModel: ConsumoInternoViewModel,
    onCerrar: () -> Unit,
    onRegistrado: (Long) -> Unit,
    modifier: Modifier = Modifier,
    aperturaCajaId: Long? = null,
) {
    val state by viewModel.estado.collectAsState()
    /**
     * The collector below outlives recompositions; this lets it always call the latest
     * onRegistrado without restarting the collection.
     */
    val registrado by rememberUpdatedState(onRegistrado)

    // Al registrar: avisar al padre con el id generado
    LaunchedEffect(viewModel) {
        viewModel.gastoRegistrado.collect { id -> registrado(id) }
    }

    /**
     * Rebuilt when viewModel, onCerrar or aperturaCajaId change, so onConfirmar always sends the
     * current aperturaCajaId.
     */
    val callbacks = remember(viewModel, onCerrar, aperturaCajaId) {
        ConsumoInternoCallbacks(
            onCerrar = onCerrar,
            onSiguienteProductos = { viewModel.siguienteProductos() },
            onAtrasDetalle = { viewModel.atrasDetalle() },
            onConfirmar = { viewModel.confirmar(aperturaCajaId) },
        )
    }

    ConsumoInternoContent(
        state = state,
        callbacks = callbacks,
        modifier = modifier,
    )
}

/**
 * Takes only state and callbacks, with no view model, so previews can render it with plain values.
 */
@Composable
private fun ConsumoInternoContent(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ocupado = state.ocupado
    val enProductos = state.enProductos
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Disabled while ocupado, so the panel cannot be closed in the middle of an operation.
            AppIconButton(onClick = callbacks.onCerrar, enabled = !ocupado) {
                AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
            }
        }
        // The error line is drawn only when mensajeError is not null.
        state.mensajeError?.let { ErrorDesktop(it) }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End),
        ) {
            // En el paso de productos vuelve al detalle; en el detalle cierra el panel
            AppTextButton(
                onClick = if (enProductos) callbacks.onAtrasDetalle else callbacks.onCerrar,
                enabled = !ocupado,
            ) {
                AppText(if (enProductos) "Atrás" else "Cancelar")
            }
        }
    }
}

@Composable
private fun NotaInformativa(texto: String) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.Top,
    ) {
        // Null content description because the text next to the icon carries the meaning.
        AppIcon(AppIcons.info, null, Modifier.size(16.dp), cs.onSurfaceVariant)
        AppText(texto, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}

@Composable
private fun ErrorDesktop(mensaje: String) {
    AppText(mensaje, color = AppTheme.colorScheme.error, style = AppTheme.typography.labelMedium)
}

/**
 * No-op actions, so previews render without a view model.
 */
private val previewCallbacks = ConsumoInternoCallbacks(
    onCerrar = {},
    onSiguienteProductos = {},
    onAtrasDetalle = {},
    onConfirmar = {},
)

@Preview(name = "Consumo interno paso 1", widthDp = 560, heightDp = 720)
@Composable
private fun ConsumoDetallePreview() {
    TiendaAppSaaSTheme {
        ConsumoInternoContent(
            state = ConsumoInternoUiState(),
            callbacks = previewCallbacks,
        )
    }
}

@Preview(name = "Consumo interno sin existencia", widthDp = 560, heightDp = 760)
@Composable
private fun ConsumoFaltantesPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConsumoInternoContent(
            state = ConsumoInternoUiState(),
            callbacks = previewCallbacks,
        )
    }
}
