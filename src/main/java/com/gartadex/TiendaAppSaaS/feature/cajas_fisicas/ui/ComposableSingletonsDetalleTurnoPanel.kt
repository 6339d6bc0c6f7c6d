/*
 * Holds the composable lambdas for the DetalleTurnoPanel code. These are a "Cancelar" row label, a
 * DetalleTurnoPanel sample in HISTORIAL_DETALLE mode, a ResolverDiferenciaDialog sample, and an
 * AppSurface wrapper that shows the panel sample on the theme background. Both samples take their
 * apertura from aperturaEjemplo; the panel sample replaces that apertura's cash breakdown with its
 * own three lines.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$DetalleTurnoPanelKt` {
    internal val `lambda$_1426412727`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * Each sample cash line has a subtotal equal to denominacion times cantidad: 200×10 gives
     * 2000.00, 100×4 gives 400.00, and 0.50×169 gives 84.50, for a combined 2484.50. The panel
     * receives these subtotals as given rather than computing them here. canResolveDiferencia and
     * isOnline are both true.
     */
    internal val `lambda$_12895156`: @Composable () -> Unit = {
        DetalleTurnoPanel(
            state = CajasFisicasUiState(
                selectedId = 1L,
                mode = CajaFisicaPanelMode.HISTORIAL_DETALLE,
                detailTurno = TurnoDetalleState(
                    idSesion = 10,
                    apertura = aperturaEjemplo().copy(
                        detallesEfectivo = listOf(
                            DetalleEfectivoItem(
                                denominacion = Decimal("200"),
                                cantidad = 10,
                                subtotal = Decimal("2000.00"),
                            ),
                            DetalleEfectivoItem(
                                denominacion = Decimal("100"),
                                cantidad = 4,
                                subtotal = Decimal("400.00"),
                            ),
                            DetalleEfectivoItem(
                                denominacion = Decimal("0.50"),
                                cantidad = 169,
                                subtotal = Decimal("84.50"),
                            ),
                        ),
                    ),
                    resumen = resumenEjemplo(),
                ),
            ),
            callbacks = DetalleTurnoCallbacks(),
            canResolveDiferencia = true,
            isOnline = true,
        )
    }
    /**
     * resolverState is a constant literal, and both change handlers discard their argument. So
     * editing the tipo or the motivo never alters what the dialog receives; it keeps showing
     * ASUMIDA_CAJERO and the fixed motivo.
     */
    internal val `lambda$1410939482`: @Composable () -> Unit = {
        ResolverDiferenciaDialog(
            apertura = aperturaEjemplo(),
            resolverState = ResolverDiferenciaState(
                tipo = "ASUMIDA_CAJERO",
                motivo = "Faltó cambio",
            ),
            onTipoChange = { _ -> },
            onMotivoChange = { _ -> },
            onConfirm = {},
            onDismiss = {},
        )
    }
    internal val `lambda$1056563275`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background) {
            `lambda$_12895156`()
        }
    }
}
