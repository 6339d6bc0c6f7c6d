package com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.CostoReferenciaSospechosoItemResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.CostoReferenciaSospechosoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.EventoCostoRegaliaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.FugaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.MotorResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PrecioSinAjustarItemResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PrecioSinAjustarPresentacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PreciosSinAjustarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.PresentacionMargenResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ProductoFichaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ProductoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ProductoPanelResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.ScatterPuntoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.SinRotarItemResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.SinRotarResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.TopUtilidadResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.TopVendidoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentaBajoCostoLineaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentaBajoCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentaSinCostoLineaResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentaSinCostoProductoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasBajoCostoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.data.remote.response.VentasSinCostoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EventoCostoRegalia
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EvolucionPrecio
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.FichaKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.FichaProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.FuenteCostoCorrecto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.MargenMensual
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Periodo
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarPresentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PresentacionMargen
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoFicha
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PuntoPrecio
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoLinea
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoLinea
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime

// ═════════════ Panel ═════════════

fun ProductoPanelResponse.toDomain(hoy: LocalDate): ProductoPanel {
    // Sin periodo del servidor, ambos extremos caen en `hoy`.
    val desde = periodo?.desde.toLocalDateOr(hoy)
    // Each end falls back on its own, so a period with only desde parseable becomes Periodo(desde,
    // hoy). Nothing here checks that desde comes before hasta.
    val hasta = periodo?.hasta.toLocalDateOr(hoy)
    // A missing kpis block becomes ProductoKpis.vacio() and any missing list becomes an empty
    // list, so callers never receive a null collection from the panel.
    return ProductoPanel(
        periodo = Periodo(desde, hasta),
        kpis = kpis?.toDomain() ?: ProductoKpis.vacio(),
        scatter = scatter?.map { it.toDomain() } ?: emptyList(),
        topVendidos = topVendidos?.map { it.toDomain() } ?: emptyList(),
        topUtilidad = topUtilidad?.map { it.toDomain() } ?: emptyList(),
    )
}

/**
 * Applied only to fields whose domain type is non-null. Fields passed through without it keep
 * null, which downstream code can tell apart from a real zero.
 */
private fun Decimal?.orZero(): Decimal = this ?: Decimal.ZERO

/**
 * Parseo defensivo de fechas: `null`, blanco o un ISO malformado devuelven `null`.
 */
private fun String?.toLocalDateOrNull(): LocalDate? =
    try {
        // takeIf turns a blank or whitespace-only string into null before parsing, so
        // LocalDate.parse only sees non-blank text. Only a plain calendar date fits here, so a
        // value that also carries a time of day does not parse and ends up null.
        this?.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it) }
    } catch (e: IllegalArgumentException) {
        // Catching the failure here means one malformed date becomes null instead of aborting the
        // mapping of the whole response.
        null
    }

/**
 * Used only by the panel period, where a usable date is required. Null, blank and malformed input
 * all resolve to the fallback.
 */
private fun String?.toLocalDateOr(fallback: LocalDate): LocalDate = toLocalDateOrNull() ?: fallback

/** Mismo parseo defensivo para un `LocalDateTime` opcional. */
private fun String?.toLocalDateTimeOrNull(): LocalDateTime? =
    try {
        // This is the date-and-time variant. A date-only string does not parse as a LocalDateTime,
        // so it becomes null in every field mapped through this helper.
        this?.takeIf { it.isNotBlank() }?.let { LocalDateTime.parse(it) }
    } catch (e: IllegalArgumentException) {
        // As with the date parser, a failure here nulls just this field and the rest of the object
        // is still mapped.
        null
    }

/** Texto opcional del backend: ausencia y blanco son la misma convención. */
private fun String?.blankToNull(): String? = this?.takeIf { it.isNotBlank() }

// Cuadrante desconocido → MARGINAL.
private fun String?.toCuadrante(): CuadranteProducto =
    CuadranteProducto.entries.firstOrNull { it.name == this } ?: CuadranteProducto.MARGINAL

