package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal

/**
 * Single-line cell that ellipsizes long text. An explicit color overrides the dim/normal choice
 * made by tenue.
 */
@Composable
private fun Celda(
    texto: String,
    tenue: Boolean = false,
    negrita: Boolean = false,
    color: Color? = null
) {
    val cs = AppTheme.colorScheme
    AppText(
        text           = texto,
        color          = color ?: if (tenue) cs.onSurfaceVariant else cs.onSurface,
        fontWeight     = if (negrita) FontWeight.SemiBold else null,
        style          = AppTheme.typography.bodySmall,
        maxLines       = 1,
        overflow       = TextOverflow.Ellipsis
    )
}

// ── Tabla de ventas ───────────────────────────────────────────────────────────

@Composable
private fun TablaVentas(
    ventas: List<VentaResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?
) {
    // Every sale goes into a single group, so the table shows no sub-headings.
    val grupos = listOf(Grupo("v", ventas))
    // Sorting uses the raw values, not the cell text. A missing document number sorts as "~" plus
    // the internal number, so those rows come after most named documents while the cell shows "#"
    // instead. Missing client or seller names sort as empty, first in ascending order, though the
    // cells show "Público" or "—". The amount is compared as BigDecimal, by numeric value rather
    // than by its formatted "Q" text.
    val columnas = listOf<Columna<VentaResumenResponse>>(
        Columna("FECHA",     0.7f,
            comparator = { a, b -> compareValues(a.fechaCreacion, b.fechaCreacion) },
            cell = { Celda(v(it.fechaCreacion.formatearFecha()), true) }),
        Columna("HORA",      0.8f,
            cell = { Celda(v(it.fechaCreacion.formatearHora()), true) }),
        Columna("DOCUMENTO", 1.5f,
            comparator = { a, b ->
                val na = (a.numeroDocumento ?: "~${a.numeroInterno}").lowercase()
                val nb = (b.numeroDocumento ?: "~${b.numeroInterno}").lowercase()
                compareValues(na, nb)
            },
            cell = { Celda(v(it.numeroDocumento ?: "#${it.numeroInterno}")) }),
        Columna("CLIENTE",   1.4f,
            comparator = { a, b ->
                val na = (a.nombreCliente ?: a.nombreReferencia ?: "").lowercase()
                val nb = (b.nombreCliente ?: b.nombreReferencia ?: "").lowercase()
                compareValues(na, nb)
            },
            cell = { Celda(it.nombreCliente ?: it.nombreReferencia ?: "Público") }),
        Columna("VENDEDOR",  1.2f,
            comparator = { a, b ->
                val na = (a.creadoPorNombre ?: "").lowercase()
                val nb = (b.creadoPorNombre ?: "").lowercase()
                compareValues(na, nb)
            },
            cell = { Celda(it.creadoPorNombre ?: "—", tenue = it.creadoPorNombre == null) }),
        Columna("TIPO",      0.9f,
            comparator = { a, b -> compareValues(a.tipoVenta, b.tipoVenta) },
            cell = {
                ChipTipo(
                    texto     = it.tipoVenta.labelTipo(),
                    color     = it.tipoVenta.colorTipo(),
                    colorFondo = it.tipoVenta.colorFondoTipo()
                )
            }),
        Columna("PAGO",      0.8f,
            comparator = { a, b -> compareValues(a.modalidadPago, b.modalidadPago) },
            cell = {
                ChipTipo(
                    texto      = it.modalidadPago.labelPago(),
                    color      = it.modalidadPago.colorPago(),
                    colorFondo = it.modalidadPago.colorFondoPago()
                )
            }),
        Columna("MONTO Q",   1.0f, alinearDerecha = true,
            comparator = { a, b ->
                compareValues(BigDecimal(a.total.toString()), BigDecimal(b.total.toString()))
            },
            cell = { Celda("Q ${v(it.total.formatearQ())}", negrita = true) }),
    )

    // Rows are keyed by sale id. Loading and error come from the draft-sales state, and retry
    // reloads the VENTAS tab. When seleccionId is null, no row is highlighted.
    Tabla(
        grupos,
        columnas,
        // clave de cada fila
        { it.id },
        state.isLoadingBorradores,
        state.errorBorradores,
        "Sin ventas pendientes",
        { acciones.onReintentar(TabResumen.VENTAS) },
        { acciones.onSeleccionar(it) },
        { it.id == seleccionId },
        0,
    )
}
