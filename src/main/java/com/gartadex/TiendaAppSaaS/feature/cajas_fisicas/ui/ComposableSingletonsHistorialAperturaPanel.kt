/*
 * Holds the composable lambdas for the HistorialAperturaPanel code. One renders the panel with a
 * three-entry history in HISTORIAL mode, and the other draws that sample on the theme background
 * inside an AppSurface.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object `ComposableSingletons$HistorialAperturaPanelKt` {
    /**
     * The three entries differ as follows. Session 11 is ABIERTA, with a null difference and no
     * resolution. The middle entry uses every sample default. Session 9 has a difference of "0",
     * passed as a string, and is marked SIN_DIFERENCIA. historialPendienteSync is true.
     */
    internal val `lambda$_1995745110`: @Composable () -> Unit = {
        HistorialAperturaPanel(
            state = CajasFisicasUiState(
                selectedId = 1L,
                mode = CajaFisicaPanelMode.HISTORIAL,
                detail = cajaDetalleEjemplo(),
                aperturasHistorial = listOf(
                    aperturaEjemplo(
                        idSesion = 11,
                        estadoCaja = "ABIERTA",
                        diferenciaMonto = null,
                        resolucionDiferencia = null,
                    ),
                    aperturaEjemplo(),
                    aperturaEjemplo(
                        idSesion = 9,
                        diferenciaMonto = "0",
                        resolucionDiferencia = "SIN_DIFERENCIA",
                    ),
                ),
                historialPendienteSync = true,
            ),
            callbacks = HistorialAperturaCallbacks(),
        )
    }
    internal val `lambda$_1595389463`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            `lambda$_1995745110`()
        }
    }
}
