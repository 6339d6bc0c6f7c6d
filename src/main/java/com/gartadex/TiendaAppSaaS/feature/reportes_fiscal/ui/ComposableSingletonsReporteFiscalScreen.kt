package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva

/**
 * Emits nothing. It fills a required composable slot without drawing anything.
 */
@Composable
internal fun ContenidoVacioReporteFiscal() {
}

/**
 * Preview con el estado de ejemplo por defecto.
 */
@Composable
internal fun VistaPorDefectoReporteFiscal() {
    // Same inputs as VistaPreviaReporteFiscalC, so both previews render identically.
    ReporteFiscalContent(
        state = estadoEjemplo(),
        actions = accionesEjemplo,
    )
}

/**
 * Preview con el estado de ejemplo sin IVA aplicado al comercio.
 */
@Composable
internal fun VistaPreviaReporteFiscalA() {
    ReporteFiscalContent(
        state = estadoEjemplo(
            ivaAplicaAlComercio = false,
        ),
        actions = accionesEjemplo,
    )
}

/**
 * Preview: afiliado como pequeño contribuyente, sin IVA al comercio ni
 * facturación electrónica habilitada.
 */
@Composable
internal fun VistaPreviaReporteFiscalB() {
    // Small-taxpayer affiliation with both flags off, showing the screen without IVA or electronic
    // invoicing paths.
    ReporteFiscalContent(
        state = estadoEjemplo(
            afiliacionActiva = AfiliacionIva.PEQUENO_CONTRIBUYENTE,
            ivaAplicaAlComercio = false,
            factElectronicaHabilitada = false,
        ),
        actions = accionesEjemplo,
    )
}

/**
 * Preview con el estado de ejemplo por defecto.
 */
@Composable
internal fun VistaPreviaReporteFiscalC() {
    ReporteFiscalContent(
        state = estadoEjemplo(),
        actions = accionesEjemplo,
    )
}

/**
 * Preview con un estado mínimo y acciones vacías.
 */
@Composable
internal fun VistaPreviaReporteFiscalD() {
    // Built without estadoEjemplo, so only hoy and cargando are set. Every other field and every
    // action keeps its constructor default.
    ReporteFiscalContent(
        state = ReporteFiscalUiState(
            hoy = HOY_EJEMPLO,
            cargando = true,
        ),
        actions = ReporteFiscalActions(),
    )
}
