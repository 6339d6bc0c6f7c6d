package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra

// Dashboard layout (Tablero): arranges the fiscal cards in two scrollable columns.
@Composable
private fun Tablero(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = Dimens.spaceExtraLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // The 0.4/0.6 weights split the row width. Each column has its own scroll state, so the
        // two scroll independently.
        Column(
            modifier = Modifier
                .weight(0.4f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(bottom = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            ErrorRecarga(state = state, actions = actions)
            AvisoCierreMes(
                state = state,
                onImpuestoDe = actions.impuestoDe,
                onCambiarPeriodo = actions.cambiarPeriodo,
            )

            ImpuestoCard(state = state)

            SeccionLabelFiscal("Herramientas")
            HerramientasCard(
                onVerDocumentos = actions.verDocumentos,
                onVerCompras = actions.verCompras?.let { { it(FiltroCreditoCompra.TODAS) } },
                onCertificacionMasiva = actions.certificarLote,
            )
        }

        Column(
            modifier = Modifier
                .weight(0.6f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(bottom = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            // IntrinsicSize.Max plus fillMaxHeight on each card makes both cards match the taller
            // one's height. Without it the cards could end at different heights.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Max),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                VentasCard(
                    resumen = state.resumen,
                    onVerDocumentos = actions.verDocumentos,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Small taxpayers get no purchases card, so VentasCard, as the only weight(1f)
                // child, takes the full row width.
                if (!state.esPequenoContribuyente) {
                    ComprasCard(
                        resumen = state.resumenCompras,
                        visible = state.comprasDisponible,
                        onVerCompras = actions.verCompras,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        compacto = false,
                    )
                }
            }

            // Uses the same small-taxpayer rule as the purchases card, and also requires purchases
            // to be available.
            if (state.comprasDisponible && !state.esPequenoContribuyente) {
                AvisoSinCredito(
                    resumen = state.resumenCompras,
                    onVerCompras = actions.verCompras?.let { { it(FiltroCreditoCompra.SIN) } },
                )
            }

            // The whole month-close section, label included, is left out when mesVigente is null.
            state.mesVigente?.let { mes ->
                SeccionLabelFiscal(titulo = "Cierre del mes")
                CierreMesCard(mesVigente = mes)
            }

            NotaCalculo(
                afiliacion = state.afiliacion,
                modifier = Modifier.padding(top = Dimens.spaceSmall, start = Dimens.spaceSmall),
            )
        }
    }
}
