// Reporte de productos, rendimiento de un producto: calculado de las ventas, compras, presentaciones y existencias guardadas.
package com.gartadex.TiendaAppSaaS.stubs.backend.reportes

import com.gartadex.TiendaAppSaaS.stubs.backend.DatosEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.con
import com.gartadex.TiendaAppSaaS.stubs.backend.decimal
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.existencia
import com.gartadex.TiendaAppSaaS.stubs.backend.long
import com.gartadex.TiendaAppSaaS.stubs.backend.noEncontrado
import com.gartadex.TiendaAppSaaS.stubs.backend.texto
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.temporal.ChronoUnit

private fun fila(vararg pares: Pair<String, Any?>) = JsonObject(emptyMap()).con(*pares)
private fun JsonObject.detalle(campo: String): List<JsonObject> = (this[campo] as? JsonArray)?.map { it.jsonObject } ?: emptyList()
private fun <T> List<T>.sumar(f: (T) -> BigDecimal): BigDecimal = fold(BigDecimal.ZERO) { a, x -> a + f(x) }
private fun BigDecimal.entre(d: BigDecimal, escala: Int = 2): BigDecimal? = if (d.signum() == 0) null else divide(d, escala, RoundingMode.HALF_UP)
private fun delta(actual: BigDecimal, anterior: BigDecimal) = (actual - anterior).multiply(BigDecimal(100)).entre(anterior)

/** Desde del rango (HOY, SEMANA, MES, ANIO) con hasta en [hoy], como RangoFecha del programa. */
private fun desdeDe(rango: String, hoy: LocalDate): LocalDate = when (rango) {
    "HOY" -> hoy
    "MES" -> hoy.withDayOfMonth(1)
    "ANIO" -> hoy.withDayOfYear(1)
    else -> hoy.minusDays(hoy.dayOfWeek.ordinal.toLong())
}

