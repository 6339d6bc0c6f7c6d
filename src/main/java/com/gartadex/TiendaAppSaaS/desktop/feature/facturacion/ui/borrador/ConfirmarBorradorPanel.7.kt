package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.StockAdvertenciaSection
import com.gartadex.TiendaAppSaaS.ui.common.components.AppActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// ────────────────────────────────────────────────────────────────────────────
// Tarjeta central
// ────────────────────────────────────────────────────────────────────────────

@Composable
private fun ConfirmarBorradorContent(
    st: ConfirmarBorradorUiState,
    acciones: ConfirmarBorradorAcciones,
    habilitado: Boolean,
    hayTurno: Boolean,
    modifier: Modifier = Modifier,
) {
    AppElevatedCard(modifier = modifier) {
        // Once a result exists the confirmed receipt replaces the whole card, so the key handler
        // and the confirm button are never set up in that state.
        if (st.resultado != null) {
            ComprobanteConfirmado(st, acciones)
            return@AppElevatedCard
        }
        // Esc vuelve a edición, Enter confirma cuando está habilitado
        val keyHandler = remember(habilitado, acciones, st) {
            { event: KeyEvent ->
                when {
                    // Only KeyDown is handled, so one press runs its action once instead of again
                    // on KeyUp; returning false lets unhandled keys keep propagating.
                    event.type != KeyEventType.KeyDown -> false
                    // Escape is ignored while confirming, the same rule that disables the back
                    // button, so leaving edit mode cannot interrupt a confirmation in progress.
                    event.key == Key.Escape && !st.isConfirmando -> {
                        acciones.onVolver()
                        true
                    }
                    // Enter uses the same habilitado gate as the confirm button, so the keyboard
                    // cannot confirm what a click could not.
                    event.key == Key.Enter && habilitado -> {
                        acciones.onConfirmar()
                        true
                    }
                    else -> false
                }
            }
        }
        // onKeyEvent on this Column only sees keys while focus is inside it, so Esc and Enter do
        // nothing when focus is elsewhere.
        Column(modifier = Modifier.fillMaxSize().onKeyEvent(keyHandler)) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(
                        start = Dimens.spaceSmall,
                        top = Dimens.spaceMedium,
                        end = Dimens.spaceLarge,
                        bottom = Dimens.spaceMedium,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTooltip(tooltip = "Volver a edición (Esc)") {
                    ConfirmarBorradorVolverAction(acciones, st)
                }
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Confirmar venta",
                        style = AppTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The number line is left out when it is blank, so the title stands alone.
                    if (st.numeroVenta.isNotBlank()) {
                        AppText(
                            text = st.numeroVenta,
                            style = AppTheme.typography.labelSmall,
                            color = AppTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                AppIcon(
                    imageVector = AppIcons.receiptLong,
                    contentDescription = null,
                    tint = AppTheme.colorScheme.primary,
                    modifier = Modifier.size(20.dp),
                )
            }

            // Barras de progreso superiores
            when {
                // A single bar covers both confirming and stock validation, so only one ever
                // shows.
                st.isConfirmando || st.validandoStock -> AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // Contenido scrollable
            if (st.cargando) {
                // weight(1f) here and on the scroll column below fills the leftover height,
                // keeping the confirm button pinned at the bottom of the card.
                Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator()
                }
            } else {
                Column(
                    modifier = Modifier.weight(1f).fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.spaceLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    TotalHeader(st)

                    // The stock shortage list is shown as a warning, not an error.
                    if (st.stockFaltantes.isNotEmpty()) {
                        StockAdvertenciaSection(items = st.stockFaltantes, colorError = false)
                    }

                    when {
                        // Credit sales show only the credit notice and no payment section.
                        st.esCredito -> CreditoPuroInfo()
                        else -> {
                            val onSubmit = remember(habilitado, acciones) {
                                {
                                    // habilitado is checked again at call time, and remember is
                                    // keyed on it, so a submit from the payment section never
                                    // confirms while disabled.
                                    if (habilitado) acciones.onConfirmar()
                                }
                            }
                            SeccionPago(
                                st = st,
                                acciones = acciones,
                                onSubmit = onSubmit,
                            )
                        }
                    }

                    if (!hayTurno) {
                        AvisoBox(
                            texto = "Abre turno de caja para cobrar esta venta.",
                            fondo = getWarningContainer(AppTheme.colorScheme),
                            acento = getWarningAccent(AppTheme.colorScheme),
                            icono = AppIcons.warning,
                        )
                    }
                }
            }

            // Botón
            ConfirmarButton(st = st, habilitado = habilitado, onClick = acciones.onConfirmar)
        }
    }
}

@Composable
private fun ConfirmarBorradorVolverAction(
    acciones: ConfirmarBorradorAcciones,
    st: ConfirmarBorradorUiState,
) {
    AppActionButton(
        onClick = acciones.onVolver,
        enabled = !st.isConfirmando,
        icon = AppIcons.arrowBack,
        contentDescription = "Volver",
    )
}
