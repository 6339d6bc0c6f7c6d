package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

/** Ancho de la columna de ajuste (contado − dejado) en el desglose del conteo. */
internal val AjusteEdicionWidth = 48.dp

/** Botón «volver» de la cabecera del módulo. */
@Composable
internal fun ModuleSurfaceBackButton(onClick: () -> Unit) {
    AppIconButton(onClick = onClick) {
        AppIcon(imageVector = AppIcons.arrowBack, contentDescription = "Volver", tint = AppTheme.colorScheme.onSurface)
    }
}

/**
 * Apertura de turno: el formulario o, en el paso CONTEO, el conteo del efectivo inicial.
 */
@Composable
internal fun AbrirCajaContent(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
) {
    // Saldo esperado en centavos; null mientras la preparación no ha cargado.
    val saldoCents = state.preparacion?.saldoEsperado?.let { aCentavos(it) }
    androidx.compose.foundation.layout.Column(modifier) {
        when (state.pasoAbrir) {
            PasoAbrir.FORM -> FormAbrirCaja(state.formAbrir, state, saldoCents, viewModel)
            PasoAbrir.CONTEO -> ConteoAperturaContent(state, viewModel, saldoCents)
        }
    }
}
