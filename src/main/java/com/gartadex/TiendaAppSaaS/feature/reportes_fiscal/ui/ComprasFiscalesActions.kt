package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

// ─── Actions ─────────────────────────────────────────────────────────────────

data class ComprasFiscalesActions(
    val volver: () -> Unit = {},
    val cambiarRango: (RangoFecha) -> Unit = {},
    val cambiarPeriodo: (PeriodoFiscal) -> Unit = {},
    val recargar: () -> Unit = {},
    val filtro: (FiltroCreditoCompra) -> Unit = {},
    val orden: (OrdenDocumentoFiscal, Boolean) -> Unit = { _, _ -> },
    val busquedaTexto: (String) -> Unit = {},
    val buscar: (String) -> Unit = {},
    val pagina: (Int) -> Unit = {},
) {
    companion object {
        /** Construye las acciones con los nombres que usa la pantalla (cambiarFiltro, cambiarPagina…). */
        operator fun invoke(
            volver: () -> Unit,
            cambiarRango: (RangoFecha) -> Unit,
            cambiarPeriodo: (PeriodoFiscal) -> Unit,
            recargar: () -> Unit,
            cambiarFiltro: (FiltroCreditoCompra) -> Unit,
            cambiarOrden: (OrdenDocumentoFiscal, Boolean) -> Unit,
            actualizarBusqueda: (String) -> Unit,
            buscar: (String) -> Unit,
            cambiarPagina: (Int) -> Unit,
        ) = ComprasFiscalesActions(
            volver, cambiarRango, cambiarPeriodo, recargar, cambiarFiltro, cambiarOrden, actualizarBusqueda, buscar, cambiarPagina,
        )
    }
}
