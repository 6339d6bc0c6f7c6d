package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.infoAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.infoContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia

// Detalle de una presentación: datos generales, medida, precios, subdivisiones,
// oferta, descuento, tipo de cambio, visibilidad y códigos de barras.
@Composable
private fun ColumnScope.PresentacionInfoContenido(
    p: PresentacionProductoResponse,
    costoReferencia: Decimal?
) {
    val cs = AppTheme.colorScheme
    // Upper-cased once so that every comparison with "VENTA", "COMPRA" or "INVENTARIO" below
    // ignores case.
    val tipo = p.tipoPresentacion.uppercase()
    // Color de acento y de fondo según el tipo de presentación.
    val (acento, acentoFondo) = when (tipo) {
        "VENTA" -> cs.primary to cs.primaryContainer.copy(alpha = 0.5f)
        "COMPRA" -> cs.successGreen to cs.successGreenContainer
        "INVENTARIO" -> cs.infoAccent to cs.infoContainer
        else -> cs.secondary to cs.secondaryContainer
    }
    val precio = p.precioVenta
    val factor = p.factorConversion
    // Null when there is no reference cost. That hides the cost row here and the per-subdivision
    // costs in section 5.
    val costoPresentacion = costoReferencia?.let { aproxPor(it, factor, 4) }
    // Margin is computed only for VENTA presentations. Otherwise, or when it comes back null, the
    // hero shows the contextual price instead.
    val margen = if (tipo == "VENTA") margenDe(precio, costoReferencia, factor) else null
    // Prefers a non-blank abbreviation and falls back to the full unit name.
    val unidad = p.unidadAbreviatura?.takeIf { it.isNotBlank() } ?: p.unidadNombre

    // 1. Hero: margen (VENTA, con costo) o precio contextual.
    if (margen != null) {
        MargenContenido(margen)
    } else {
        HeroContextual(precio, tipo, acento, acentoFondo)
    }

    // 2. General.
    InfoSeccion("General", AppIcons.tune) {
        KeyValueRow(
            "Tipo",
            AppTheme.labelTipoPresentacion(p.tipoPresentacion),
            valueContainer = acentoFondo,
            valueContent = acento
        )
        KeyValueRow("Nombre", p.nombre)
        p.productoNombre?.let { KeyValueRow("Producto", it) }
        KeyValueRow("Unidad", p.unidadAbreviatura?.let { "${p.unidadNombre} ($it)" } ?: p.unidadNombre)
    }

    // 3. Medida y conversion.
    InfoSeccion("Medida y conversión", AppIcons.straighten) {
        if (p.esIndivisible) KeyValueRow("Indivisible", "Sí (no se fracciona)")
        if (factor.signum() != 1) KeyValueRow("Factor de conversión", "x${factor.toPlainString()} $unidad")
        p.presentacionPadreNombre?.let { KeyValueRow("Se agrupa de", it) }
        // These nullable flags add a row only when true. Null and false both show nothing.
        p.esVistaPita?.let { if (it) KeyValueRow("Vista pita", "Sí") }
        p.esVistaCaja?.let { if (it) KeyValueRow("Vista de caja", "Sí (defecto de venta)") }
    }

    // 4. Precios: costo y precio de venta juntos.
    val hayCosto = costoPresentacion != null && costoPresentacion.signum() > 0
    val hayPrecio = precio != null && precio.signum() > 0
    if (hayCosto || hayPrecio) {
        InfoSeccion("Precios", AppIcons.sell) {
            if (hayCosto && costoPresentacion != null) {
                KeyValueRow("Costo por ${p.nombre}", formatCurrency(costoPresentacion.toPlainString()), strong = true)
            }
            if (hayPrecio && precio != null) {
                val precioStr = formatCurrency(precio.toPlainString())
                KeyValueRow("Precio de venta", precioStr, strong = true, valueContainer = cs.primaryContainer, valueContent = cs.primary)
                if (factor.signum() != 1) {
                    KeyValueRow("Factor aplicado", "x${factor.toPlainString()}")
                }
                p.precioVentaBase?.let { KeyValueRow("Precio de la base", formatCurrency(it)) }
                p.porcentajeGanancia?.let { KeyValueRow("% de ganancia", formatPercent(it)) }
            }
        }
    }

    // 5. Subdivisiones informativas.
    val subdivisiones = remember(p.subdivisionesInformativas) { parseSubdivisiones(p.subdivisionesInformativas) }
    if (subdivisiones.isNotEmpty()) {
        InfoSeccion("Subdivisiones", AppIcons.category) {
            subdivisiones.forEach { sub ->
                val costoSub = if (hayCosto) costoPresentacion?.let { aproxPor(it, sub.cantidad, 4) }?.toPlainString() else null
                KeyValueRow(
                    "${sub.cantidad} x ${sub.nombre}",
                    costoSub?.let { "costo ${formatCurrency(it)}" }
                )
            }
            KeyValueRow("Conversión total", "x${p.factorConversion.toPlainString()} ${p.unidadNombre}", strong = true, valueContent = acento)
        }
    }

    // 6. Oferta.
    if (p.activoOferta == true || p.precioOferta != null || p.fechaInicioOferta != null) {
        InfoSeccion("Oferta", AppIcons.localOffer) {
            p.activoOferta?.let { KeyValueRow("Estado", if (it) "ACTIVA" else "Inactiva") }
            p.precioOferta?.let {
                KeyValueRow("Precio con descuento", formatCurrency(it), strong = true, valueContainer = cs.successGreenContainer, valueContent = cs.successGreen)
            }
            KeyValueRow("Vigencia", vigencia(p.fechaInicioOferta, p.fechaFinOferta))
        }
    }

    // 7. Descuento por volumen (rol de descuento).
    if (p.activarDescuentoAutomatico == true) {
        InfoSeccion("Descuento por volumen", AppIcons.percent) {
            KeyValueRow("Activo", "Sí")
            // A zero or negative threshold hides this row.
            p.cantidadParaActivarDescuento?.takeIf { it.signum() > 0 }?.let {
                KeyValueRow("Se aplica desde", "${formatQuantity(it.toString())} $unidad")
            }
            KeyValueRow("Descuento", "-${formatPercent(p.porcentajeDescuentoVolumen)}")
        }
    }

    // 8. Tipo de cambio (solo si viene informado).
    p.tipoCambio?.takeIf { it.isNotBlank() }?.let { modo ->
        InfoSeccion("Tipo de cambio", AppIcons.swapHoriz) {
            // Any mode other than COMPRA (case-insensitive) is labelled as Venta.
            KeyValueRow("Modo", if (modo.equals("COMPRA", ignoreCase = true)) "Compra (÷)" else "Venta (×)")
            p.precioManualTc?.let {
                KeyValueRow("Precio manual", formatCurrency(it), strong = true)
            }
        }
    }

    // 9. Visibilidad (solo si vienen informados).
    if (p.visibleEnVenta != null || p.visibleEnCompra != null || p.visibleEnInventario != null) {
        InfoSeccion("Visibilidad", AppIcons.visibility) {
            p.visibleEnVenta?.let { KeyValueRow("En venta", siNo(it)) }
            p.visibleEnCompra?.let { KeyValueRow("En compra", siNo(it)) }
            p.visibleEnInventario?.let { KeyValueRow("En inventario", siNo(it)) }
        }
    }

    // 10. Codigos de barras.
    InfoSeccion("Códigos de barras", AppIcons.qrCode2) {
        // When additional codes exist, the first one is shown as the principal and codigoBarras is
        // not shown at all. With no additional codes, codigoBarras is the principal and a
        // placeholder text replaces a null value.
        if (p.codigosAdicionales.isEmpty()) {
            KeyValueRow("Principal", p.codigoBarras ?: "— sin código —")
        } else {
            p.codigosAdicionales.forEachIndexed { i, c ->
                KeyValueRow(
                    if (i == 0) "Principal" else "Alterno ${i + 1}",
                    c.codigo + if (c.etiqueta.isBlank()) "" else " · ${c.etiqueta}",
                    strong = i == 0,
                    valueContainer = if (i == 0) cs.primaryContainer else null,
                    valueContent = if (i == 0) cs.primary else null
                )
            }
        }
    }
}

/**
 * Formats only whichever dates are present. Both null gives null.
 */
private fun vigencia(inicio: String?, fin: String?): String? = when {
    inicio != null && fin != null -> "${fechaSoloDia(inicio)} – ${fechaSoloDia(fin)}"
    inicio != null -> "Desde ${fechaSoloDia(inicio)}"
    fin != null -> "Hasta ${fechaSoloDia(fin)}"
    else -> null
}
