package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CierreMesFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.PeriodoFiscal

/**
 * Lee del backend el cierre del mes ANTERIOR (ventas + compras). Un
 * [BackendException] al leer las compras las marca como no disponibles y
 * usa un resumen vacío. La excepción de sesión expirada **sí** se deja
 * fluir, igual que cualquier fallo al leer las ventas.
 */
internal suspend fun ReporteFiscalViewModel.obtenerCierreAnterior(
    desde: String, hasta: String, anterior: PeriodoFiscal,
): CierreMesFiscal {
    // Sales failures are not caught, so they abort the whole read.
    val ventas = repository.resumenVentas(desde, hasta)
    val compras = try {
        repository.resumenCompras(desde, hasta)
    } catch (e: UnauthorizedException) {
        throw e
    } catch (e: BackendException) {
        null
    }
    // The empty summary is only a placeholder. comprasDisponibles tells it apart from a real zero
    // summary.
    return CierreMesFiscal(
        periodo = anterior,
        ventas = ventas,
        compras = compras ?: FiscalComprasResumen.vacio(),
        comprasDisponibles = compras != null,
    )
}
