package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.VistaDocumentoFiscal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

@Composable
private fun DatoDialog(rotulo: String, valor: String) {
    Column {
        AppText(
            rotulo,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
        AppText(
            valor, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyMedium,
        )
    }
}

/**
 * The cancelled view shows the cancellation date; every other view shows the issue date.
 */
private fun fechaSegunEstado(esAnulados: Boolean, documento: FiscalDocumento): String =
    if (esAnulados) documento.fechaAnulacion else documento.fechaEmision

private fun fechaLocalDe(
    fechaDe: (FiscalDocumento) -> String,
    documento: FiscalDocumento,
): LocalDate? = parsearFechaHoraFiscal(fechaDe(documento))?.date

private fun etiquetaDeVista(vista: VistaDocumentoFiscal): String = vista.etiqueta

/** Contenido de la lista: error opcional y documentos agrupados por día. */
private fun LazyListScope.contenidoListaDocumentos(
    state: ReporteFiscalUiState,
    grupos: List<Pair<LocalDate, List<FiscalDocumento>>>,
    puedeAbrirVenta: Boolean,
    fechaDe: (FiscalDocumento) -> String,
    esAnulados: Boolean,
    actions: DocumentosFiscalesActions,
) {
    // The error is shown above the groups without hiding them, so documents already loaded stay
    // visible.
    state.errorDocumentos?.let { msg ->
        item(key = "error") {
            AppText(
                msg,
                color = AppTheme.colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }
    }

    grupos.forEachIndexed { g, (dia, docs) ->
        // Los totales por día solo se usan con orden por fecha; si no, se suman los documentos.
        val totales = state.docTotalesPorDia[dia]?.takeIf {
            state.docOrden == OrdenDocumentoFiscal.FECHA
        }
        // The group index keeps the key unique even if the same day appears in more than one
        // group.
        item(key = "dia-$g-$dia") {
            EncabezadoDiaFiscal(
                dia = dia,
                hoy = state.hoy,
                cantidad = totales?.cantidad?.toInt() ?: docs.size,
                total = formatCurrencyWithSymbol(
                    totales?.montoTotal ?: docs.fold(Decimal.ZERO) { acc, d -> acc.mas(d.montoTotal) },
                ),
            )
        }
        // documentoId must be unique across the whole list, since LazyColumn rejects duplicate
        // keys.
        items(
            items = docs,
            key = { it.documentoId },
        ) { documento ->
            DocumentoFiscalRow(
                documento = documento,
                puedeAbrirVenta = puedeAbrirVenta,
                fechaDe = fechaDe,
                esAnulados = esAnulados,
                state = state,
                actions = actions,
            )
        }
    }
}

@Composable
private fun etiquetaTipoDocumento(
    documento: FiscalDocumento,
    ty: Typography,
    cs: ColorScheme,
    textoTipo: Color,
) {
    // Tipo de DTE en mayúsculas, máx. 4 caracteres.
    val tipo = documento.tipoDte.uppercase().take(4)
    // Cancelled documents always use the muted colour, ignoring textoTipo.
    AppText(
        text = tipo,
        color = if (documento.anulado) cs.onSurfaceVariant else textoTipo,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = ty.labelSmall,
    )
}
