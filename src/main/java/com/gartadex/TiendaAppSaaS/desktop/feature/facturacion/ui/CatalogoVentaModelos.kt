package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// ─── Extensiones de modelo ────────────────────────────────────────────────────

private val isoFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

/** Precio de venta respetando oferta con ventana de fechas; fallback a precioVenta. */
fun PresentacionLocal.precioEfectivo(): Double {
    val oferta = precioOferta
    if (!activoOferta || oferta == null) return precioVenta
    val ahora = LocalDateTime.now()
    // An unparseable start or end date counts as absent, which leaves that side of the window
    // open.
    val inicio = fechaInicioOferta
        ?.let { runCatching { LocalDateTime.parse(it, isoFormatter) }.getOrNull() }
    val fin = fechaFinOferta
        ?.let { runCatching { LocalDateTime.parse(it, isoFormatter) }.getOrNull() }
    // Both ends are inclusive: the offer applies at exactly the start and exactly the end instant.
    return if ((inicio == null || !ahora.isBefore(inicio)) &&
               (fin    == null || !ahora.isAfter(fin)))  oferta
           else                                           precioVenta
}

/**
 * Badge del último cambio de precio si sigue dentro de sus días de vigencia.
 * Retorna null si no hay cambio vigente, tipo nulo o SIN_CAMBIOS.
 */
private fun PresentacionLocal.badgeCambioVigente(): String? {
    // SIN_CAMBIOS is handled the same as a null type.
    val tipoLocal = tipoCambio?.takeIf { it != "SIN_CAMBIOS" } ?: return null
    val fecha  = fechaActualizacion ?: return null
    val dias   = diasVigenciaCambio ?: return null
    // A date that fails to parse gives no badge.
    val fechaExpiracion = runCatching {
        LocalDateTime.parse(fecha, isoFormatter).plusDays(dias.toLong())
    }.getOrNull() ?: return null
    // The end is exclusive: updated on the 1st at 10:00 with 3 days, the badge shows until the 4th
    // at 10:00.
    return if (LocalDateTime.now().isBefore(fechaExpiracion)) tipoLocal else null
}

/** Ordena una lista de presentaciones según el criterio indicado. */
private fun List<PresentacionUiModel>.ordenar(orden: OrdenPresentacionPos) = when (orden) {
    OrdenPresentacionPos.PRECIO_ASC  -> sortedBy { it.precio }
    OrdenPresentacionPos.PRECIO_DESC -> sortedByDescending { it.precio }
    // CANTIDAD sorts by conversion factor, smallest unit first.
    OrdenPresentacionPos.CANTIDAD    -> sortedBy { it.factorConversion }
    // Lowercasing makes the name order case-insensitive.
    OrdenPresentacionPos.NOMBRE      -> sortedBy { it.nombre.lowercase() }
}

