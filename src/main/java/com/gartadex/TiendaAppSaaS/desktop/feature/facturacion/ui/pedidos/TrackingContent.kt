package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import kotlinx.datetime.LocalDate

private val hoyEjemplo = LocalDate(2026, 11, 7)

/*
 * Tracking screen: the tracking header, the detail area inside a BoxWithConstraints,
 * and the date picker dialog.
 */
@Composable
fun TrackingContent(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    modifier: Modifier = Modifier,
    detalle: @Composable (Modifier) -> Unit = {},
) {
    // Kept here rather than in TrackingUiState, so the dialog's open or closed flag survives
    // recomposition but is reset when this screen leaves composition.
    var eligiendoFecha by remember { mutableStateOf(false) }

    Column(modifier = modifier.fillMaxSize()) {
        EncabezadoTracking(
            state = state,
            acciones = acciones,
            onFecha = { eligiendoFecha = true },
        )

        // weight(1f) gives the detail area whatever height the header leaves.
        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(top = Dimens.spaceMedium),
        ) { detalle(Modifier.fillMaxSize()) }
    }

    if (eligiendoFecha) {
        // remember(acciones) keeps one confirm lambda until acciones changes.
        AppDatePickerDialog(
            state.fecha,
            state.hoy,
            { eligiendoFecha = false },
            remember(acciones) {
                { fecha: LocalDate ->
                    acciones.onFechaSeleccionada(fecha)
                    // Closes only after the selection is passed on.
                    eligiendoFecha = false
                }
            },
        )
    }
}