// Nombre de fuente desconocido → null.
private fun String?.toFuenteCosto(): FuenteCostoCorrecto? =
    FuenteCostoCorrecto.entries.firstOrNull { it.name == this }

/**
 * utilidadDeltaPct is passed through unchanged, so a missing delta stays null rather than 0. Motor
 * and fuga also stay null when the server omits them, while the three other figures default to
 * zero.
 */
fun ProductoKpisResponse.toDomain(): ProductoKpis = ProductoKpis(
    utilidadBrutaQ = utilidadBrutaQ.orZero(),
    utilidadDeltaPct = utilidadDeltaPct,
    margenPct = margenPct.orZero(),
    concentracionTop5Pct = concentracionTop5Pct.orZero(),
    motor = motor?.toDomain(),
    fuga = fuga?.toDomain(),
)

/**
 * The arguments are positional, so their order must match the Motor constructor: id, name, profit,
 * share of profit. If the constructor's parameters are reordered, this call must change to match.
 */
fun MotorResponse.toDomain(): Motor =
    Motor(productoId ?: 0L, nombre ?: "", utilidadQ.orZero(), porcentajeDeUtilidad.orZero())

/**
 * The arguments are positional in the order id, name, margin, base units. A missing product id
 * becomes 0L, the same sentinel used by every other mapper here.
 */
fun FugaResponse.toDomain(): Fuga =
    Fuga(productoId ?: 0L, nombre ?: "", margenPct.orZero(), unidadesBase.orZero())

/**
 * The cuadrante is matched by exact, case-sensitive enum name. Null, an unknown name, or a name
 * that differs only in letter case all land in MARGINAL.
 */
fun ScatterPuntoResponse.toDomain(): ScatterPunto = ScatterPunto(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    unidadesBase = unidadesBase.orZero(),
    ventasQ = ventasQ.orZero(),
    utilidadQ = utilidadQ.orZero(),
    margenPct = margenPct.orZero(),
    cuadrante = cuadrante.toCuadrante(),
)

/**
 * The arguments are positional in the order id, name, base units, sales. Missing numbers default
 * to zero.
 */
fun TopVendidoResponse.toDomain(): TopVendido =
    TopVendido(productoId ?: 0L, nombre ?: "", unidadesBase.orZero(), ventasQ.orZero())

/**
 * The arguments are positional in the order id, name, profit, margin. Missing numbers default to
 * zero.
 */
fun TopUtilidadResponse.toDomain(): TopUtilidad =
    TopUtilidad(productoId ?: 0L, nombre ?: "", utilidadQ.orZero(), margenPct.orZero())

// ═════════════ Ficha ═════════════

fun ProductoFichaResponse.toDomain(): ProductoFicha = ProductoFicha(
    producto = FichaProducto(
        id = producto?.id ?: 0L,
        nombre = producto?.nombre ?: "",
        categoriaNombre = producto?.categoriaNombre.blankToNull(),
        imagenUrl = producto?.imagenUrl.blankToNull(),
        precioCostoReferencia = producto?.precioCostoReferencia.orZero(),
        unidadBaseNombre = producto?.unidadBaseNombre.blankToNull(),
        unidadBaseAbreviatura = producto?.unidadBaseAbreviatura.blankToNull(),
        controlaStock = producto?.controlaStock ?: false,
        stockActual = producto?.stockActual.orZero(),
    ),
    kpis = FichaKpis(
        vendidosUnidadesBase = kpis?.vendidosUnidadesBase.orZero(),
        ventasQ = kpis?.ventasQ.orZero(),
        costoQ = kpis?.costoQ.orZero(),
        margenPct = kpis?.margenPct.orZero(),
        utilidadQ = kpis?.utilidadQ.orZero(),
    ),
    presentaciones = presentaciones?.map { it.toDomain() } ?: emptyList(),
    margenMensual = margenMensual?.map {
        // The month is kept as the raw string from the server and is not parsed. A missing month
        // becomes an empty label, not a dropped entry.
        MargenMensual(mes = it.mes ?: "", margenPct = it.margenPct.orZero())
    } ?: emptyList(),
    evolucionPrecio = evolucionPrecio?.map { evo ->
        EvolucionPrecio(
            presentacionId = evo.presentacionId ?: 0L,
            nombre = evo.nombre ?: "",
            // Fecha ausente o malformada → punto sin fecha.
            puntos = evo.puntos?.map {
                // The date goes through the date-and-time parser, so a date-only value yields a
                // point with a null fecha. Its price still defaults to zero and the point stays in
                // the list.
                PuntoPrecio(fecha = it.fecha.toLocalDateTimeOrNull(), precio = it.precio.orZero())
            } ?: emptyList(),
        )
    } ?: emptyList(),
)

