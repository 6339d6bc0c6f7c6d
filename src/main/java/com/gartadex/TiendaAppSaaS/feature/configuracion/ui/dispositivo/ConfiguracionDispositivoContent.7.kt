package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppErrorMessage
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppScaffold
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTopBar

@Composable
fun ConfiguracionDispositivoContent(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions
) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    val draft = state.draft

    AppScaffold(
        topBar = {
            AppTopBar(
                title = "Preferencias",
                onNavigateBack = actions.onNavigateBack,
                showLogout = false
            )
        }
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Below the medium breakpoint the column may span the full width; from the breakpoint
            // up it is capped at the narrow content width.
            val compacto = maxWidth < Dimens.BreakpointMedium
            val maxAncho = if (compacto) Dimens.ContentMaxWidthFullBleed else Dimens.ContentMaxWidthNarrow

            // fillMaxSize followed by wrapContentHeight(Top) keeps the column at its content
            // height and pins it to the top instead of stretching it vertically.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .wrapContentHeight(Alignment.Top)
                    .padding(Dimens.SpaceLarge)
                    .widthIn(max = maxAncho)
                    .align(Alignment.TopCenter),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge)
            ) {
                // The error banner appears only while state.error is non-null; dismissing it calls
                // onClearError.
                state.error?.let { msg ->
                    AppErrorMessage(
                        modifier = Modifier.fillMaxWidth(),
                        text = msg,
                        onDismiss = actions.onClearError
                    )
                }

                // Each edit goes through onDraftChange with a copy of the draft, so only the
                // touched field changes and the others keep their current values.
                TemaCard(
                    modo = draft.themeMode,
                    onModo = { mode -> actions.onDraftChange { it.copy(themeMode = mode) } }
                )

                DeviceCard(
                    title = "Impresión",
                    subtitle = "Tickets y preferencias de impresión.",
                    icon = AppIcons.print
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
                        FilaSwitch(
                            "Imprimir ticket automáticamente",
                            "Envía el comprobante a la impresora al confirmar una venta.",
                            draft.imprimirTicketAutomatico
                        ) { v ->
                            actions.onDraftChange { it.copy(imprimirTicketAutomatico = v) }
                        }
                        FilaSwitch(
                            "Pedir confirmación antes de anular",
                            "Muestra un segundo paso antes de anular una venta.",
                            draft.pedirConfirmacionAnular
                        ) { v ->
                            actions.onDraftChange { it.copy(pedirConfirmacionAnular = v) }
                        }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The indicator shows only while isLoading is true.
                    if (state.isLoading) {
                        AppProgressIndicator()
                    }
                    // The weighted spacer keeps the reset button at the end of the row whether or
                    // not the progress indicator is shown.
                    Spacer(Modifier.weight(1f))
                    OutlinedButton(
                        onClick = actions.onReset,
                        shape = Dimens.ShapeMedium
                    ) { Text("Restablecer por defecto") }
                }
            }
        }
    }
}

// Theme selector: one chip per mode, the chip of the current mode is shown as selected.
@Composable
private fun TemaCard(modo: ThemeMode, onModo: (ThemeMode) -> Unit) {
    AppElevatedCard {
        // This padding matches the inner padding of DeviceCard, so the content of both cards lines
        // up.
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(
                AppIcons.palette,
                "Tema",
                "Claro u oscuro solo en este dispositivo. Automático sigue la configuración del sistema."
            )
            Row(
                modifier = Modifier.padding(top = Dimens.SpaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)
            ) {
                // List order sets the chip order. A chip is selected only when its mode equals
                // modo, so if modo is none of these three, no chip appears selected.
                listOf(
                    ThemeMode.SYSTEM to "Automático",
                    ThemeMode.LIGHT to "Claro",
                    ThemeMode.DARK to "Oscuro"
                ).forEach { (opcion, etiqueta) ->
                    AppFilterChip(
                        selected = opcion == modo,
                        onClick = { onModo(opcion) },
                        label = { AppText(etiqueta) }
                    )
                }
            }
        }
    }
}

/**
 * A full-width card with a header, a fixed gap, and then the caller's content.
 */
@Composable
private fun DeviceCard(title: String, subtitle: String, icon: ImageVector, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = Dimens.ShapeLarge,
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.CardElevationLow)
    ) {
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(icon = icon, title = title, subtitle = subtitle)
            Spacer(Modifier.height(Dimens.SpaceMedium))
            content()
        }
    }
}