/** Rendimiento de [productoId] en el [rango]: ventas por período, serie diaria, por presentación, existencia y compras. */
internal fun DatosEmpresa.rendimientoProducto(productoId: Long, rango: String?): JsonObject {
    val p = coleccion("productos").obtener(productoId) ?: noEncontrado("Producto")
    val r = rango?.uppercase() ?: "SEMANA"
    val hoy = LocalDate.parse(this.hoy())
    val desde = desdeDe(r, hoy)
    val dias = ChronoUnit.DAYS.between(desde, hoy) + 1
    val antes = desde.minusDays(dias)..desde.minusDays(1)
    // (fecha, línea) de cada venta válida del producto; la cantidad de la línea está en unidades base.
    val lineas = coleccion("ventas").filtrar { it.texto("estadoVenta") !in setOf("ANULADA", "BORRADOR") }.flatMap { v ->
        val fecha = runCatching { LocalDate.parse((v.texto("fechaVenta") ?: v.texto("fechaCreacion").orEmpty()).take(10)) }.getOrNull() ?: return@flatMap emptyList()
        v.detalle("lineas").filter { it.long("productoId") == productoId }.map { fecha to it }
    }
    val enRango = lineas.filter { it.first in desde..hoy }
    val previas = lineas.filter { it.first in antes }
    val unidades = enRango.sumar { it.second.decimal("cantidad") }
    val ventasQ = enRango.sumar { it.second.decimal("subtotal") }
    val unidadesAnt = previas.sumar { it.second.decimal("cantidad") }
    val ventasAnt = previas.sumar { it.second.decimal("subtotal") }
    val presentaciones = coleccion("presentaciones-producto").filtrar { it.long("productoId") == productoId }.sortedBy { it.long("id") }
    val lecturas = presentaciones.map { fila("presentacionId" to it.long("id"), "nombre" to it.texto("nombrePresentacion"), "factor" to it.decimal("factorConversion")) }
    val porPresentacion = enRango.groupBy { it.second.long("presentacionId") }.map { (pid, ls) ->
        val pres = presentaciones.firstOrNull { it.long("id") == pid }
        val factor = pres?.decimal("factorConversion")?.takeIf { it.signum() > 0 } ?: BigDecimal.ONE
        val base = ls.sumar { it.second.decimal("cantidad") }
        fila("presentacionId" to pid, "nombre" to (pres?.texto("nombrePresentacion") ?: ls.first().second.texto("nombreProducto")), "factor" to factor,
            "cantidad" to base.divide(factor, 4, RoundingMode.HALF_UP).stripTrailingZeros(), "unidadesBase" to base, "ventasQ" to ls.sumar { it.second.decimal("subtotal") })
    }.sortedByDescending { it.decimal("unidadesBase") }
    val serie = generateSequence(desde) { it.plusDays(1) }.takeWhile { it <= hoy }.map { d ->
        val ls = enRango.filter { it.first == d }
        fila("inicio" to "${d}T00:00:00", "etiqueta" to d.toString(), "unidades" to ls.sumar { it.second.decimal("cantidad") }, "ventasQ" to ls.sumar { it.second.decimal("subtotal") })
    }.toList()
    // Existencia de los lotes del inventario; sin lotes, la que guarda el producto.
    val existencia = existencia(productoId, null).takeIf { it.signum() != 0 } ?: p.decimal("stockActual")
    val promedio = unidades.divide(BigDecimal(dias), 4, RoundingMode.HALF_UP)
    // Compras no anuladas del producto, de la más reciente a la más antigua.
    val compras = coleccion("compras").filtrar { it.texto("estadoCompra") !in setOf("ANULADA", "BORRADOR") }.flatMap { c ->
        c.detalle("lineas").filter { it.long("productoId") == productoId }.map { c to it }
    }.sortedByDescending { (c, _) -> c.texto("fechaDocumento") ?: c.texto("fechaCreacion").orEmpty() }
    val historial = compras.map { (c, l) ->
        val factor = l.decimal("factorConversion").takeIf { it.signum() > 0 } ?: BigDecimal.ONE
        fila("compraId" to c.long("id"), "fecha" to (c.texto("fechaDocumento") ?: c.texto("fechaCreacion"))?.take(10), "proveedorId" to c.long("proveedorId"),
            "proveedorNombre" to c.texto("nombreProveedor"), "presentacionNombre" to l.texto("nombrePresentacion"), "factor" to factor, "cantidad" to l.decimal("cantidad"),
            "costoUnitario" to l.decimal("costoUnitario"), "costoUnidadBase" to l.decimal("costoUnitario").divide(factor, 4, RoundingMode.HALF_UP))
    }
    val ultima = historial.firstOrNull()?.let { u ->
        val fecha = u.texto("fecha")?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: LocalDate.MIN
        u.con("unidadesBase" to u.decimal("cantidad") * u.decimal("factor"), "costoUnidadBase" to null,
            "vendidoDesde" to lineas.filter { it.first >= fecha }.sumar { it.second.decimal("cantidad") })
    }
    val masVendida = porPresentacion.firstOrNull()?.long("presentacionId")
    return fila(
        "rango" to r, "hoy" to hoy.toString(), "costosVisibles" to true,
        "producto" to fila("id" to productoId, "nombre" to p.texto("nombre"), "categoriaNombre" to p.texto("categoriaNombre"), "unidadBaseAbreviatura" to p.texto("unidadMedidaNombre")),
        "lecturas" to lecturas, "lecturaSugerida" to (lecturas.firstOrNull { it.long("presentacionId") == masVendida } ?: lecturas.firstOrNull()),
        "periodos" to listOf(fila("rango" to r, "desde" to desde.toString(), "hasta" to hoy.toString(), "unidades" to unidades, "ventasQ" to ventasQ,
            "unidadesAnterior" to unidadesAnt, "ventasQAnterior" to ventasAnt, "deltaUnidadesPct" to delta(unidades, unidadesAnt), "deltaVentasPct" to delta(ventasQ, ventasAnt))),
        "serie" to serie, "presentaciones" to porPresentacion, "precioPromedioVentaUnidadBase" to ventasQ.entre(unidades, 4),
        "existencia" to fila("existencia" to existencia, "promedioDiario" to promedio, "stockMinimo" to p.texto("stockMinimo")?.toBigDecimalOrNull(),
            "diasCobertura" to existencia.entre(promedio, 1)),
        "ultimaCompra" to ultima, "historialCostos" to historial,
    )
}
