package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.mapper

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.CompraCostoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.ExistenciaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.LecturaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.MovimientosResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.PedidoSugeridoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.PeriodoVentaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.ProductoRendimientoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.ProyeccionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.PuntoSerieResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.UltimaCompraResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.data.remote.response.VentaPresentacionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.CompraCosto
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ExistenciaRitmo
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.MovimientosPeriodo
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.PedidoSugerido
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.ProductoRendimiento
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.Proyeccion
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.PuntoSerie
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UltimaCompra
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.UnidadLectura
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.VentaPeriodo
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.domain.VentaPresentacion

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

fun ProductoRendimientoResponse.toDomain(hoyLocal: LocalDate): ProductoRendimiento {
    // The server's own date takes precedence, and hoyLocal is used only when that date is missing
    // or unparseable. The resolved value, not hoyLocal, is the fallback for every nested date
    // below.
    val hoy = fecha(hoy, hoyLocal)
    // When the product block or its abbreviation is null, "UND" is used. The base name also names
    // any reading unit that lacks its own name.
    val base = producto?.unidadBaseAbreviatura ?: "UND"
    // A null presentation id with factor 1.0 marks this as the base unit itself, in which one
    // reading equals one base unit.
    val unidadBase = UnidadLectura(null, base, 1.0)
    // Without any reading units, fall back to the base unit alone
    val lecturas = lecturas?.map { it.toDomain(base) }
        .orEmpty()
        .ifEmpty { listOf(unidadBase) }
    // Because lecturas always holds at least the base unit, lecturas.first() cannot throw when no
    // suggested reading is sent. A missing product yields id 0, an empty name and null category
    // and image.
    return ProductoRendimiento(
        nivel = NivelInventario.desdeClaim(nivelInventario),
        rango = rango(rango),
        costosVisibles = costosVisibles ?: false,
        hoy = hoy,
        productoId = producto?.id ?: 0,
        nombre = producto?.nombre.orEmpty(),
        categoria = producto?.categoriaNombre,
        imagenUrl = producto?.imagenUrl,
        unidadBase = base,
        lecturas = lecturas,
        lecturaSugerida = lecturaSugerida?.toDomain(base) ?: lecturas.first(),
        periodos = periodos?.map { it.toDomain(hoy) }.orEmpty(),
        serie = serie?.mapNotNull { it.toDomain() }.orEmpty(),
        presentaciones = presentaciones?.map { it.toDomain() }.orEmpty(),
        precioPromedioVentaUnidadBase = precioPromedioVentaUnidadBase.toDoubleOrNull(),
        existencia = existencia?.toDomain(),
        ultimaCompra = ultimaCompra?.toDomain(hoy),
        historialCostos = historialCostos?.map { it.toDomain(hoy) }.orEmpty(),
        pedidoSugerido = pedidoSugerido?.toDomain(hoy),
        movimientos = movimientos?.toDomain(),
    )
}

/**
 * The factor guard maps null, unparseable, zero or negative values to 1.0. For example, 0 becomes
 * 1.0 while 12 stays 12.0, so no reading unit ends up with a non-positive factor.
 */
private fun LecturaResponse.toDomain(unidadBase: String): UnidadLectura {
    return UnidadLectura(
        presentacionId = presentacionId,
        nombre = nombre ?: unidadBase,
        factor = factor.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
    )
}

/**
 * Unit and sales totals default to 0.0. Delta percentages stay null, which keeps a period with no
 * comparison apart from one with a real 0% change.
 */
private fun PeriodoVentaResponse.toDomain(hoy: LocalDate): VentaPeriodo = VentaPeriodo(
    rango = rango(rango),
    desde = fecha(desde, hoy),
    hasta = fecha(hasta, hoy),
    unidades = unidades.toDoubleOrZero(),
    ventasQ = ventasQ.toDoubleOrZero(),
    unidadesAnterior = unidadesAnterior.toDoubleOrZero(),
    ventasQAnterior = ventasQAnterior.toDoubleOrZero(),
    deltaUnidadesPct = deltaUnidadesPct.toDoubleOrNull(),
    deltaVentasPct = deltaVentasPct.toDoubleOrNull(),
)

// Points whose start cannot be parsed are dropped
private fun PuntoSerieResponse.toDomain(): PuntoSerie? {
    // Text after the first '.' is cut off before ISO parsing, which strips fractional seconds. A
    // null inicio or a parse failure returns null, and the caller's mapNotNull then omits the
    // point.
    val inicio = inicio?.let { runCatching { LocalDateTime.parse(it.substringBefore('.')) }.getOrNull() }
        ?: return null
    // A missing label becomes an empty string, and missing amounts become 0.0.
    return PuntoSerie(inicio, etiqueta.orEmpty(), unidades.toDoubleOrZero(), ventasQ.toDoubleOrZero())
}

private fun VentaPresentacionResponse.toDomain(): VentaPresentacion = VentaPresentacion(
    presentacionId = presentacionId,
    nombre = nombre.orEmpty(),
    factor = factor.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
    cantidad = cantidad.toDoubleOrZero(),
    unidadesBase = unidadesBase.toDoubleOrZero(),
    ventasQ = ventasQ.toDoubleOrZero(),
)

