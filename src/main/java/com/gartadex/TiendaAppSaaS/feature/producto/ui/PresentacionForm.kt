/*
 * Holds the editable state of one product presentation and turns it into either validation errors
 * or one of three request bodies. A form comes from desde for an existing presentation, with
 * presentacionId set, or from the defaults for a new one. esNueva and esVenta then decide which
 * checks apply and which builder fits. Prices are stored as whole cents and quantities as text,
 * and they are converted through centavosADecimal and cantidadONull only when a request is built.
 * The builders never call validar, so an unparsable quantity that reaches them is sent as 1.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.ActualizarPresentacionRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.data.remote.request.CrearPresentacionVentaRequest
import kotlinx.serialization.builtins.ListSerializer

/**
 * Prices are kept as Long cents, so a comparison such as discount below sale price is exact, while
 * quantities stay as the typed text until parsed. A unidadMedidaId of 0 means no unit has been
 * chosen.
 */
data class PresentacionForm(
    val presentacionId: Long? = null,
    val tipo: String = "VENTA",

    val unidadMedidaId: Long = 0L,
    val unidadMedida: String = "",
    val nombre: String = "",
    val codigoBarras: String = "",
    val factorConversion: String = "",
    val cantidadMinima: String = "1",
    val precioVentaCents: Long = 0L,
    val precioDescuentoCents: Long? = null,
    val permitirDescuento: Boolean = false,
    val activarDescuentoAutomatico: Boolean = false,
    val cantidadMinDescuentoAut: String = "",
    val precioFavorito: Boolean = false,
    val esPrincipal: Boolean = false,
    val visibleEnVentas: Boolean = false,
    val visibleEnCompras: Boolean = false,
    val visibleEnInventarios: Boolean = false,
    val subdivisiones: List<SubdivisionItem> = emptyList(),
    val subdivisionesOriginal: String? = null,

    val errores: PresentacionFormErrores = PresentacionFormErrores(),

    val nuevoCodigo: String = "",
    val nuevoCodigoDescripcion: String = "",
    val nuevoCodigoColor: String = COLORES_VARIANTE.first(),
    val nuevoCodigoIntento: Boolean = false,
) {
    val esVenta: Boolean get() = tipo == "VENTA"
    /**
     * A form without an id is treated as a creation: the name becomes optional and a unit becomes
     * required.
     */
    val esNueva: Boolean get() = presentacionId == null

    /**
     * Returns a fresh error set and never changes the form; each field is null when valid. A
     * non-sale presentation stops after the name, unit, barcode and factor checks, so its prices
     * and discounts are never checked.
     */
    fun validar(): PresentacionFormErrores {
        // The name is mandatory only when editing, because the create builders fall back to the
        // unit's name when it is blank.
        val nombreError = if (!esNueva && nombre.isBlank()) "El nombre es obligatorio." else null
        val unidadError = if (esNueva && unidadMedidaId == 0L) "Seleccione una unidad de medida." else null
        // Length is measured after trimming, so two spaces plus 100 characters passes.
        val codigoError = if (codigoBarras.trim().length > 100) "El código de barras no puede superar 100 caracteres." else null
        // Parsed once here and reused by both branches below, which word the message differently.
        val factorInvalido = cantidadONull(factorConversion) == null

        if (!esVenta) {
            return PresentacionFormErrores(
                nombre = nombreError,
                unidadMedida = unidadError,
                codigoBarras = codigoError,
                factorConversion = if (factorInvalido) "Ingrese una cantidad equivalente válida." else null,
            )
        }

        var descuentoError: String? = null
        var descuentoAutoError: String? = null
        
        // The range checks run only when discounts are allowed and a price was entered. With a
        // sale price of 1000 cents, 1000 fails as not lower and 999 passes.
        if (permitirDescuento) {
            val precioDescuento = precioDescuentoCents
            if (precioDescuento != null) {
                when {
                    precioDescuento <= 0L -> descuentoError = "El precio de descuento debe ser mayor a Q 0.00."
                    precioDescuento >= precioVentaCents -> descuentoError = "El descuento debe ser menor al precio de venta."
                }
            }
        }

        if (permitirDescuento && activarDescuentoAutomatico) {
            val precio = precioDescuentoCents
            if (precio == null || precio <= 0L) {
                // The elvis keeps an earlier range message rather than overwriting it, so at most
                // one discount message is shown.
                descuentoError = descuentoError ?: "Para activar el descuento automático debe definir un precio alternativo."
            }
            val cantidad = cantidadONull(cantidadMinDescuentoAut)
            // A missing or unparsable quantity counts as zero here, so blank text also raises the
            // error.
            if ((cantidad?.signum() ?: 0) <= 0) {
                descuentoAutoError = "Para activar el descuento automático debe definir una cantidad mínima mayor a cero."
            }
        }

        return PresentacionFormErrores(
            nombre = nombreError,
            unidadMedida = unidadError,
            codigoBarras = codigoError,
            factorConversion = when {
                // Only the wording differs between creating and editing; both use the same
                // factorInvalido flag.
                !factorInvalido -> null
                esNueva -> "Ingrese un factor de conversión válido."
                else -> "El factor de conversión es inválido."
            },
            cantidadMinima = if (cantidadONull(cantidadMinima) != null) null
                else if (esNueva) "Cantidad mínima inválida." else "La cantidad mínima no es válida.",
            precioVenta = if (precioVentaCents > 0L) null
                else if (esNueva) "El precio de venta no es válido." else "Ingrese un precio de venta válido.",
            precioDescuento = descuentoError,
            cantidadMinDescuentoAut = descuentoAutoError,
        )
    }

    /**
     * Builds the update body for an existing presentation. Unlike aCrearVenta, it sends any
     * positive discount price even when permitirDescuento is false, with that flag sent alongside
     * it. A zero or null price becomes null.
     */
    fun aRequest(): ActualizarPresentacionRequest {
        // The auto-discount minimum is sent only while this holds, so a quantity left in the field
        // is dropped once the feature is off.
        val descuentoAutoActivo = permitirDescuento && activarDescuentoAutomatico
        return ActualizarPresentacionRequest(
            nombrePresentacion = nombre.trim(),
            codigoBarras = codigoBarras.trim().ifEmpty { null },
            factorConversion = cantidadONull(factorConversion) 
                ?: Decimal("1"),
            cantidadMinimaVenta = cantidadONull(cantidadMinima) 
                ?: Decimal("1"),
            precioVenta = centavosADecimal(precioVentaCents),
            precioDescuento = precioDescuentoCents?.takeIf { it > 0L }?.let(::centavosADecimal),
            precioFavorito = precioFavorito,
            esPrincipal = esPrincipal,
            visibleEnVentas = visibleEnVentas,
            visibleEnInventarios = visibleEnInventarios,
            visibleEnCompras = visibleEnCompras,
            activarDescuentoAutomatico = descuentoAutoActivo,
            cantidadMinDescuentoAut = if (descuentoAutoActivo) cantidadONull(cantidadMinDescuentoAut) else null,
            subdivisionesInformativas = subdivisionesJson(),
            permitirDescuento = permitirDescuento,
        )
    }

    fun aCrearVenta(): CrearPresentacionVentaRequest {
        // The discount price survives only when discounts are allowed and it is above zero. For
        // example, permitirDescuento true with 0 cents gives null.
        val precioDescuentoDec = if (permitirDescuento) precioDescuentoCents?.takeIf { it > 0L }?.let(::centavosADecimal) else null
        // Auto-discount needs that price, so ticking the option without a usable discount price
        // creates the presentation with it off.
        val descuentoAutoActivo = precioDescuentoDec != null && activarDescuentoAutomatico
        // Visibility, favourite and principal flags are not part of the creation body, and a blank
        // name falls back to unidadMedida.
        return CrearPresentacionVentaRequest(
            unidadMedidaId = unidadMedidaId,
            nombrePresentacion = nombre.trim().ifEmpty { unidadMedida },
            factorConversion = cantidadONull(factorConversion) ?: Decimal("1"),
            precioVenta = centavosADecimal(precioVentaCents),
            precioDescuento = precioDescuentoDec,
            cantidadMinimaVenta = cantidadONull(cantidadMinima) ?: Decimal("1"),
            codigoBarras = codigoBarras.trim().ifEmpty { null },
            activarDescuentoAutomatico = descuentoAutoActivo,
            cantidadMinDescuentoAut = if (descuentoAutoActivo) cantidadONull(cantidadMinDescuentoAut) else null,
            subdivisionesInformativas = subdivisionesJson(),
        )
    }

    /**
     * Inventory presentations carry no prices. The factor is sent as cantidadEquivalente and
     * becomes 1 when it does not parse.
     */
    fun aCrearInventario(): CrearPresentacionInventarioRequest = CrearPresentacionInventarioRequest(
        unidadMedidaId = unidadMedidaId,
        nombrePresentacion = nombre.trim().ifEmpty { unidadMedida },
        cantidadEquivalente = cantidadONull(factorConversion) ?: Decimal("1"),
        codigoBarras = codigoBarras.trim().ifEmpty { null },
        subdivisionesInformativas = subdivisionesJson(),
    )

    // Reuses the original JSON when the subdivisions were not edited.
    private fun subdivisionesJson(): String? = if (subdivisiones == parseSubdivisiones(subdivisionesOriginal)) {
        // A blank original string is turned into null.
        subdivisionesOriginal?.takeIf { it.isNotBlank() }
    } else if (subdivisiones.isEmpty()) {
        // Removing every subdivision sends null rather than an empty JSON array.
        null
    } else {
        // Only an edited, non-empty list is serialised again through jsonSubdivisiones.
        jsonSubdivisiones.encodeToString(
            ListSerializer(SubdivisionItem.serializer()),
            subdivisiones,
        )
    }

    companion object {
        /**
         * Maps a server response into an editing form. The type is upper-cased, and a blank type
         * falls back to VENTA. Nullable flags default to false, and a missing sale price becomes 0
         * cents, which validar rejects for sale presentations. unidadMedidaId stays 0, which
         * passes validar because the unit is only checked for new forms. The raw subdivision
         * string is kept so that subdivisionesJson can tell whether the list changed.
         */
        fun desde(p: PresentacionProductoResponse): PresentacionForm = PresentacionForm(
            presentacionId = p.id,
            tipo = p.tipoPresentacion.uppercase().ifBlank { "VENTA" },
            unidadMedida = p.unidadNombre,
            nombre = p.nombrePresentacion,
            codigoBarras = p.codigoBarras.orEmpty(),
            factorConversion = p.factorConversion.sinCeros(),
            cantidadMinima = p.cantidadMinimaVenta.sinCeros(),
            precioVentaCents = p.precioVenta?.aCentavos() ?: 0L,
            precioDescuentoCents = p.precioDescuento?.aCentavos(),
            permitirDescuento = p.permitirDescuento ?: false,
            activarDescuentoAutomatico = p.activarDescuentoAutomatico ?: false,
            cantidadMinDescuentoAut = p.cantidadMinDescuentoAut?.sinCeros().orEmpty(),
            precioFavorito = p.precioFavorito ?: false,
            esPrincipal = p.esPrincipal,
            visibleEnVentas = p.visibleEnVenta ?: false,
            visibleEnCompras = p.visibleEnCompra ?: false,
            visibleEnInventarios = p.visibleEnInventario ?: false,
            subdivisiones = parseSubdivisiones(p.subdivisionesInformativas),
            subdivisionesOriginal = p.subdivisionesInformativas,
        )
    }
}
