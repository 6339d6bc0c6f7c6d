package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import kotlinx.datetime.LocalDate

/**
 * Contexto del formulario de un lote: fecha actual, permiso para ver costos, unidad base,
 * presentación seleccionada y aritmética decimal del producto.
 */
class ContextoLote(
    val hoy: LocalDate,
    val puedeVerCostos: Boolean,
    val unidadBaseNombre: String?,
    val presentacionSel: PresentacionProductoResponse?,
    val aritmetica: AritmeticaDecimal?,
)
