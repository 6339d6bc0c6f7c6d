package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.LineaCompraRequest

/**
 * Línea de una compra en borrador local. Los campos editables son
 * Strings/flags (el usuario puede estar escribiendo); [toRequest] los
 * normaliza y convierte los montos en centavos a Decimal con centavosADecimal.
 *
 * Además guarda datos de la presentación elegida ([presentacionId]): factor de
 * conversión, nombre de la presentación y subtotal.
 *
 * Los campos bonif* describen la bonificación de la línea y [relacionadoUid]
 * la liga con su línea padre.
 */
data class LineaCompraItemForm(
    val uid: Long,
    val productoId: Long,
    val nombreProducto: String,
    val urlImagenThumb: String? = null,
    val presentacionId: Long,
    val nombrePresentacion: String = "",
    val factorConversion: Decimal = Decimal("1"),
    val cantidad: String,
    val costoPresentacion: String,
    val subtotal: Decimal = Decimal.ZERO,
    // Tipo de línea; REGULAR por defecto.
    val tipoLinea: String = "REGULAR",
    // Descuento comercial en centavos.
    val descuentoComercialCents: Long? = null,
    // Porcentaje del descuento; se envía cuando el descuento no se capturó como monto.
    val descuentoComercialPct: String = "",
    val descuentoComercialEsMonto: Boolean = false,
    val impuestoCents: Long? = null,
    val motivoLinea: String = "",
    val fechaVencimientoReferencial: String? = null,
    // ── Bonificación ──
    // Unidades bonificadas (string en UI; vacío = ninguna).
    val cantidadBonificada: String = "",
    // Presentación de la bonificación (puede diferir de la regular) y su factor.
    val nombrePresentacionBonif: String = "",
    val factorConversionBonif: Decimal = Decimal("1"),
    val bonificacionDetalle: String? = null,
    // Link local a la línea padre.
    val relacionadoUid: Long? = null,
    // Grupo opcional de prorrateo (id de grupo local) y su sentido de prorrateo.
    val grupoBonifId: String? = null,
    val prorrateoGrupal: String = "ABSORCION",
    // Abreviación de la unidad base del producto. Solo presentación: el backend no la recibe.
    val unidadBaseAbrev: String = "",
) {
    // PORCENTAJE solo si hay descuento y no se capturó como monto.
    val descuentoTipoApi: String
        get() = if ((descuentoComercialCents ?: 0) > 0 && !descuentoComercialEsMonto) "PORCENTAJE" else "MONTO"
    /**
     * Uses the same condition as descuentoTipoApi, so a percentage is sent only when the type is
     * PORCENTAJE. Keep both conditions in sync. With no discount, or one captured as an amount,
     * this is null.
     */
    val descuentoPorcentajeApi: Decimal?
        get() = if ((descuentoComercialCents ?: 0) > 0 && !descuentoComercialEsMonto)
            /**
             * The typed percentage text goes through decimalOrNull, so its null result is sent as
             * is even when the type is PORCENTAJE.
             */
            decimalOrNull(descuentoComercialPct) else null

    /**
     * Quantity and cost fall back to ZERO when decimalOrNull gives null. A bonus quantity of zero
     * or less becomes null. Missing discount or tax cents are sent as 0. The request's EsMonto is
     * always false, so the local flag travels only through descuentoComercialTipo. The local ids
     * come from the caller, not from uid or relacionadoUid.
     */
    fun toRequest(localRelacionadoId: String? = null, localId: String? = null): LineaCompraRequest =
        LineaCompraRequest(
            presentacionId = presentacionId,
            cantidad = decimalOrNull(cantidad) ?: Decimal.ZERO,
            costoUnitario = decimalOrNull(costoPresentacion) ?: Decimal.ZERO,
            tipoLinea = tipoLinea,
            descuentoComercial = centavosADecimal(descuentoComercialCents ?: 0),
            descuentoTipo = descuentoTipoApi,
            descuentoPorcentaje = descuentoPorcentajeApi,
            descuentoPorUnidad = false,
            impuesto = centavosADecimal(impuestoCents ?: 0),
            motivoLinea = motivoLinea.trim().ifBlank { null },
            fechaVencimientoReferencial = fechaVencimientoReferencial,
            cantidadBonificada = decimalOrNull(cantidadBonificada)?.takeIf { it.signum() > 0 },
            bonificacionDetalle = bonificacionDetalle,
            localRelacionadoId = localRelacionadoId,
            localId = localId,
            grupoBonifId = grupoBonifId,
            prorrateoGrupal = prorrateoGrupal,
        )
}
