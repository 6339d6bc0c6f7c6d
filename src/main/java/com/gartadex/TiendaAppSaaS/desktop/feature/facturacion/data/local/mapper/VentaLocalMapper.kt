/*
 * Converts order lines between the billing screen's UI models and the Room entities that hold an
 * in-progress sale or quotation, storing every amount and quantity as a Long scaled by
 * FACTOR_ROOM. Reading goes from entity to UI through toPedidoUiModel and toItemUiModel, which
 * turn scaled Longs back into Doubles and replace nulls with defaults. Writing goes from UI to
 * entity through toVentaDetalleEntity and toCotizacionDetalleEntity, which mirror those defaults:
 * blank text and non-positive prices become null on write, and on read null becomes a blank, 1.0
 * or the unit price. Line subtotals are computed in BigDecimal by montoLineaRoom. Only sale lines
 * carry combo data, as JSON written with the shared jsonSnapshot settings; quotation lines neither
 * store nor restore it.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper

import com.gartadex.TiendaAppSaaS.desktop.core.util.redondearCentavo
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemRepartoIntent
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.LineaComboSnapshot
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.PedidoUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.TipoPedido

import java.math.BigDecimal
import kotlin.math.roundToLong

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// Montos y cantidades se guardan en Room como enteros con 4 decimales implícitos
const val FACTOR_ROOM = 10_000L

/**
 * Scales by 10,000 and rounds to the nearest Long, which absorbs Double noise: 0.1 becomes 1000
 * even though 0.1 * 10000 is slightly above 1000.0, and 12.345 becomes 123450. Precision beyond
 * four decimals is lost, and NaN throws IllegalArgumentException.
 */
fun Double.toMontoRoom(): Long   = (this * FACTOR_ROOM).roundToLong()
/**
 * Inverse of toMontoRoom for display, so 123450 becomes 12.345 as a Double, which may not be exact
 * in binary.
 */
fun Long.toMontoDisplay(): Double = this.toDouble() / FACTOR_ROOM
/**
 * Builds the exact decimal from the scaled Long by treating it as an unscaled value with scale 4,
 * so 123450 becomes 12.3450 without passing through Double.
 */
fun Long.toBigDecimalRoom(): BigDecimal = BigDecimal.valueOf(this, 4)

/**
 * Both arguments carry four implied decimals, so their product carries eight. Example: quantity
 * 2.5 (25000) times price 3.99 (39900) is 997500000, and movePointLeft(8) gives 9.975. That value
 * is rounded by redondearCentavo and scaled back to four decimals. longValueExact throws
 * ArithmeticException if the rounded value still has more than four decimals or does not fit in a
 * Long.
 */
fun montoLineaRoom(cantidad: Long, precioUnitario: Long): Long {
    val exacto  = BigDecimal.valueOf(cantidad).multiply(BigDecimal.valueOf(precioUnitario)).movePointLeft(8)
    val redondeado = exacto.redondearCentavo()
    return redondeado.movePointRight(4).longValueExact()
}

// ══════════════════════════════════════════════════════════════════════════════
// JSON helpers compartidos
// ══════════════════════════════════════════════════════════════════════════════

private val jsonSnapshot = Json { ignoreUnknownKeys = true; explicitNulls = false }

/**
 * Serializes combo snapshot lines with the shared settings; because explicitNulls is false, null
 * properties are left out of the JSON instead of being written as null.
 */
private fun List<LineaComboSnapshot>.toJson(): String =
    jsonSnapshot.encodeToString(this)

/**
 * A null or blank column yields an empty list, and so does any decoding failure, because
 * runCatching swallows it. Unknown keys in stored JSON are ignored rather than failing the whole
 * list.
 */
private fun String?.toLineasCombo(): List<LineaComboSnapshot> =
    if (this.isNullOrBlank()) emptyList()
    else runCatching { jsonSnapshot.decodeFromString<List<LineaComboSnapshot>>(this) }
        .getOrNull() ?: emptyList()

/**
 * Same encoding settings as the combo lines, used for the surtido distribution.
 */
private fun List<ItemRepartoIntent>.repartoToJson(): String =
    jsonSnapshot.encodeToString(this)

