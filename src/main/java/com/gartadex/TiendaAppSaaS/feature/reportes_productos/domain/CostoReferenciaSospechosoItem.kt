package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate

/**
 * Un producto cuyo costo de referencia actual es sospechoso, con el costo correcto propuesto,
 * su fuente ([FuenteCostoCorrecto]) y el impacto en la utilidad.
 *
 * [costoCorrecto]/[fuenteCostoCorrecto] son nullable: `null` cuando no hay costo correcto disponible.
 */
data class CostoReferenciaSospechosoItem(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val esValuacionLejana: Boolean,
    /** Costo de referencia actual del producto. */
    val costoReferenciaActual: Decimal?,
    val costoCorrecto: Decimal?,
    val fuenteCostoCorrecto: FuenteCostoCorrecto?,
    val costoUsado: Decimal?,
    /** % de variación entre [costoReferenciaActual] y [costoCorrecto]. */
    val variacionPct: Decimal?,
    val unidadesAfectadas: Decimal,
    val utilidadInfladaQ: Decimal?,
    val arrastrado: Boolean,
    val eventos: List<EventoCostoRegalia>,
    /** Ruta o clave de la miniatura del producto, si la hay. */
    val urlThumbnail: String? = null,
) {
    /**
     * `true` cuando el costo correcto y el costo de referencia actual existen y son iguales:
     * no hay nada que corregir.
     */
    val yaCorregido: Boolean
        get() = costoCorrecto != null && costoReferenciaActual != null
            && (costoReferenciaActual - costoCorrecto).signum() == 0

    /** Fecha del primer evento; `null` si no hay eventos. */
    val fechaOrigen: LocalDate? get() = eventos.firstOrNull()?.fecha
}
