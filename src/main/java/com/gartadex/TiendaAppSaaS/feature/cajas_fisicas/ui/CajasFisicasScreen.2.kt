package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode

@Composable
private fun CajaPanel(viewModel: CajasFisicasViewModel, modifier: Modifier) {
    val state by viewModel.uiState.collectAsState()

    // Modes not matched below fall through to the plain detail content.
    when (state.panelMode) {
        // Create and edit share one form host.
        CajaFisicaPanelMode.CREAR,
        CajaFisicaPanelMode.EDITAR -> CajaFisicaFormPanelHost(viewModel = viewModel, modifier = modifier)
        CajaFisicaPanelMode.HISTORIAL -> HistorialAperturaPanel(
            state = state,
            callbacks = HistorialAperturaCallbacks(
                volverADetalle = viewModel::volverADetalle,
                reintentar = viewModel::reintentarHistorial,
                abrirDetalle = viewModel::abrirTurno,
            ),
            modifier = modifier,
        )
        // Retrying here reuses refreshPanel, the same action as the main detail view, not
        // reintentarHistorial.
        CajaFisicaPanelMode.HISTORIAL_DETALLE -> DetalleTurnoPanel(
            state = state,
            callbacks = DetalleTurnoCallbacks(
                volverHistorial = viewModel::volverAHistorial,
                reintentar = viewModel::refreshPanel,
                abrirReporteCierre = viewModel::abrirReporteCierre,
                resolverDiferencia = viewModel::abrirResolverDiferencia,
            ),
            puedeVerReporteCierre = viewModel.puedeVerReporteCierre,
            puedeResolverDiferencia = viewModel.puedeResolverDiferencia,
            modifier = modifier,
        )
        else -> CajaFisicaDetalleContent(
            state = state,
            callbacks = CajaDetalleCallbacks(
                cerrarPanel = viewModel::cerrarPanel,
                reintentar = viewModel::refreshPanel,
                abrirHistorial = viewModel::abrirHistorial,
                abrirCaja = viewModel::abrirReporte,
                cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion,
                abrirCierre = {
                    val turno = state.turno ?: return@CajaDetalleCallbacks
                    when (turno.estado) {
                        // A turn with a pending difference opens the resolve dialog before the
                        // panel is closed. Any state other than this one and CERRADO makes this
                        // callback do nothing.
                        TurnoCajaEstado.DIFERENCIA_PENDIENTE -> {
                            viewModel.abrirResolverDiferencia()
                            viewModel.cerrarPanel()
                        }
                        // A closed turn goes straight to its closing report.
                        TurnoCajaEstado.CERRADO -> viewModel.abrirReporteCierre()
                        else -> {}
                    }
                },
            ),
            permisos = PermisosDetalleCaja(
                puedeDetalle = viewModel.puedeVerDetalle,
                puedeHistorial = viewModel.puedeVerHistorial,
                puedeCaja = viewModel.puedeExportar,
                puedeCierre = viewModel.puedeEditar,
            ),
            modifier = modifier,
        )
    }

    // The difference-resolution dialog is drawn over whichever panel is active.
    state.turno?.let { turno ->
        val aperturaResponse = turno.apertura
        val resolver = turno.resolver
        // The dialog shows only when both the opening data and the resolver state are present. If
        // either is null, it is hidden.
        if (aperturaResponse != null && resolver != null) {
            ResolverDiferenciaDialog(
                turno = aperturaResponse,
                estado = resolver,
                onEstadoChange = viewModel::updateDiferenciaEstado,
                onJustificacionChange = viewModel::updateDiferenciaJustificacion,
                onConfirmar = viewModel::confirmarResolverDiferencia,
                onDismiss = viewModel::cerrarResolverDiferencia,
            )
        }
    }
}
