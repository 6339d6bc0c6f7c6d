package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

// Si el reporte no llegó a entregarse, se apaga el indicador de generación.
private fun CajasFisicasViewModel.generarReporteEntregado(entregado: Ref.BooleanRef) {
    // Once the flag reports delivery, isGenerandoReporte is left unchanged here.
    if (!entregado.element) {
        _uiState.update {
            it.copy(
                isGenerandoReporte = false,
            )
        }
    }
}