/**
 * Stock and daily average default to 0.0. Minimum stock and days of coverage stay null when
 * absent, so "not set" is not read as zero.
 */
private fun ExistenciaResponse.toDomain(): ExistenciaRitmo = ExistenciaRitmo(
    existencia = existencia.toDoubleOrZero(),
    promedioDiario = promedioDiario.toDoubleOrZero(),
    stockMinimo = stockMinimo.toDoubleOrNull(),
    diasCobertura = diasCobertura.toDoubleOrNull(),
)

/**
 * A missing purchase id becomes 0. The unit cost stays nullable here, unlike in CompraCosto, where
 * it defaults to 0.0.
 */
private fun UltimaCompraResponse.toDomain(hoy: LocalDate): UltimaCompra = UltimaCompra(
    compraId = compraId ?: 0,
    fecha = fecha(fecha, hoy),
    proveedorId = proveedorId,
    proveedor = proveedorNombre.orEmpty(),
    presentacion = presentacionNombre.orEmpty(),
    factor = factor.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
    cantidad = cantidad.toDoubleOrZero(),
    unidadesBase = unidadesBase.toDoubleOrZero(),
    costoUnitario = costoUnitario.toDoubleOrNull(),
    vendidoDesde = vendidoDesde.toDoubleOrZero(),
)

/**
 * Both cost fields default to 0.0, so every history entry carries numeric costs even when the
 * server omits them.
 */
private fun CompraCostoResponse.toDomain(hoy: LocalDate): CompraCosto = CompraCosto(
    compraId = compraId ?: 0,
    fecha = fecha(fecha, hoy),
    proveedorId = proveedorId,
    proveedor = proveedorNombre.orEmpty(),
    presentacion = presentacionNombre.orEmpty(),
    factor = factor.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
    cantidad = cantidad.toDoubleOrZero(),
    costoUnitario = costoUnitario.toDoubleOrZero(),
    costoUnidadBase = costoUnidadBase.toDoubleOrZero(),
)

/**
 * Both visit dates fall back to the resolved today, and a missing horizon becomes 0 days. The
 * presentation quantity and availability stay null, and disponibleEstimado is false unless the
 * server sets it.
 */
private fun PedidoSugeridoResponse.toDomain(hoy: LocalDate): PedidoSugerido = PedidoSugerido(
    proveedorId = proveedorId,
    proveedor = proveedorNombre.orEmpty(),
    visitaFrecuencia = visitaFrecuencia,
    proximaVisita = fecha(proximaVisita, hoy),
    siguienteVisita = fecha(siguienteVisita, hoy),
    diasHorizonte = diasHorizonte ?: 0,
    presentacion = presentacionNombre.orEmpty(),
    factor = factor.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
    cantidadPresentacion = cantidadPresentacion.toDoubleOrNull(),
    unidadesBase = unidadesBase.toDoubleOrZero(),
    disponible = disponible.toDoubleOrNull(),
    disponibleEstimado = disponibleEstimado ?: false,
    proyeccion = proyeccion?.toDomain(),
)

/**
 * Missing bounds become 0.0, and missing day and sample counts become 0, with intermitente
 * defaulting to false.
 */
private fun ProyeccionResponse.toDomain(): Proyeccion = Proyeccion(
    esperada = esperada.toDoubleOrZero(),
    baja = baja.toDoubleOrZero(),
    alta = alta.toDoubleOrZero(),
    intermitente = intermitente ?: false,
    diasConVenta = diasConVenta ?: 0,
    diasVentana = diasVentana ?: 0,
    muestras = muestras ?: 0,
)

/**
 * Each stock-flow field defaults to 0.0 on its own, so a partial response still yields a complete
 * breakdown.
 */
private fun MovimientosResponse.toDomain(): MovimientosPeriodo = MovimientosPeriodo(
    stockInicial = stockInicial.toDoubleOrZero(),
    compras = compras.toDoubleOrZero(),
    ventas = ventas.toDoubleOrZero(),
    devolucionesCliente = devolucionesCliente.toDoubleOrZero(),
    devolucionesProveedor = devolucionesProveedor.toDoubleOrZero(),
    ajustes = ajustes.toDoubleOrZero(),
    consumoInterno = consumoInterno.toDoubleOrZero(),
    transferencias = transferencias.toDoubleOrZero(),
    stockFinal = stockFinal.toDoubleOrZero(),
)

private fun Decimal?.toDoubleOrZero(): Double = this?.toString()?.toDoubleOrNull() ?: 0.0

/**
 * This overload's receiver is Decimal?, so the call inside resolves to the standard String
 * version. Null or unparseable text gives null rather than zero.
 */
private fun Decimal?.toDoubleOrNull(): Double? = this?.toString()?.toDoubleOrNull()

// Only the date part (first 10 characters) is parsed; unparseable or missing text yields porDefecto
private fun fecha(texto: String?, porDefecto: LocalDate): LocalDate =
    texto?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: porDefecto

/**
 * The name must match an entry name exactly, case included. Null, an unknown name or a different
 * casing all fall back to SEMANA.
 */
private fun rango(nombre: String?): RangoFecha =
    RangoFecha.entries.firstOrNull { it.name == nombre } ?: RangoFecha.SEMANA
