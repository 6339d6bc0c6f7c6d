/*
 * Groups seven optional product alert sections into one summary decoded from a remote payload,
 * with each section delegated to its own response type.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.data.remote.response

import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.CostoReferenciaSospechosoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PreciosSinAjustarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.SinRotarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasBajoCostoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasSinCostoResponse
import kotlinx.serialization.Serializable

/**
 * Every section is nullable and defaults to null, so a payload that omits a key or sends null for
 * it still decodes, leaving that section null; callers must check each one before reading it.
 */
@Serializable
data class AlertasProductoResumenResponse(
    val ventasBajoCosto: VentasBajoCostoResponse? = null,
    val ventasSinCosto: VentasSinCostoResponse? = null,
    val costoReferenciaSospechoso: CostoReferenciaSospechosoResponse? = null,
    val preciosSinAjustar: PreciosSinAjustarResponse? = null,
    val sinRotar: SinRotarResponse? = null,
    val bajoMinimo: BajoMinimoResponse? = null,
    val porVencer: PorVencerResponse? = null
)