/**
 * Same fallback rules as toLineasCombo: null, blank or undecodable JSON all give an empty list,
 * here through getOrDefault.
 */
private fun String?.toReparto(): List<ItemRepartoIntent> =
    if (this.isNullOrBlank()) emptyList()
    else runCatching { jsonSnapshot.decodeFromString<List<ItemRepartoIntent>>(this) }
        .getOrDefault(emptyList())

// ══════════════════════════════════════════════════════════════════════════════
// Venta en curso: Entity → UI Model
// ══════════════════════════════════════════════════════════════════════════════

fun VentaEnCursoEntity.toPedidoUiModel(
    items: List<ItemPedidoUiModel> = emptyList(),
    nombre: String,
) = PedidoUiModel(
    id             = uuidSync,
    tipo           = TipoPedido.PEDIDO,
    nombre         = nombre,
    items          = items,
    clienteNombre  = clienteNombreSnapshot ?: "Cliente general",
)

/**
 * Same mapping as the sale header but tagged COTIZACION. Items default to empty, so callers that
 * load detail lines separately must pass them in, and a missing client snapshot is shown as
 * "Cliente general".
 */
fun CotizacionEnCursoEntity.toPedidoUiModel(
    items: List<ItemPedidoUiModel> = emptyList(),
    nombre: String,
) = PedidoUiModel(
    id             = uuidSync,
    tipo           = TipoPedido.COTIZACION,
    nombre         = nombre,
    items          = items,
    clienteNombre  = clienteNombreSnapshot ?: "Cliente general",
)

// ══════════════════════════════════════════════════════════════════════════════
// Ítem de venta: Entity → UI Model
// ══════════════════════════════════════════════════════════════════════════════

fun VentaEnCursoDetalleEntity.toItemUiModel() = ItemPedidoUiModel(
    productoId               = productoId,
    presentacionId           = presentacionId ?: 0L,
    nombre                   = productoNombreSnapshot,
    nombreFacturacion        = productoNombreTicketSnapshot ?: productoNombreSnapshot,
    codigoProducto           = productoCodigoSnapshot ?: "",
    imagenUrl                = null,
    precioUnitario           = precioUnitario.toMontoDisplay(),
    cantidad                 = (cantidadPresentacion ?: cantidad).toMontoDisplay(),
    unidadAbreviatura        = unidadMedidaAbreviatura ?: "",
    nombrePresentacion       = presentacionNombreSnapshot ?: "",
    comentario               = comentario ?: "",
    lineaId                  = idLocal.toString(),
    factorConversion         = factorConversionSnapshot?.toMontoDisplay() ?: 1.0,
    precioLista              = precioListaSnapshot?.toMontoDisplay() ?: precioUnitario.toMontoDisplay(),
    tipoPrecio               = tipoPrecio ?: "REGULAR",
    precioBase               = precioBaseSnapshot?.toMontoDisplay() ?: precioUnitario.toMontoDisplay(),
    precioDescuentoVolumen   = precioDescuentoSnapshot?.toMontoDisplay(),
    activarDescuentoAutomatico = activarDescuentoAutomatico,
    cantidadMinDescuentoAut    = cantidadMinDescuentoAut,
    comboId                    = comboId,
    comboUid                   = comboUid,
    lineasComboSnapshot        = comboLineasJson.toLineasCombo(),
    comboNivelId               = comboNivelId,
    repartoSurtido             = comboRepartoJson.toReparto(),
)

// ══════════════════════════════════════════════════════════════════════════════
// Cotización en curso: Entity → UI Model
// ══════════════════════════════════════════════════════════════════════════════

