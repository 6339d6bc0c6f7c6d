package com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Filled form with no errors; the fixed 520×760 dp frame matches the error preview so both render
 * at the same size.
 */
@Composable
@Preview
private fun PosGastoFormPreview() {
    AppSurface(color = AppTheme.colorScheme.background) {
        // montoMinor is in minor units; with two decimals, 2_500 reads as 25.00.
        PosGastoForm(
            uiState = PosGastoUiState(
                descripcion = "Agua pura para el local",
                montoMinor = 2_500L,
                categoriaSeleccionada = "Gastos operativos",
                observaciones = "Limpieza y mantenimiento"
            ),
            callbacks = PosGastoCallbacks(),
            modifier = Modifier.size(width = 520.dp, height = 760.dp)
        )
    }
}

/**
 * General message and all three field errors set at once, other fields left at defaults, to check
 * that every error fits in the same 760 dp height.
 */
@Composable
@Preview
private fun PosGastoFormErrorsPreview() {
    AppSurface(color = AppTheme.colorScheme.background) {
        PosGastoForm(
            uiState = PosGastoUiState(
                mensajeError = "La caja no tiene una fuente de efectivo activa.",
                errorDescripcion = "Escribe una descripción",
                errorCategoria = "Selecciona una categoría",
                errorMonto = "Ingresa un monto mayor a cero"
            ),
            callbacks = PosGastoCallbacks(),
            modifier = Modifier.size(width = 520.dp, height = 760.dp)
        )
    }
}
