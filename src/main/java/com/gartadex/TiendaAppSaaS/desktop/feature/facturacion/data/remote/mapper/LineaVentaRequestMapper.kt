package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ItemRepartoRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.LineaVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.RepartoSurtidoRequest
import java.math.BigDecimal

/**
 * Convierte un [BigDecimal] a [Decimal] sin ceros finales y en notación plana.
 */
fun BigDecimal.toDecimal(): Decimal = Decimal(stripTrailingZeros().toPlainString())

/**
 * Convierte cada línea del carrito Desktop a una `LineaVentaRequest`.
 *
 * Mapeo:
 *   - Producto sin presentación:
 *       cantidadBase  = cantidad
 *       sin presentacionId/nombre/factor
 *
 *   - Producto con presentación:
 *       cantidadPresentacion = cantidad
 *       presentacionId/Nombre
 *       factorConversion     = factor
 *       cantidadBase         = cantidad * factor
 *
 *   - Combo con `lineasComboSnapshot`: se expande en una línea por componente,
 *     multiplicando la cantidad del componente por la cantidad del combo.
 *
 * `tipoPrecio` solo se manda cuando no está en blanco.
 */
fun List<ItemPedidoUiModel>.toLineasVentaRequest(): List<LineaVentaRequest> {
    val lineas = mutableListOf<LineaVentaRequest>()
    // One counter runs across combo components and plain lines, so ordenLinea is consecutive from
    // 1 over the whole list. Skipped surtidos take no number.
    var orden = 1
    for (item in this) {
        // Los surtidos no entran como líneas; van por toSurtidosRequest().
        if (item.esSurtido) continue
        // A combo with an empty snapshot falls to the else branch and is sent as one ordinary
        // line.
        if (item.esCombo && item.lineasComboSnapshot.isNotEmpty()) {
            // Example: combo quantity 2 with a component quantity of 3 gives cantPresentacion 6.
            // With factor 12, cantBase is 72.
            val comboCantidadTag = java.math.BigDecimal.valueOf(item.cantidad)
            for (comp in item.lineasComboSnapshot) {
                // A null, zero or negative presentacionId means no presentation. Factor,
                // presentation name and presentation quantity are then left out, and cantBase is
                // the plain quantity.
                val tienePresentacion = (comp.presentacionId ?: 0L) > 0L
                // BigDecimal.valueOf goes through the double's string form, so 0.1 stays 0.1.
                // toDecimal then strips trailing zeros, so 72.0 becomes 72.
                val cantPresentacion = java.math.BigDecimal.valueOf(comp.cantidad)
                    .multiply(comboCantidadTag)
                val factor = comp.factorConversion?.toBigDecimal()
                val cantBase = if (tienePresentacion && factor != null)
                    cantPresentacion.multiply(factor)
                else cantPresentacion
                // Component lines never carry list price, price type or comment. Each one repeats
                // the combo's id, uid, quantity and name.
                lineas.add(LineaVentaRequest(
                    productoId = comp.productoId,
                    presentacionId = comp.presentacionId.takeIf { tienePresentacion },
                    nombreProducto = comp.nombreProducto,
                    nombreTicket = comp.nombreTicket,
                    presentacionNombre = comp.presentacionNombre.takeIf { tienePresentacion },
                    unidadMedidaAbreviatura = comp.unidadMedidaAbreviatura,
                    factorConversion = (factor?.takeIf { tienePresentacion })?.toDecimal(),
                    cantidadPresentacion = cantPresentacion.toDecimal().takeIf { tienePresentacion },
                    precioLista = null,
                    tipoPrecio = null,
                    comentario = null,
                    cantidad = cantBase.toDecimal(),
                    precioUnitario = java.math.BigDecimal.valueOf(comp.precioUnitario).toDecimal(),
                    descuento = null,
                    orden = orden++,
                    comboId = item.comboId,
                    comboUid = item.comboUid,
                    comboCantidad = comboCantidadTag.toDecimal(),
                    comboNombre = item.nombre,
                ))
            }
        } else {
            lineas.add(item.toLineaRequest(orden++))
        }
    }
    return lineas
}

/**
 * Surtidos del carrito Desktop → [RepartoSurtidoRequest].
 * Solo considera items `esSurtido` con `comboId/comboNivelId` definidos. Cada
 * surtido lleva la cantidad del combo-instance (`item.cantidad`) y la lista de
 * productos elegidos en `repartoSurtido` (solo los que tienen `cantidad > 0`).
 * Los surtidos sin productos elegidos se descartan.
 */
fun List<ItemPedidoUiModel>.toSurtidosRequest(): List<RepartoSurtidoRequest> {
    return filter { it.esSurtido }
        .mapNotNull { item ->
            val combId = item.comboId ?: return@mapNotNull null
            // A surtido missing comboId or comboNivelId is dropped without any error.
            val nivelId = item.comboNivelId ?: return@mapNotNull null
            val items = item.repartoSurtido
                .filter { it.cantidad > 0.0 }
                .map { sel ->
                    ItemRepartoRequest(
                        productoId = sel.productoId,
                        cantidad = java.math.BigDecimal.valueOf(sel.cantidad).toDecimal(),
                    )
                }
            if (items.isEmpty()) null
            else RepartoSurtidoRequest(
                comboId = combId,
                comboNivelId = nivelId,
                comboCantidad = java.math.BigDecimal.valueOf(item.cantidad).toDecimal(),
                items = items,
            )
        }
}

private fun ItemPedidoUiModel.toLineaRequest(orden: Int): LineaVentaRequest {
    // Here presentacionId is non-null, and zero or negative means no presentation.
    val tienePresentacion = presentacionId > 0L
    // The factor only applies with a presentation. Example: 1.5 boxes with factor 24 gives
    // cantidadBase 36.
    val factor = java.math.BigDecimal.valueOf(this.factorConversion)
    val cantidadPov = java.math.BigDecimal.valueOf(this.cantidad)
    val cantidadBase: java.math.BigDecimal = if (tienePresentacion) cantidadPov.multiply(factor) else cantidadPov

    // nombreFacturacion is omitted when blank or equal to nombre. precioLista is omitted unless it
    // is positive.
    return LineaVentaRequest(
        productoId = productoId,
        presentacionId = if (tienePresentacion) presentacionId else null,
        nombreProducto = nombre,
        nombreTicket = nombreFacturacion.takeIf { it.isNotBlank() && it != nombre },
        presentacionNombre = if (tienePresentacion) nombrePresentacion.takeIf { it.isNotBlank() } else null,
        unidadMedidaAbreviatura = unidadAbreviatura.takeIf { it.isNotBlank() },
        factorConversion = if (tienePresentacion) factor.toDecimal() else null,
        cantidadPresentacion = if (tienePresentacion) cantidadPov.toDecimal() else null,
        precioLista = if (precioLista > 0.0) java.math.BigDecimal.valueOf(precioLista).toDecimal() else null,
        tipoPrecio = tipoPrecio.takeIf { it.isNotBlank() },
        comentario = comentario.takeIf { it.isNotBlank() },
        cantidad = cantidadBase.toDecimal(),
        precioUnitario = java.math.BigDecimal.valueOf(precioUnitario).toDecimal(),
        descuento = null,
        orden = orden,
    )
}