/**
 * activa defaults to true when missing, unlike the boolean flags elsewhere, which default to
 * false. The response's margenPct and margenQ are renamed to margenHoyPct and gananciaHoyQ.
 * precioVenta, both of those margins and margenRealPct stay nullable.
 */
fun PresentacionMargenResponse.toDomain(): PresentacionMargen = PresentacionMargen(
    presentacionId = presentacionId ?: 0L,
    nombre = nombre ?: "",
    factor = factor.orZero(),
    activa = activa ?: true,
    precioVenta = precioVenta,
    margenHoyPct = margenPct,
    gananciaHoyQ = margenQ,
    vendidas = vendidas.orZero(),
    ventasQ = ventasQ.orZero(),
    utilidadQ = utilidadQ.orZero(),
    margenRealPct = margenRealPct,
)

// ═════════════ Precios sin ajustar ═════════════

fun PreciosSinAjustarResponse.toDomain(): PreciosSinAjustar = PreciosSinAjustar(
    total = total ?: 0L,
    items = items?.map { it.toDomain() } ?: emptyList(),
)

/**
 * The comparison revisarCompra == true turns a missing flag into false. fechaUltimaCompra is
 * parsed as a plain date, while fechaUltimoCambioPrecio needs a date and a time, so each field
 * needs its own backend format to avoid becoming null.
 */
fun PrecioSinAjustarItemResponse.toDomain(): PrecioSinAjustarItem = PrecioSinAjustarItem(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    categoriaNombre = categoriaNombre.blankToNull(),
    costoAnterior = costoAnterior.orZero(),
    costoActual = costoActual.orZero(),
    variacionCostoPct = variacionCostoPct.orZero(),
    fechaUltimaCompra = fechaUltimaCompra.toLocalDateOrNull(),
    fechaUltimoCambioPrecio = fechaUltimoCambioPrecio.toLocalDateTimeOrNull(),
    revisarCompra = revisarCompra == true,
    presentaciones = presentaciones?.map { it.toDomain() } ?: emptyList(),
    urlThumbnail = urlThumbnail.blankToNull(),
)

/**
 * Only factor and precioVenta default to zero. The margins, gains, suggested price, increase,
 * presentation cost and alzaCosto stay null when absent, so "not computed" is never shown as zero.
 */
fun PrecioSinAjustarPresentacionResponse.toDomain(): PrecioSinAjustarPresentacion = PrecioSinAjustarPresentacion(
    presentacionId = presentacionId ?: 0L,
    nombre = nombre ?: "",
    factor = factor.orZero(),
    precioVenta = precioVenta.orZero(),
    margenAnteriorPct = margenAnteriorPct,
    margenActualPct = margenActualPct,
    gananciaAnterior = gananciaAnterior,
    gananciaActual = gananciaActual,
    precioSugerido = precioSugerido,
    aumentoPct = aumentoPct,
    costoPresentacion = costoPresentacion,
    alzaCosto = alzaCosto,
)

// ═════════════ Sin rotar ═════════════

fun SinRotarResponse.toDomain(): SinRotar = SinRotar(
    total = total ?: 0L,
    valorParadoTotal = valorParadoTotal.orZero(),
    items = items?.map { it.toDomain() } ?: emptyList(),
)

