package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Lays out the header, the scrolling body and the footer buttons of the internal consumption panel.
@Composable
fun ConsumoInternoContent(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Submitting and stock validation both block every action in the panel.
    val ocupado = state.isSubmitting || state.validandoStock
    val enProductos = state.paso == PasoConsumoInterno.PRODUCTOS

    val focoPanel = remember { FocusRequester() }
    // Focus is requested again on every step change so the shortcuts keep working. runCatching
    // absorbs the failure thrown when the requester is not yet attached to a node.
    LaunchedEffect(state.paso) { runCatching { focoPanel.requestFocus() } }

    // The lambda is keyed on step, busy flag and callbacks. Without these keys it would keep
    // acting on the step and busy state from its first composition.
    val onKey: (KeyEvent) -> Boolean = remember(enProductos, ocupado, callbacks) {
        { event ->
            if (event.type == KeyEventType.KeyDown && !ocupado) {
                when {
                    // Esc goes back from the products step and closes from the detail step.
                    // Returning true stops the event from reaching children.
                    event.key == Key.Escape -> {
                        if (enProductos) callbacks.onAtras() else callbacks.onCerrar(); true
                    }

                    // Ctrl or Cmd plus S runs the step's main action: register on products,
                    // continue on detail.
                    event.key == Key.S && (event.isCtrlPressed || event.isMetaPressed) -> {
                        if (enProductos) callbacks.onRegistrar() else callbacks.onContinuar(); true
                    }

                    else -> false
                }
            } else {
                false
            }
        }
    }

    // Focus setup comes before onPreviewKeyEvent, so this column holds focus and sees keys before
    // any child field does. That lets Esc and Ctrl+S work even while the user is typing.
    Column(
        modifier = modifier
            .focusRequester(focoPanel)
            .focusable()
            .onPreviewKeyEvent(onKey),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            AppIcon(
                icono = AppIcons.Inventory2,
                contentDescription = null,
                modifier = Modifier.padding(top = 2.dp),
                tint = cs.primary,
            )
            Column(modifier = Modifier.weight(1f)) {
                AppText("Consumo interno", style = ty.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface)
                AppText(
                    text = if (enProductos) "Agrega lo que se consumió. Se descuenta de la bodega principal."
                    else "Indica por qué se consumió. El motivo define la cuenta contable del gasto.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            AppTooltip("Cerrar (Esc)") {
                AppIconButton(
                    onClick = callbacks.onCerrar,
                    enabled = !ocupado,
                    contentDescription = "Cerrar",
                ) { AppIcon(icono = AppIcons.Close, tint = cs.onSurfaceVariant) }
            }
        }

        // weight(1f) gives the body only the height left over, so the header and footer stay fixed
        // while the body scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            state.error?.let { ErrorGuardado(it) }
            if (enProductos) {
                PasoProductos(state, callbacks)
            } else {
                PasoDetalle(state, callbacks)
            }
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Mirrors Esc: back on products, close on detail.
            AppTextButton(
                onClick = if (enProductos) callbacks.onAtras else callbacks.onCerrar,
                enabled = !ocupado,
            ) { atrasButtonContent(enProductos, this) }
            if (!enProductos) {
                AppButton(onClick = callbacks.onContinuar, enabled = !ocupado) {
                    Text("Continuar")
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppIcon(icono = AppIcons.ArrowForward)
                }
            } else {
                // Registering also needs at least one line.
                AppButton(
                    onClick = callbacks.onRegistrar,
                    enabled = !ocupado && state.hayLineas,
                ) { registrarButtonContent(ocupado, cs, state, this) }
            }
        }
    }
}
