package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.AccionCambio
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.ComponentePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TipoLineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TotalesPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.UltimoCambio

import java.math.BigDecimal
import java.math.RoundingMode

/** Importe a centavos (entero exacto, redondeo HALF_UP). */
internal fun Double.aCentavos(): Long =
    BigDecimal.valueOf(this).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()

/** Cantidad legible: hasta 4 decimales sin ceros de cola (1.5000 → "1.5"). */
internal fun Double.aTextoCantidad(): String =
    BigDecimal.valueOf(this).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** Clave de caché de una imagen: id estable + versión derivada de la URL sin query. */
internal fun claveImagen(prefijo: String, id: Long, url: String): String {
    // Only the path before "?" counts, so a changed query keeps the key and a changed path yields
    // a new one. Math.abs leaves Int.MIN_VALUE negative, so the text may start with "-".
    val version = Math.abs(url.substringBefore('?').hashCode()).toString(36)
    return "$prefijo/$id/v$version"
}

/**
 * Same version rule as claveImagen but with no id, so every logo shares the "logo/" prefix.
 */
internal fun claveLogo(url: String): String {
    val version = Math.abs(url.substringBefore('?').hashCode()).toString(36)
    return "logo/v$version"
}

private fun etiquetaPrecio(tipoPrecio: String): String? {
    // Blank or "REGULAR" gets no label; "PRECIO_MAYOR" becomes "Precio mayor".
    val limpio = tipoPrecio.takeIf { it.isNotBlank() && it != "REGULAR" } ?: return null
    val legible = limpio.replace('_', ' ').lowercase()
    return legible.replaceFirstChar { it.uppercase() }
}

/**
 * Mapea una línea del POS al read-model de la pantalla. [imagenes] acumula las claves de imagen
 * con su URL.
 */
internal fun ItemPedidoUiModel.aLineaPantalla(imagenes: MutableMap<String, String>): LineaPantalla {
    // A line flagged as both surtido and combo is treated as SURTIDO.
    val tipo = when {
        esSurtido -> TipoLineaPantalla.SURTIDO
        esCombo -> TipoLineaPantalla.COMBO
        else -> TipoLineaPantalla.PRODUCTO
    }
    val componentes = when (tipo) {
        TipoLineaPantalla.SURTIDO -> repartoSurtido.map {
            ComponentePantalla(
                nombre = it.nombreProducto ?: "Producto",
                cantidad = it.cantidad.aTextoCantidad(),
                unidad = it.unidadAbreviatura,
            )
        }
        TipoLineaPantalla.COMBO -> lineasComboSnapshot.map {
            ComponentePantalla(
                nombre = it.nombreTicket ?: it.nombreProducto,
                cantidad = it.cantidad.aTextoCantidad(),
                unidad = it.unidadMedidaAbreviatura,
            )
        }
        TipoLineaPantalla.PRODUCTO -> emptyList()
    }
    val imagenUrlLimpia = imagenUrl?.takeIf { it.isNotBlank() }
    // The combo id wins over the product id, matching idItem below.
    val imagen = imagenUrlLimpia?.let { url ->
        if (comboId != null) claveImagen("c", comboId, url) else claveImagen("p", productoId, url)
    }
    // Lines sharing a key overwrite the same entry, so the map holds each image once.
    if (imagen != null && imagenUrlLimpia != null) imagenes[imagen] = imagenUrlLimpia
    return LineaPantalla(
        lineaId = lineaId,
        tipo = tipo,
        refId = comboId ?: productoId,
        nombre = nombre,
        presentacion = nombrePresentacion.ifBlank { null },
        unidad = unidadAbreviatura.ifBlank { null },
        cantidad = cantidad.aTextoCantidad(),
        precioUnitario = precioUnitario.aCentavos(),
        // El tachado del precio solo aparece con un descuento REAL: precio de lista mayor al unitario.
        precioLista = precioLista.aCentavos().takeIf { it > precioUnitario.aCentavos() },
        subtotal = subtotal.aCentavos(),
        etiquetaPrecio = etiquetaPrecio(tipoPrecio),
        imagen = imagen,
        componentes = componentes,
    )
}

/**
 * Totales del carrito a partir de los centavos ya calculados por línea.
 *
 * El ahorro es la diferencia entre precio de lista y unitario, pasada a centavos por línea.
 */
internal fun totalesDe(items: List<ItemPedidoUiModel>, lineas: List<LineaPantalla>): TotalesPantalla {
    // Sums per-line cents, so rounding happens per line, not on the total.
    val subtotal = lineas.sumOf { it.subtotal }
    val ahorro = items.sumOf { item ->
        val lista = item.precioLista
        val unitario = item.precioUnitario
        // Rounded per line: lista 2.50, unitario 2.00 and cantidad 1.5 give 0.75, which is 75
        // cents.
        if (lista > unitario) ((lista - unitario) * item.cantidad).aCentavos() else 0L
    }
    return TotalesPantalla(
        cantidadLineas = lineas.size,
        totalItems = items.sumOf { it.cantidad }.aTextoCantidad(),
        subtotal = subtotal,
        ahorro = ahorro,
        total = subtotal, // el total mostrado coincide con el subtotal
    )
}

/**
 * Deduce la acción más reciente entre dos snapshots — para animar la fila.
 * Lista nueva vacía → VACIAR; id nuevo → AGREGAR; id que desaparece → QUITAR;
 * mismo id con otra cantidad o precio → CANTIDAD/DESCUENTO.
 *
 * Varios cambios a la vez se resuelven por prioridad y puede quedar uno sin animar.
 */
internal fun ultimoCambioEntre(
    anteriores: List<LineaPantalla>,
    nuevas: List<LineaPantalla>,
): UltimoCambio? {
    // Both lists empty means no change, not VACIAR.
    if (nuevas.isEmpty()) return if (anteriores.isNotEmpty()) UltimoCambio(AccionCambio.VACIAR) else null
    val anteriorPorId = anteriores.associateBy { it.lineaId }
    val nuevaPorId = nuevas.associateBy { it.lineaId }
    // Additions win over removals and edits, and the last new line in order is the one reported.
    nuevas.lastOrNull { it.lineaId !in anteriorPorId }?.let {
        return UltimoCambio(AccionCambio.AGREGAR, it.lineaId)
    }
    anteriores.lastOrNull { it.lineaId !in nuevaPorId }?.let {
        return UltimoCambio(AccionCambio.QUITAR, it.lineaId)
    }
    // The first line in new order wins. Quantity is checked before price, so a line changing both
    // reports CANTIDAD. Quantity is compared as normalized text, price in cents.
    nuevas.firstNotNullOfOrNull { nueva ->
        val anterior = anteriorPorId[nueva.lineaId] ?: return@firstNotNullOfOrNull null
        when {
            anterior.cantidad != nueva.cantidad -> UltimoCambio(AccionCambio.CANTIDAD, nueva.lineaId)
            anterior.precioUnitario != nueva.precioUnitario -> UltimoCambio(AccionCambio.DESCUENTO, nueva.lineaId)
            else -> null
        }
    }?.let { return it }
    return null
}