/**
 * Stock and parked value default to zero, so an item without figures still appears in the list,
 * with zero value.
 */
fun SinRotarItemResponse.toDomain(): SinRotarItem = SinRotarItem(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    categoriaNombre = categoriaNombre.blankToNull(),
    stockActual = stockActual.orZero(),
    valorParado = valorParado.orZero(),
    urlThumbnail = urlThumbnail.blankToNull(),
)

// ═════════════ Calidad de dato ═════════════

fun VentasBajoCostoResponse.toDomain(): VentasBajoCosto = VentasBajoCosto(
    totalProductos = totalProductos ?: 0,
    perdidaTotalQ = perdidaTotalQ.orZero(),
    dudosoProductos = dudosoProductos ?: 0,
    dudosoPerdidaQ = dudosoPerdidaQ.orZero(),
    bajoCostoProductos = bajoCostoProductos ?: 0,
    bajoCostoPerdidaQ = bajoCostoPerdidaQ.orZero(),
    items = items?.map { it.toDomain() } ?: emptyList(),
)

/**
 * esCostoDudoso is true only when tipo is exactly "COSTO_DUDOSO". Null, any other tipo, or
 * different letter case all give false, so those items are treated as sales below cost.
 */
fun VentaBajoCostoProductoResponse.toDomain(): VentaBajoCostoProducto = VentaBajoCostoProducto(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    categoriaNombre = categoriaNombre.blankToNull(),
    esCostoDudoso = tipo == "COSTO_DUDOSO",
    lineas = lineas ?: 0,
    cobradoQ = cobradoQ.orZero(),
    costoQ = costoQ.orZero(),
    perdidaQ = perdidaQ.orZero(),
    detalle = detalle?.map { it.toDomain() } ?: emptyList(),
    urlThumbnail = urlThumbnail.blankToNull(),
)

/**
 * numeroVenta stays nullable while a missing ventaId becomes 0L. Code that needs a real sale id
 * must treat 0L as absent.
 */
fun VentaBajoCostoLineaResponse.toDomain(): VentaBajoCostoLinea = VentaBajoCostoLinea(
    ventaId = ventaId ?: 0L,
    numeroVenta = numeroVenta,
    fecha = fecha.toLocalDateTimeOrNull(),
    presentacion = presentacion.blankToNull(),
    factor = factor.orZero(),
    cantidadPresentacion = cantidadPresentacion.orZero(),
    cantidadBase = cantidadBase.orZero(),
    cobradoQ = cobradoQ.orZero(),
    costoQ = costoQ.orZero(),
    perdidaQ = perdidaQ.orZero(),
)

// ═════════════ Costos de referencia sospechosos ═════════════

fun CostoReferenciaSospechosoResponse.toDomain(): CostoReferenciaSospechoso =
    CostoReferenciaSospechoso(
        totalProductos = totalProductos ?: 0,
        utilidadInfladaQ = utilidadInfladaQ.orZero(),
        utilidadSubestimadaQ = utilidadSubestimadaQ.orZero(),
        arrastrados = arrastrados ?: 0,
        valuacionLejanaProductos = valuacionLejanaProductos ?: 0,
        soloRegaliaProductos = soloRegaliaProductos ?: 0,
        items = items?.map { it.toDomain() } ?: emptyList(),
    )

/**
 * The test is inverted, so every tipo other than exactly "SOLO_REGALIA" counts as a distant
 * valuation, including null and unknown values. For example, tipo = null gives esValuacionLejana =
 * true. An unrecognised cost-source name maps to a null fuenteCostoCorrecto.
 */