/** Convierte la entidad del repositorio a modelo de presentación para la UI de ventas. */
internal fun ProductoConPresentacionesLocal.toUiModel(
    nivelInventario: NivelInventario,
    orden: OrdenPresentacionPos = OrdenPresentacionPos.PRECIO_ASC
): ProductoUiModel {
    val pa = presentacionActiva
    // Without an active presentation the price is 0.0 and presentacionId is null, so
    // esSeleccionable returns false.
    val precioEf = pa?.precioEfectivo() ?: 0.0
    val nuevo = runCatching {
        // A diasNuevo of zero or less skips the date parse; any parse failure also yields false.
        producto.diasNuevo > 0 &&
        LocalDateTime.parse(producto.fechaRegistro, isoFormatter)
            .plusDays(producto.diasNuevo.toLong()).isAfter(LocalDateTime.now())
    }.getOrDefault(false)

    // Only active presentations of type VENTA are listed; the list may be empty.
    val todas = presentaciones
        .filter { it.activo && it.tipoPresentacion == "VENTA" }
        .map { p ->
            val precioEfectivo = p.precioEfectivo()
            // enOferta is true only when the effective price is below the regular one, so an offer
            // priced at or above regular is not flagged.
            PresentacionUiModel(
                id                         = p.id,
                nombre                     = p.nombrePresentacion,
                unidadAbreviatura          = p.unidadAbreviatura,
                unidadNombre               = p.unidadNombre,
                precio                     = precioEfectivo,
                precioOriginal             = p.precioVenta,
                tieneOferta                = precioEfectivo < p.precioVenta,
                esPrincipal                = p.esPrincipal,
                cantidadMinima             = p.cantidadMinimaVenta.takeIf { it > 0 } ?: 1.0,
                factorConversion           = p.factorConversion,
                precioDescuento            = p.precioDescuento,
                permitirDescuento          = p.permitirDescuento,
                activarDescuentoAutomatico = p.activarDescuentoAutomatico,
                cantidadMinDescuentoAut    = p.cantidadMinDescuentoAut,
                badgeCambio                = p.badgeCambioVigente(),
                subdivisionesInformativas  = p.subdivisionesInformativas
            )
        }.ordenar(orden)

    return ProductoUiModel(
        id                     = producto.id,
        codigoInterno          = producto.codigoInterno,
        nombre                 = producto.nombre,
        nombreFacturacion      = producto.nombreFacturacion,
        categoria              = producto.categoriaNombre,
        urlImagenThumb         = producto.urlImagenThumb,
        controlaStock          = producto.controlaStock,
        nivelInventario        = nivelInventario,
        stockActual            = producto.stockActual,
        stockMinimo            = producto.stockMinimo,
        esNuevo                = nuevo,
        ventaBloqueada         = producto.ventaBloqueada,
        ventaBloqueadaMotivo   = producto.ventaBloqueadaMotivo,
        presentacionId         = pa?.id,
        nombrePresentacion     = pa?.nombrePresentacion ?: "",
        unidadAbreviatura      = pa?.unidadAbreviatura ?: "",
        factorPresentacionActiva = pa?.factorConversion?.takeIf { it > 0.0 } ?: 1.0,
        precioEfectivo         = precioEf,
        precioOriginal         = pa?.precioVenta ?: 0.0,
        tieneOferta            = pa != null && precioEf < pa.precioVenta,
        permitirDescuento        = pa?.permitirDescuento ?: false,
        precioCostoReferencia    = producto.precioCostoReferencia,
        unidadMedidaAbreviatura  = producto.unidadMedidaAbreviatura,
        codigoBarras             = pa?.codigoBarras,
        presentaciones           = todas
    )
}

/** Deriva el estado de stock para mostrar la ProductCard. */
fun ProductoUiModel.estadoStock(): EstadoStockPos = when {
    // Order matters: untracked stock or a level that hides stock always gives NORMAL, even at zero
    // or negative stock.
    !controlaStock                                                        -> EstadoStockPos.NORMAL
    !nivelInventario.muestraExistencia                                    -> EstadoStockPos.NORMAL
    // AGOTADO needs the level to block sales without stock; otherwise zero stock falls through to
    // the minimum check, or NORMAL when stockMinimo is 0.
    stockActual <= 0 && nivelInventario.bloqueaVentaSinStock              -> EstadoStockPos.AGOTADO
    stockMinimo > 0  && stockActual <= stockMinimo                        -> EstadoStockPos.ALERTA
    else                                                                  -> EstadoStockPos.NORMAL
}

/**
 * Existencia disponible expresada en las unidades de la presentación dada.
 * stockActual está en la unidad base del producto (ej: gramos).
 * Dividir por factorConversion convierte a la unidad de venta (ej: ÷1000 → kg).
 * Un factor no positivo se trata como 1.
 */
fun ProductoUiModel.existenciaEn(factorConversion: Double): Double =
    stockActual / (factorConversion.takeIf { it > 0.0 } ?: 1.0)

/** Formatea cantidades de stock sin exhibir ruido decimal técnico en pantalla POS. */
fun formatExistencia(cantidad: Double): String {
    // Rounds to one decimal, so 2.96 shows as "3" and 2.44 as "2.4".
    val redondeada = kotlin.math.round(cantidad * 10.0) / 10.0
    // Positive stock below 0.05 would round to "0" and look sold out, so it shows "<0.1" instead
    // (0.04 becomes "<0.1").
    if (cantidad > 0.0 && redondeada == 0.0) return "<0.1"
    // The check runs on the rounded value, so toInt never drops a fraction here.
    return if (redondeada % 1.0 == 0.0) redondeada.toInt().toString()
    else redondeada.toString()
}

/**
 * Texto de existencia en la presentación activa del producto.
 * Separa la lógica de visualización del campo [stockActual] crudo.
 */
fun ProductoUiModel.textoExistencia(): String = textoExistenciaCon(
    this,
    factorPresentacionActiva,
    unidadAbreviatura
)

/**
 * Texto de existencia en la unidad de la presentación seleccionada. Se divide el stock crudo
 * (en la base del producto, p.ej. ml) entre el factor de la selección para exhibir stock,
 * p.ej. "5 L" cuando se eligió una presentación de 5000 ml.
 *
 * Sin selección cae a la presentación activa del producto.
 */
