package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppElevatedCard
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.EncabezadoFormulario

// Card content: header, optional error, scrollable sections and the bottom action bar.
@Composable
fun ConteoCrearPanel(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
    modifier: Modifier = Modifier,
) {
    val form = state.crear
    // While a save is running, this flag goes to the header and the selected section.
    val bloqueado = form.guardando
    AppElevatedCard(modifier = modifier) {
        Column(Modifier.fillMaxSize()) {
            EncabezadoFormulario(
                "Nueva revisión puntual", null, bloqueado, callbacks.onVolver,
            )
            // Sits outside the scroll area, so the message stays visible however far the sections
            // are scrolled.
            form.error?.let { mensaje ->
                Box(Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium)) {
                    ErrorGuardado(mensaje)
                }
            }
            // Takes the height left after the header and error, so the footer below stays pinned
            // at the bottom. That bounded height also lets verticalScroll scroll the sections
            // instead of growing.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                SeccionDatos(state, callbacks)
                SeccionSeleccionados(form, bloqueado, callbacks)
            }
            PieCrear(form, callbacks.onVolver, callbacks.onCrear)
        }
    }
}