fun CostoReferenciaSospechosoItemResponse.toDomain(): CostoReferenciaSospechosoItem = CostoReferenciaSospechosoItem(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    categoriaNombre = categoriaNombre.blankToNull(),
    // Los casos SOLO_REGALIA no son corregibles.
    esValuacionLejana = tipo != "SOLO_REGALIA",
    costoReferenciaActual = costoReferenciaActual,
    costoCorrecto = costoCorrecto,
    fuenteCostoCorrecto = fuenteCostoCorrecto.toFuenteCosto(),
    costoUsado = costoUsado,
    variacionPct = variacionPct,
    unidadesAfectadas = unidadesAfectadas.orZero(),
    utilidadInfladaQ = utilidadInfladaQ,
    arrastrado = arrastrado ?: false,
    eventos = eventos?.map { it.toDomain() } ?: emptyList(),
    urlThumbnail = urlThumbnail.blankToNull(),
)

/**
 * esCruzada is true only for the exact string "BONIFICACION_CRUZADA". The fecha field is parsed as
 * a plain date, unlike the sale lines, which need a date and a time. All numeric fields here
 * default to zero, even though the corresponding fields on the parent item stay nullable.
 */
fun EventoCostoRegaliaResponse.toDomain(): EventoCostoRegalia = EventoCostoRegalia(
    compraId = compraId ?: 0L,
    numeroCompra = numeroCompra,
    proveedorNombre = proveedorNombre.blankToNull(),
    fecha = fecha.toLocalDateOrNull(),
    esCruzada = tipoLinea == "BONIFICACION_CRUZADA",
    presentacion = presentacion.blankToNull(),
    factor = factor.orZero(),
    cantidad = cantidad.orZero(),
    costoUnitario = costoUnitario.orZero(),
    valorLinea = valorLinea.orZero(),
    costoCorrecto = costoCorrecto.orZero(),
    costoEscrito = costoEscrito.orZero(),
    variacionPct = variacionPct.orZero(),
    unidadesAfectadas = unidadesAfectadas.orZero(),
    utilidadInfladaQ = utilidadInfladaQ.orZero(),
    arrastrado = arrastrado ?: false,
)

// ═════════════ Ventas sin costo ═════════════

fun VentasSinCostoResponse.toDomain(): VentasSinCosto = VentasSinCosto(
    totalProductos = totalProductos ?: 0,
    lineas = lineas ?: 0,
    cobradoQ = cobradoQ.orZero(),
    costoEstimadoQ = costoEstimadoQ.orZero(),
    productosAunSinCosto = productosAunSinCosto ?: 0,
    items = items?.map { it.toDomain() } ?: emptyList(),
)

/**
 * aunSinCosto defaults to false when missing, and costoReferenciaActual stays nullable.
 * ultimaVenta needs a date and a time, or it becomes null.
 */
fun VentaSinCostoProductoResponse.toDomain(): VentaSinCostoProducto = VentaSinCostoProducto(
    productoId = productoId ?: 0L,
    nombre = nombre ?: "",
    categoriaNombre = categoriaNombre.blankToNull(),
    lineas = lineas ?: 0,
    unidadesBase = unidadesBase.orZero(),
    cobradoQ = cobradoQ.orZero(),
    costoReferenciaActual = costoReferenciaActual,
    costoEstimadoQ = costoEstimadoQ.orZero(),
    aunSinCosto = aunSinCosto ?: false,
    ultimaVenta = ultimaVenta.toLocalDateTimeOrNull(),
    detalle = detalle?.map { it.toDomain() } ?: emptyList(),
    urlThumbnail = urlThumbnail.blankToNull(),
)

/**
 * This follows the same defaults as the below-cost sale line but has no cost or loss fields. A
 * missing ventaId becomes the 0L sentinel.
 */
fun VentaSinCostoLineaResponse.toDomain(): VentaSinCostoLinea = VentaSinCostoLinea(
    ventaId = ventaId ?: 0L,
    numeroVenta = numeroVenta,
    fecha = fecha.toLocalDateTimeOrNull(),
    presentacion = presentacion.blankToNull(),
    factor = factor.orZero(),
    cantidadPresentacion = cantidadPresentacion.orZero(),
    cantidadBase = cantidadBase.orZero(),
    cobradoQ = cobradoQ.orZero(),
)
