package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
private fun TableroApilado(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it. There is no top padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        ErrorRecarga(state = state, actions = actions)
        AvisoCierreMes(state, actions.impuestoDe, actions.cambiarPeriodo)

        ImpuestoCard(state = state)

        SeccionLabelFiscal(text = "Detalle del período")
        VentasCard(resumen = state.resumen, onVerDocumentos = actions.verDocumentos)
        // Los pequeños contribuyentes no reportan compras
        if (!state.esPequenoContribuyente) {
            ComprasCard(
                resumenCompras = state.resumenCompras,
                clientesDisponible = state.comprasDisponible,
                onVerCompras = actions.verCompras
            )
        }
        // The month-close heading and card appear only when mesVigente is non-null, so the heading
        // never shows without its card.
        state.mesVigente?.let { mes ->
            SeccionLabelFiscal(text = "Cierre del mes")
            CierreMesCard(mes = mes)
        }
        SeccionLabelFiscal(text = "Herramientas")
        // When verCompras is null, onVerPorCobrar is null too. Otherwise it opens purchases with
        // the TODAS filter fixed, instead of letting the caller pick a filter.
        HerramientasCard(
            onVerDocumentos = actions.verDocumentos,
            onVerPorCobrar = actions.verCompras?.let { verCompras -> { verCompras(FiltroCreditoCompra.TODAS) } },
            onCertificarLote = actions.certificarLote
        )

        NotaCalculo(afiliacion = state.afiliacion, modifier = Modifier.padding(top = Dimens.spaceSmall))
    }
}

@Composable
private fun ErrorRecarga(state: ReporteFiscalUiState, actions: ReporteFiscalActions) {
    // Nothing is drawn while error is null. The retry view takes isLoading, so a reload in
    // progress stays visible.
    state.error?.let { error ->
        ErrorSeccionView(mensaje = error, onReintentar = actions.recargar, cargando = state.isLoading)
    }
}

@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        icon = AppIcons.lock,
        tint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero fiscal",
        message = "Los reportes fiscales / SAT solo son visibles para administradores.",
        modifier = Modifier.fillMaxSize()
    )
}