fun CotizacionEnCursoDetalleEntity.toItemUiModel() = ItemPedidoUiModel(
    productoId               = productoId,
    presentacionId           = presentacionId ?: 0L,
    nombre                   = productoNombreSnapshot,
    nombreFacturacion        = productoNombreTicketSnapshot ?: productoNombreSnapshot,
    codigoProducto           = productoCodigoSnapshot ?: "",
    imagenUrl                = null,
    precioUnitario           = precioUnitario.toMontoDisplay(),
    cantidad                 = (cantidadPresentacion ?: cantidad).toMontoDisplay(),
    unidadAbreviatura        = unidadMedidaAbreviatura ?: "",
    nombrePresentacion       = presentacionNombreSnapshot ?: "",
    comentario               = comentario ?: "",
    lineaId                  = idLocal.toString(),
    factorConversion         = factorConversionSnapshot?.toMontoDisplay() ?: 1.0,
    precioLista              = precioListaSnapshot?.toMontoDisplay() ?: precioUnitario.toMontoDisplay(),
    tipoPrecio               = tipoPrecio ?: "REGULAR",
    precioBase               = precioBaseSnapshot?.toMontoDisplay() ?: precioUnitario.toMontoDisplay(),
    precioDescuentoVolumen   = precioDescuentoSnapshot?.toMontoDisplay(),
    activarDescuentoAutomatico = activarDescuentoAutomatico,
    cantidadMinDescuentoAut    = cantidadMinDescuentoAut,
)

// ══════════════════════════════════════════════════════════════════════════════
// UI Model → Entity: Venta en curso
// ══════════════════════════════════════════════════════════════════════════════

fun ItemPedidoUiModel.toVentaDetalleEntity(
    ventaEnCursoId: Long,
    orden: Int,
): VentaEnCursoDetalleEntity {
    // The read side maps a null presentacionId to 0L, so 0 or below means the line is sold in base
    // units and the presentation fields are stored as null.
    val tienePresentacion        = presentacionId > 0L
    // The quantity the user typed, in presentation units, is stored separately only for
    // presentation lines. On read it takes priority over cantidad, so the user sees the same
    // number they entered.
    val cantidadPresentacionRoom = if (tienePresentacion) cantidad.toMontoRoom() else null
    // Stored only alongside a presentation; when it is absent, the read side assumes a factor of
    // 1.0.
    val factorConversionRoom     = if (tienePresentacion) factorConversion.toMontoRoom() else null
    // Both operands are scaled by 10,000, so their product is scaled by 10^8, and dividing once by
    // FACTOR_ROOM returns it to scale 4. Integer division truncates toward zero. Example: 2.5
    // boxes (25000) with factor 12 (120000) give 3000000000 / 10000 = 300000, which is 30 base
    // units. Without a presentation, the typed quantity is already in base units.
    val cantidadEnUnidadBase     = if (cantidadPresentacionRoom != null && factorConversionRoom != null)
                                       (cantidadPresentacionRoom * factorConversionRoom) / FACTOR_ROOM
                                   else cantidad.toMontoRoom()

    // The ticket name is kept only when it is non-blank and differs from nombre, since reading
    // falls back to nombre. Descuento is always 0 here. The subtotal uses the typed quantity times
    // the unit price, not the base-unit quantity. Combo name and quantity are set for combos and
    // surtidos, but each JSON column is filled only for its own kind. A non-positive base price is
    // replaced by the unit price.
    return VentaEnCursoDetalleEntity(
        ventaEnCursoId             = ventaEnCursoId,
        productoId                 = productoId,
        productoNombreSnapshot     = nombre,
        productoNombreTicketSnapshot = nombreFacturacion.takeIf { it.isNotBlank() && it != nombre },
        productoCodigoSnapshot     = codigoProducto.ifBlank { null },
        presentacionId             = if (tienePresentacion) presentacionId else null,
        presentacionNombreSnapshot = if (tienePresentacion) nombrePresentacion.ifBlank { null } else null,
        factorConversionSnapshot   = factorConversionRoom,
        cantidadPresentacion       = cantidadPresentacionRoom,
        precioListaSnapshot        = if (precioLista > 0.0) precioLista.toMontoRoom() else null,
        tipoPrecio                 = tipoPrecio,
        precioBaseSnapshot         = if (precioBase > 0.0) precioBase.toMontoRoom() else precioUnitario.toMontoRoom(),
        precioDescuentoSnapshot    = precioDescuentoVolumen?.takeIf { it > 0.0 }?.toMontoRoom(),
        activarDescuentoAutomatico = activarDescuentoAutomatico,
        cantidadMinDescuentoAut    = cantidadMinDescuentoAut,
        unidadMedidaAbreviatura    = unidadAbreviatura.ifBlank { null },
        cantidad                   = cantidadEnUnidadBase,
        precioUnitario             = precioUnitario.toMontoRoom(),
        descuento                  = 0L,
        subtotal                   = montoLineaRoom(cantidad.toMontoRoom(), precioUnitario.toMontoRoom()),
        comentario                 = comentario.ifBlank { null },
        orden                      = orden,
        comboId                    = comboId,
        comboUid                   = comboUid,
        comboNombre                   = if (esCombo || esSurtido) nombre else null,
        comboCantidad                 = if (esCombo || esSurtido) cantidad else null,
        comboLineasJson               = if (esCombo) lineasComboSnapshot.toJson() else null,
        comboNivelId                  = comboNivelId,
        comboRepartoJson              = if (esSurtido) repartoSurtido.repartoToJson() else null,
    )
}

