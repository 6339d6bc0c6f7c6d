package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse

private const val MONTO_OCULTO = "Q \u2022\u2022\u2022\u2022"

private val LocalFocosTabla: ProvidableCompositionLocal<FocosTabla?> = staticCompositionLocalOf { null }

// Sección de resumen de caja: carga los datos de la apertura, observa el estado de UI
// y arma las acciones.
@Composable
fun CajaResumenSection(
    viewModel: CajaResumenViewModel,
    apertura: AperturaCajaResponse?,
    detalles: CajaResumenDetalles,
    onVerSinSubir: () -> Unit,
    onCerrarCaja: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on both id and estadoApertura, so a state change on the same opening reloads too; a
    // null apertura still calls cargar with null.
    LaunchedEffect(apertura?.id, apertura?.estadoApertura) {
        viewModel.cargar(apertura)
    }
    // detener runs when the section leaves composition or the viewModel instance changes, before a
    // new one is used.
    DisposableEffect(viewModel) { onDispose { viewModel.detener() } }
    val state by viewModel.uiState.collectAsState()
    // rememberUpdatedState: las acciones viven en un `remember` que no se recrea con cada
    // recomposición, así que guardar `onVerSinSubir`/`onCerrarCaja` directamente dejaría
    // un lambda obsoleto. El estado actualizado siempre apunta a la referencia vigente y
    // se lee recién en el momento de invocarlo.
    val alVerSinSubirActualizado = rememberUpdatedState(onVerSinSubir)
    val alCerrarCajaActualizado = rememberUpdatedState(onCerrarCaja)
    // Rebuilt only for a new viewModel; callbacks stay current through the updated states above.
    val acciones = remember(viewModel) {
        CajaResumenAcciones.de(
            viewModel,
            { alVerSinSubirActualizado.value() },
            { alCerrarCajaActualizado.value() }
        )
    }

    CajaResumenContent(
        state = state,
        acciones = acciones,
        detalles = detalles,
        modifier = modifier
    )
}
