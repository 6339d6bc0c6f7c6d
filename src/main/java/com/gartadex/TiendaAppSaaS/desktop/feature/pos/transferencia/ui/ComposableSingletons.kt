/*
 * Holds two composable preview lambdas for the transfer form. The first draws an AppSurface in the
 * theme background colour and passes the second lambda as its content. The second renders
 * PosTransferenciaForm at 520×700 dp with a fixed sample state and default callbacks.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.transferencia.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Composables singleton para previews del formulario de transferencia entre cajas (Desktop POS).
 */
internal object ComposableSingletons {
    /**
     * Preview del formulario sobre el fondo del tema.
     */
    val lambda1612556775: @Composable () -> Unit =
        @Composable {
            // The later-declared lambda1914068166 is read only when this composable runs, which is
            // after the object has finished initializing, so it is not null here even though the
            // property is declared below.
            AppSurface(
                color = AppTheme.colorScheme.background,
                content = lambda1914068166,
            )
        }

    /**
     * Contenido de la preview: formulario de 520×700 dp con datos de ejemplo.
     */
    val lambda1914068166: @Composable () -> Unit =
        @Composable {
            // The sample selection matches the lists. idCuentaOrigen 10 is the only origin's
            // idCuenta, and idCuentaDestino 11 is the only destination's. montoCentavos 50_000 is
            // 500.00 if the field is in centavos, which is below the origin's 1250.50 balance.
            // showConfirm is true. Every callback is the default no-op, so interactions in the
            // preview change nothing.
            PosTransferenciaForm(
                state =
                    PosTransferenciaUiState(
                        origenes =
                            listOf(
                                CajaFuenteResponse(
                                    idCajaSala = 1L,
                                    idCuenta = 10L,
                                    idCaja = 1L,
                                    nombre = "Efectivo Caja 1",
                                    tipo = "CAJA_OPERATIVA",
                                    saldoActual = Decimal("1250.50"),
                                    permiteRetiros = true,
                                    principal = true,
                                    activa = true,
                                ),
                            ),
                        destinosProcesados =
                            listOf(
                                FuenteDineroComboResponse(
                                    idCuenta = 11L,
                                    nombre = "Bóveda",
                                    saldoActual = Decimal("8000.00"),
                                    activa = true,
                                ),
                            ),
                        idCuentaOrigen = 10L,
                        idCuentaDestino = 11L,
                        montoCentavos = 50_000L,
                        descripcion = "Retiro de excedente",
                        showConfirm = true,
                    ),
                callbacks = PosTransferenciaCallbacks(),
                modifier = Modifier.size(520.dp, 700.dp),
            )
        }
}