// ══════════════════════════════════════════════════════════════════════════════
// UI Model → Entity: Cotización en curso
// ══════════════════════════════════════════════════════════════════════════════

fun ItemPedidoUiModel.toCotizacionDetalleEntity(
    cotizacionEnCursoId: Long,
    orden: Int,
): CotizacionEnCursoDetalleEntity {
    // Same presentation rule as sale lines: an id of 0 or below means base units, and the
    // presentation columns become null.
    val tienePresentacion        = presentacionId > 0L
    // Typed quantity in presentation units; the read side prefers it over the base-unit cantidad.
    val cantidadPresentacionRoom = if (tienePresentacion) cantidad.toMontoRoom() else null
    // Absent without a presentation; reading then assumes 1.0.
    val factorConversionRoom     = if (tienePresentacion) factorConversion.toMontoRoom() else null
    // Scale-4 times scale-4 gives scale 8, so one division by FACTOR_ROOM restores scale 4,
    // truncating toward zero. Example: 3 packs (30000) with factor 6 (60000) give 1800000000 /
    // 10000 = 180000, which is 18 base units.
    val cantidadEnUnidadBase     = if (cantidadPresentacionRoom != null && factorConversionRoom != null)
                                       (cantidadPresentacionRoom * factorConversionRoom) / FACTOR_ROOM
                                   else cantidad.toMontoRoom()

    // Field rules match toVentaDetalleEntity, including the zero descuento and the subtotal from
    // the typed quantity. No combo or surtido columns are passed, so those parts of the item are
    // not saved for a quotation, and the quotation read mapping does not restore them.
    return CotizacionEnCursoDetalleEntity(
        cotizacionEnCursoId          = cotizacionEnCursoId,
        productoId                   = productoId,
        productoNombreSnapshot       = nombre,
        productoNombreTicketSnapshot = nombreFacturacion.takeIf { it.isNotBlank() && it != nombre },
        productoCodigoSnapshot       = codigoProducto.ifBlank { null },
        presentacionId               = if (tienePresentacion) presentacionId else null,
        presentacionNombreSnapshot   = if (tienePresentacion) nombrePresentacion.ifBlank { null } else null,
        factorConversionSnapshot     = factorConversionRoom,
        cantidadPresentacion         = cantidadPresentacionRoom,
        precioListaSnapshot          = if (precioLista > 0.0) precioLista.toMontoRoom() else null,
        tipoPrecio                   = tipoPrecio,
        precioBaseSnapshot           = if (precioBase > 0.0) precioBase.toMontoRoom() else precioUnitario.toMontoRoom(),
        precioDescuentoSnapshot      = precioDescuentoVolumen?.takeIf { it > 0.0 }?.toMontoRoom(),
        activarDescuentoAutomatico   = activarDescuentoAutomatico,
        cantidadMinDescuentoAut      = cantidadMinDescuentoAut,
        unidadMedidaAbreviatura      = unidadAbreviatura.ifBlank { null },
        cantidad                     = cantidadEnUnidadBase,
        precioUnitario               = precioUnitario.toMontoRoom(),
        descuento                    = 0L,
        subtotal                     = montoLineaRoom(cantidad.toMontoRoom(), precioUnitario.toMontoRoom()),
        comentario                   = comentario.ifBlank { null },
        orden                        = orden,
    )
}
