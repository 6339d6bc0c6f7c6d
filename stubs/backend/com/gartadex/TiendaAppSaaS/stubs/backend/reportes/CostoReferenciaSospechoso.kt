// Reporte de productos, alerta "costo de referencia sospechoso": calculada de ventas, compras aplicadas y productos guardados.
package com.gartadex.TiendaAppSaaS.stubs.backend.reportes

import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode

/** Desvío (en %) entre el costo de referencia y el de la última compra aplicada a partir del cual el costo es sospechoso. */
private val UMBRAL_PCT = BigDecimal(30)

private fun JsonObject.lineas(): List<JsonObject> = (this["lineas"] as? JsonArray)?.map { it.jsonObject } ?: emptyList()

/**
 * Productos vendidos en el rango cuyo costo de referencia se aparta en [UMBRAL_PCT] % o más del costo unitario
 * de su última compra aplicada (el costo correcto); la utilidad inflada es (correcto - referencia) por lo vendido.
 */
internal fun DatosEmpresa.costoReferenciaSospechoso(r: ClosedRange<String>): JsonObject {
    val vendidas = coleccion("ventas").filtrar { it.texto("estadoVenta") !in setOf("ANULADA", "BORRADOR") && (it.texto("fechaVenta") ?: it.texto("fechaCreacion") ?: "").take(10) in r }
        .flatMap { it.lineas() }.filter { it.long("productoId") != null }.groupBy { it.long("productoId")!! }
    val compras = coleccion("compras").filtrar { it.texto("estadoCompra") == "APLICADA" }
        .sortedWith(compareBy({ it.texto("fechaDocumento") ?: it.texto("fechaCreacion") ?: "" }, { it.long("id") ?: 0L }))
    val items = vendidas.mapNotNull { (id, ls) ->
        val p = coleccion("productos").obtener(id) ?: return@mapNotNull null
        val referencia = p.texto("costoReferencia")?.toBigDecimalOrNull() ?: return@mapNotNull null
        val (compra, linea) = compras.flatMap { c -> c.lineas().filter { it.long("productoId") == id }.map { c to it } }.lastOrNull() ?: return@mapNotNull null
        val factor = linea.texto("factorConversion")?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: BigDecimal.ONE
        val correcto = linea.decimal("costoUnitario").divide(factor, 2, RoundingMode.HALF_UP)
        if (correcto.signum() <= 0) return@mapNotNull null
        val variacion = ((referencia - correcto) * BigDecimal(100)).divide(correcto, 2, RoundingMode.HALF_UP)
        if (variacion.abs() < UMBRAL_PCT) return@mapNotNull null
        val unidades = ls.fold(BigDecimal.ZERO) { a, l -> a + l.decimal("cantidad") }
        JsonObject(emptyMap()).con("productoId" to id, "nombre" to p.texto("nombre"), "categoriaNombre" to p.texto("categoriaNombre"),
            "costoReferenciaActual" to referencia, "costoCorrecto" to correcto, "fuenteCostoCorrecto" to "COMPRA_PAGADA_ANTERIOR",
            "costoUsado" to referencia, "variacionPct" to variacion, "unidadesAfectadas" to unidades,
            "utilidadInfladaQ" to ((correcto - referencia) * unidades).setScale(2, RoundingMode.HALF_UP), "arrastrado" to false,
            "eventos" to listOf(JsonObject(emptyMap()).con("compraId" to compra.long("id"), "numeroCompra" to compra.long("numeroInterno"),
                "proveedorNombre" to compra.texto("nombreProveedor"), "fecha" to (compra.texto("fechaDocumento") ?: compra.texto("fechaCreacion"))?.take(10),
                "presentacion" to linea.texto("nombrePresentacion"), "factor" to factor, "valorLinea" to (linea.decimal("cantidad") * linea.decimal("costoUnitario")).setScale(2, RoundingMode.HALF_UP),
                "cantidad" to linea.decimal("cantidad"), "costoUnitario" to linea.decimal("costoUnitario"), "costoCorrecto" to correcto,
                "fuenteCostoCorrecto" to "COMPRA_PAGADA_ANTERIOR", "costoEscrito" to referencia, "variacionPct" to variacion)))
    }.sortedByDescending { it.decimal("utilidadInfladaQ").abs() }
    val inflada = items.map { it.decimal("utilidadInfladaQ") }
    return JsonObject(emptyMap()).con("periodo" to JsonObject(emptyMap()).con("desde" to r.start, "hasta" to r.endInclusive), "totalProductos" to items.size,
        "utilidadInfladaQ" to inflada.filter { it.signum() > 0 }.fold(BigDecimal.ZERO, BigDecimal::add),
        "utilidadSubestimadaQ" to inflada.filter { it.signum() < 0 }.fold(BigDecimal.ZERO) { a, x -> a - x },
        "arrastrados" to 0, "valuacionLejanaProductos" to items.size, "soloRegaliaProductos" to 0, "items" to items)
}
