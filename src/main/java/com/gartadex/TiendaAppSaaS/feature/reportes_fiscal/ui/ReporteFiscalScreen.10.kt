package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

/**
 * Cuerpo de la pantalla: bloqueo por permiso, una subpantalla distinta del tablero,
 * o la cabecera con el tablero ocupando el resto del alto.
 */
@Composable
private fun ReporteFiscalContentSlot(
    state: ReporteFiscalUiState,
    actions: ReporteFiscalActions,
    subpantalla: @Composable () -> Unit,
) {
    // Permission is checked first, so a denied user sees only the block, never a subpantalla or
    // the tablero, whatever state.subpantalla holds.
    when {
        state.permisoDenegado -> BloqueoPermiso()
        // Any value other than TABLERO replaces the whole body, header included.
        state.subpantalla != SubpantallaFiscal.TABLERO -> subpantalla()
        else -> Column(Modifier.fillMaxSize()) {
            Header(state, actions)
            // weight(1f) gives the tablero only the height left after Header; its scope is passed
            // on so the content can read those bounds.
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                ReporteFiscalBoxContent(state, actions, this)
            }
        }
    }
}

/** Contenido del preview con el diálogo de PDF fiscal abierto para el periodo dado. */
@Composable
private fun FiscalPdfPreviewContent(periodo: PeriodoFiscal) {
    ReporteFiscalContent(
        state = estadoEjemplo().copy(
            fiscalPdfDialog = FiscalPdfDialogState(true, periodo),
        ),
        actions = accionesEjemplo,
    )
}

// Acciones de ejemplo para los previews: solo calcula el saldo de IVA (débito menos crédito).
private val accionesEjemplo = ReporteFiscalActions(
    calcularSaldoIva = { it.ventas.ivaDebito.minus(it.compras.ivaCredito) },
)
