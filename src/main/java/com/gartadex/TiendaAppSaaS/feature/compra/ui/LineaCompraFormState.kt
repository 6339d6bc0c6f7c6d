/*
 * Holds the editable state of one purchase-line form: a regular line, a same-product bonus, a
 * cross-product bonus with product B, and the group draft lists, with quantities and costs kept as
 * raw text. Getters turn that text and the Decimal factors into Doubles and cents. validar()
 * returns a copy with every error field set or cleared according to tipoLinea, and esValido() then
 * reads those errors together with the required values. All error fields default to null, so
 * esValido() on a state that never went through validar() only checks the required ids and
 * quantities.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Every field has a default, so LineaCompraFormState() is an empty form. Numeric inputs stay
 * Strings and are parsed only by the getters and checks below.
 */
data class LineaCompraFormState(
    val productoId:            Long?   = null,
    val nombreProducto:        String  = "",
    val urlImagenThumb:        String? = null,
    val unidadBaseAbrev:       String  = "",
    val presentacionId:        Long?   = null,
    val nombrePresentacion:    String  = "",
    val factorConversion:      Decimal = Decimal("1"),
    val cantidad:              String  = "",
    val costoPresentacion:     String  = "",
    val ingresarPorSubtotal:   Boolean = false,
    val subtotalManualCents:   Long?   = null,
    val tipoLinea:             String  = "REGULAR",
    val descuentoComercialPct:        String = "",
    val descuentoComercialMontoCents: Long?  = null,
    val descuentoComercialEsMonto:    Boolean = false,
    val descuentoPctCalculadoCents:   Long?  = null,

    val impuestoCents:         Long?   = null,

    val motivoLinea:           String  = "",

    // BONIFICACION_MISMO_PRODUCTO: presentación bonificada
    val presentacionBonifId:      Long?   = null,
    val nombrePresentacionBonif:  String  = "",
    val factorConversionBonif:    Decimal = Decimal("1"),
    val cantidadBonificada:       String  = "",
    // BONIFICACION_CRUZADA: producto B
    val productoIdB:            Long?   = null,
    val nombreProductoB:        String  = "",
    val urlImagenThumbB:        String? = null,
    val unidadBaseAbrevB:       String  = "",
    val presentacionIdB:        Long?   = null,
    val nombrePresentacionB:    String  = "",
    val factorConversionB:      Decimal = Decimal("1"),
    val cantidadB:              String  = "",
    val costoPresentacionB:     String  = "",
    val subtotalManualCentsB:   Long?   = null,
    val costoReferenciaUnitarioB: Double? = null,   // costo de referencia del producto B
    val grupalBaseDrafts: List<GrupalLineaDraft> = emptyList(),
    val grupalBonusDrafts: List<GrupalLineaDraft> = emptyList(),
    val grupalProrrateoUniforme: Boolean = false,

    // ── Contexto de precios (no validado) ───────────────────────
    /** Costo anterior del producto por unidad base; null si no hay */
    val costoAnteriorUnitario:  Double? = null,
    /** Precio de venta en centavos */
    val precioVentaCents:       Long?   = null,

    // Errores
    val productoError:         String? = null,
    val presentacionError:     String? = null,
    val cantidadError:         String? = null,
    val costoUnitarioError:    String? = null,
    val presentacionBonifError: String? = null,
    val cantidadBonifError:    String? = null,
    val productoBError:         String? = null,
    val presentacionBError:     String? = null,
    val cantidadBError:         String? = null,
    val costoBError:            String? = null,
    val motivoLineaError:      String? = null
) {
    // Uses the fixed amount when descuentoComercialEsMonto is true, otherwise the cents already
    // computed from the percentage. Either source may be null while unset.
    val descuentoComercialCents: Long? get() =
        if (descuentoComercialEsMonto) descuentoComercialMontoCents else descuentoPctCalculadoCents

    // Null when numeroOrNull cannot read costoPresentacion as a number. Callers treat null as 0
    // when checking that the cost is positive.
    val costoPresentacionValue: Double? get() = numeroOrNull(costoPresentacion)

    // Reads the Decimal through its string form. If that does not parse as a Double it falls back
    // to 1.0, which leaves any product with it unscaled.
    val factorValue: Double get() =
        factorConversion.toString().toDoubleOrNull() ?: 1.0

    // Same fallback to 1.0 as factorValue, applied to the bonus presentation factor.
    val factorBonifValue: Double get() =
        factorConversionBonif.toString().toDoubleOrNull() ?: 1.0

    val costoPresentacionValueB: Double? get() = numeroOrNull(costoPresentacionB)

    // Same fallback to 1.0 as factorValue, applied to product B's factor.
    val factorValueB: Double get() =
        factorConversionB.toString().toDoubleOrNull() ?: 1.0

    /** Costo anterior convertido a la presentación actual (null si no hay costo previo) */
    val costoAnteriorPresentacionValue: Double? get() =
        costoAnteriorUnitario?.let { it * factorValue }

    // Rounded to the nearest cent. For example, 12.349 becomes 1235 cents.
    val costoAnteriorPresentacionCents: Long? get() =
        costoAnteriorPresentacionValue?.let { Math.round(it * 100) }

    // Carry-forward para ingreso continuo: limpia producto pero mantiene el modo
    fun limpiaParaSiguienteLinea() = LineaCompraFormState(ingresarPorSubtotal = ingresarPorSubtotal)

    /** Sugerencia de costo para bonus grupal: subtotal neto normalizado por unidad y factor del bonus. */
    fun costoSugeridoBonusGrupal(productoId: Long, factor: Double): Double? {
        // Only base drafts of the same product with a positive parsed quantity count. A blank or
        // non-numeric quantity reads as 0.0 and is excluded.
        val mismas = grupalBaseDrafts.filter {
            it.productoId == productoId && (numeroOrNull(it.cantidad) ?: 0.0) > 0.0
        }
        // Base units are quantity times factor. For example, 2 boxes with factor 12 plus 1 box
        // with factor 6 give 30 units.
        val unidades = mismas.sumOf { (numeroOrNull(it.cantidad) ?: 0.0) * it.factorValue }
        // Guards against dividing by zero units and against a non-positive bonus factor.
        if (mismas.isEmpty() || unidades <= 0.0 || factor <= 0.0) return null
        val subtotal = mismas.sumOf { it.subtotalNetoValue }
        // With a net subtotal of 300.0 over 30 units, the cost is 10.0 per unit, so a factor of 12
        // suggests 120.0. A result that is not positive becomes null.
        return (subtotal / unidades * factor).takeIf { it > 0.0 }
    }

    // Recomputes every error field, so errors left from an earlier tipoLinea are cleared. The main
    // cost is required unless tipoLinea is in TIPOS_SIN_COSTO or the line is a cross bonus, where
    // cost B is required instead.
    fun validar(): LineaCompraFormState {
        val esMismoProducto = tipoLinea == "BONIFICACION_MISMO_PRODUCTO"
        val esCruzada       = tipoLinea == "BONIFICACION_CRUZADA"
        return copy(
            productoError          = if (productoId == null) "El producto es obligatorio" else null,
            presentacionError      = if (presentacionId == null) "Selecciona una presentación" else null,
            cantidadError          = validarCantidad(cantidad),
            costoUnitarioError     = if (tipoLinea !in TIPOS_SIN_COSTO && !esCruzada)
                                         if ((costoPresentacionValue ?: 0.0) <= 0.0) "El costo es obligatorio" else null
                                     else null,
            motivoLineaError       = if (tipoLinea == "OTRO" && motivoLinea.isBlank()) "El motivo es obligatorio" else null,
            presentacionBonifError = if (esMismoProducto && presentacionBonifId == null) "Selecciona la presentación bonificada" else null,
            cantidadBonifError     = if (esMismoProducto) validarCantidad(cantidadBonificada) else null,
            productoBError         = if (esCruzada && productoIdB == null) "El producto B es obligatorio" else null,
            presentacionBError     = if (esCruzada && presentacionIdB == null) "Selecciona presentación B" else null,
            cantidadBError         = if (esCruzada) validarCantidad(cantidadB) else null,
            costoBError            = if (esCruzada)
                                         if ((costoPresentacionValueB ?: 0.0) <= 0.0) "El costo B es obligatorio" else null
                                     else null
        )
    }

    fun esValido(): Boolean {
        // Also rechecks the raw required ids and the quantity, so a state whose errors were never
        // set is not accepted. The main cost here is enforced only through costoUnitarioError.
        val base = productoError == null && presentacionError == null && cantidadError == null &&
                costoUnitarioError == null && motivoLineaError == null &&
                productoId != null && presentacionId != null && cantidad.isNotBlank()
        // Each type-specific clause is true whenever the line is of a different type, so it only
        // narrows the result for its own tipoLinea.
        val bonif = tipoLinea != "BONIFICACION_MISMO_PRODUCTO" ||
                (presentacionBonifError == null && cantidadBonifError == null &&
                 presentacionBonifId != null && cantidadBonificada.isNotBlank())
        // Repeats the cost B > 0 test directly, so an empty cost B fails even when costoBError is
        // null.
        val cruzada = tipoLinea != "BONIFICACION_CRUZADA" ||
                (productoBError == null && presentacionBError == null && cantidadBError == null && costoBError == null &&
                 productoIdB != null && presentacionIdB != null && cantidadB.isNotBlank() &&
                 (costoPresentacionValueB ?: 0.0) > 0.0)
        return base && bonif && cruzada
    }

    // Blank is checked first, so empty input gets "obligatoria" rather than "no válida". "abc"
    // gives "no válida", "0" gives "mayor a 0", and "2.5" passes.
    private fun validarCantidad(v: String): String? {
        val n = numeroOrNull(v)
        return when {
            v.isBlank()   -> "La cantidad es obligatoria"
            n == null     -> "Cantidad no válida"
            n <= 0        -> "Debe ser mayor a 0"
            else          -> null
        }
    }
}
