package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.EncabezadoFormulario
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppEntityFormPanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlidingTabs

@Composable
fun TransferenciaFormPanel(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal,
    callbacks: TransferenciaFormCallbacks,
) {
    // Renders nothing when no form is open.
    val form = state.form ?: return
    // While saving, every button and section gets this flag so nothing can be edited or sent
    // twice.
    val bloqueado = state.guardando

    // rememberUpdatedState keeps this lambda reading the latest state and callbacks across
    // recompositions. A null active branch submits an empty id, so onSubmit must handle "".
    val guardar by rememberUpdatedState {
        callbacks.onSubmit(state.sucursalActiva?.id.orEmpty())
    }
    // 0 = header section, 1 = items section
    var tab by remember { mutableStateOf(0) }
    AppEntityFormPanel {
        AppElevatedCard {
            Column(modifier = Modifier.fillMaxSize()) {
                EncabezadoFormulario(
                    "Nueva transferencia",
                    null,
                    bloqueado,
                    callbacks.onVolver,
                )

                // The products label reads form.items.size, so the count updates as items are
                // added or removed.
                AppSlidingTabs(
                    listOf(0, 1),
                    tab,
                    { if (it == 0) "Encabezado" else "Productos (${form.items.size})" },
                    { tab = it },
                    modifier = Modifier
                        .padding(horizontal = Dimens.spaceLarge)
                        .padding(bottom = Dimens.spaceMedium),
                )

                // The error sits above the scroll area, so it stays visible on both tabs.
                state.formError?.let {
                    Box(
                        Modifier.padding(
                            horizontal = Dimens.spaceExtraLarge,
                            vertical = Dimens.spaceMedium,
                        ),
                    ) {
                        ErrorGuardado(it)
                    }
                }

                // weight(1f) gives only this column the leftover height and makes it scroll, so
                // the header, tabs and footer stay in place however long the item list grows.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(
                            horizontal = Dimens.spaceExtraLarge,
                            vertical = Dimens.spaceLarge,
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Any tab value other than 0 shows the items section.
                    when (tab) {
                        0 -> SeccionEncabezado(state = state, bloqueado = bloqueado, callbacks)
                        else -> SeccionItems(state, aritmetica, bloqueado, callbacks)
                    }
                }

                PieTransferencia(
                    bloqueado = bloqueado,
                    onVolver = callbacks.onVolver,
                    onGuardar = guardar,
                )
            }
        }
    }
}

@Composable
private fun PieTransferencia(
    bloqueado: Boolean,
    onVolver: () -> Unit,
    onGuardar: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
        horizontalArrangement = Arrangement.End,
    ) {
        OutlinedButton(
            onClick = onVolver,
            enabled = !bloqueado,
        ) { Text("Cancelar") }
        Spacer(Modifier.width(Dimens.spaceMedium))
        Button(
            onClick = onGuardar,
            enabled = !bloqueado,
        ) {
            // The same flag that disables the button shows the spinner, so a save in progress
            // can't be submitted again.
            if (bloqueado) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Dimens.spaceLarge),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text("Crear transferencia")
            }
        }
    }
}
