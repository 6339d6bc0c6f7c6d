package com.gartadex.TiendaAppSaaS.feature.inicio.domain

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto

/**
 * Conjunto de alertas para la pantalla de inicio.
 * Cada campo es opcional.
 */
data class AlertasResumen(
    val ventasBajoCosto: VentasBajoCosto?,
    val ventasSinCosto: VentasSinCosto?,
    val costoReferenciaSospechoso: CostoReferenciaSospechoso?,
    val preciosSinAjustar: PreciosSinAjustar?,
    val sinRotar: SinRotar?,
    val bajoMinimo: BajoMinimo?,
    val porVencer: PorVencer?,
)