fun ProductoUiModel.textoExistenciaEn(pres: PresentacionUiModel?): String {
    // The selection's factor is not checked here; existenciaEn treats a non-positive factor as 1.
    val factor = pres?.factorConversion ?: factorPresentacionActiva
    val abrev = pres?.unidadAbreviatura ?: unidadAbreviatura
    return textoExistenciaCon(this, factor, abrev)
}

private fun textoExistenciaCon(
    producto: ProductoUiModel,
    factorConversion: Double,
    unidadPresentacion: String
): String {
    val cantidad = formatExistencia(producto.existenciaEn(factorConversion))
    // A blank presentation unit falls back to the product unit; if both are blank, only the number
    // is shown.
    val unidad = unidadPresentacion
        .ifBlank { producto.unidadMedidaAbreviatura }
        .uppercase()
    return if (unidad.isBlank()) cantidad else "$cantidad $unidad"
}

/**
 * Indica si el producto es seleccionable para venta en el POS:
 * requiere presentación asignada, venta no bloqueada y stock no agotado.
 */
fun ProductoUiModel.esSeleccionable(): Boolean =
    presentacionId != null && !ventaBloqueada && estadoStock() != EstadoStockPos.AGOTADO

/**
 * Decremento "inteligente" de cantidad:
 *  - Enteros: baja de a 1 (3 → 2 → 1); al llegar a 1 el siguiente paso cae a 0.5.
 *  - Con decimales (1.5): baja al entero por debajo (1.5 → 1); si ya es entero, paso de 1.
 *  - ≤ 1: salta directo a ½ (mínimo de venta fraccionada).
 */
fun decrementar(cantidad: Double): Double = when {
    // Anything at or below 1 becomes 0.5, so repeated decrements settle at 0.5 and never reach
    // zero (0.7 → 0.5, 1.0 → 0.5).
    cantidad <= 1.0     -> 0.5
    cantidad % 1.0 != 0.0 -> kotlin.math.floor(cantidad)
    else                -> cantidad - 1.0
}

/**
 * Incremento "inteligente" de cantidad:
 *  - < 1 (½): salta a 1.
 *  - Con decimales (1.5): sube al entero superior (1.5 → 2); si ya es entero, paso de 1.
 *  - Enteros: +1.
 */
fun incrementar(cantidad: Double): Double = when {
    // Any amount below 1, including 0.5, goes straight to 1.
    cantidad < 1.0      -> 1.0
    cantidad % 1.0 != 0.0 -> kotlin.math.ceil(cantidad)
    else                -> cantidad + 1.0
}

/**
 * Formatea la cantidad sin etiqueta de unidad, para mostrarla en la celda editable.
 * "2" (entero, sin ".0") o compacto para decimales ("1.5");
 * ½ se muestra como "0.5" para ser escribible por teclado.
 */
fun formatCantidadEditable(cantidad: Double): String {
    // Whole amounts skip toString so 2.0 shows as "2".
    if (cantidad % 1.0 == 0.0) return cantidad.toInt().toString()
    return cantidad.toString().trimEnd('0').trimEnd('.')
}

/**
 * Formatea la cantidad para mostrarla:
 *  - 0.5 → "½"
 *  - enteros → "2" (sin ".0")
 *  - decimales → "1.5" (compacto)
 */
fun formatCantidad(cantidad: Double): String = when {
    // Only exactly 0.5 gets the glyph; the editable cell still shows "0.5" so it can be typed.
    cantidad == 0.5 -> "½"
    else -> formatCantidadEditable(cantidad)
}

/**
 * Estado de stock del combo con el mismo criterio de un producto.
 * Si [combosDisponibles] es null el catálogo no lo bloquea.
 */
fun ComboUiModel.estadoStock(): EstadoStockPos {
    // A null count means NORMAL whatever the inventory level.
    val disponibles = combosDisponibles ?: return EstadoStockPos.NORMAL
    return when {
        !nivelInventario.muestraExistencia -> EstadoStockPos.NORMAL
        disponibles <= 0 && nivelInventario.bloqueaVentaSinStock -> EstadoStockPos.AGOTADO
        else -> EstadoStockPos.NORMAL
    }
}

/** Solo el stock decide si un combo puede agregarse al carrito. */
fun ComboUiModel.esSeleccionable(): Boolean = estadoStock() != EstadoStockPos.AGOTADO
