package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Resumen de una transferencia: el resultado de [calcularResumenTransferencia].
 *
 * Las cantidades "Base" van en la UNIDAD BASE del producto.
 */
class ResumenTransferencia(
    val disponibleBase: Decimal,
    val disponiblePres: Decimal,
    /** Lo tecleado en presentacion, o null si no es un numero positivo. */
    val cantidadPres: Decimal?,
    /** Convertido a unidad base; null mientras no haya cantidad valida. */
    val cantidadBase: Decimal?,
    /** Se pide mas de lo disponible. */
    val excede: Boolean,
    /** Lo que quedaria en origen. Sin pedido, el disponible completo. */
    val restanteBase: Decimal,
    /** Enteros de la presentacion que caben en el disponible. */
    val maxEnteras: Decimal,
    val sobranteBase: Decimal,
    /** La presentacion NO cuadra: sobra fraccion que no cabe en ninguna caja. */
    val noCuadra: Boolean
) {
    /**
     * True once the typed text parses to a positive number; until then excede is false and
     * restanteBase equals disponibleBase.
     */
    val hayCantidad: Boolean get() = cantidadBase != null
}
