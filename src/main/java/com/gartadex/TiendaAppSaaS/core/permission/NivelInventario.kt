package com.gartadex.TiendaAppSaaS.core.permission

/**
 * Modo de control de inventario de la empresa, resuelto desde el claim del token.
 *
 * ## Niveles
 *  - [NINGUNO]: sin control de inventario.
 *  - [SIMPLE]: control básico — existencia visible, existencia a mano y costos en compra.
 *  - [AVANZADO]: control completo — módulos avanzados, bloqueo de venta sin stock y
 *    stock aplicado en compra.
 *
 * ## Resolución del claim
 *  - Claim ausente o desconocido ⇒ [NINGUNO].
 */
enum class NivelInventario {

    /** Sin control de inventario. Es también el valor ante un claim ausente o desconocido. */
    NINGUNO,

    /** Control básico sobre inventario. */
    SIMPLE,

    /** Control completo de inventario. */
    AVANZADO;

    /** Escalón de menor a mayor control, para ordenar niveles. */
    val escalon: Int
        get() = when (this) {
            // alcanza compares these numbers, not ordinal, so reordering the entries changes
            // nothing. The numbers must keep rising with the amount of control.
            NINGUNO -> 0
            SIMPLE -> 1
            AVANZADO -> 2
        }

    /**
     * True si este nivel alcanza el nivel mínimo [minimo]. Un mínimo nulo ⇒ siempre
     * alcanza.
     */
    fun alcanza(minimo: NivelInventario?): Boolean = minimo == null || escalon >= minimo.escalon

    /** True si se muestra la existencia. Todo nivel salvo [NINGUNO]. */
    val muestraExistencia: Boolean get() = this != NINGUNO

    /** True si se permite capturar la existencia a mano. Solo [SIMPLE]. */
    val permiteExistenciaAMano: Boolean get() = this == SIMPLE

    /** True si se bloquea vender un artículo sin stock. Solo [AVANZADO]. */
    val bloqueaVentaSinStock: Boolean get() = this == AVANZADO

    /** True si se muestran los módulos avanzados. Solo [AVANZADO]. */
    val muestraModulosAvanzados: Boolean get() = this == AVANZADO

    /** True si la compra captura items. Todo nivel salvo [NINGUNO]. */
    val capturaItemsEnCompra: Boolean get() = this != NINGUNO

    /** True si la compra aplica stock. Solo [AVANZADO]. */
    val aplicaStockEnCompra: Boolean get() = this == AVANZADO

    /** True si la compra aplica costos. Solo [SIMPLE]. */
    val aplicaCostosEnCompra: Boolean get() = this == SIMPLE

    companion object {
        /**
         * Resuelve el nivel desde el claim crudo del token. Ausente o desconocido ⇒
         * [NINGUNO]. Comparación tolerante a mayúsculas/espacios.
         */
        fun desdeClaim(raw: String?): NivelInventario {
            if (raw == null) return NINGUNO
            // Kotlin's uppercase() ignores the device locale, so the comparison gives the same
            // result on every device.
            val valor = raw.trim().uppercase()
            // Only exact enum names match after normalizing, so " avanzado " resolves to AVANZADO.
            // Any other value falls back to NINGUNO instead of throwing, which valueOf would do.
            return entries.firstOrNull { it.name == valor } ?: NINGUNO
        }
    }
}
