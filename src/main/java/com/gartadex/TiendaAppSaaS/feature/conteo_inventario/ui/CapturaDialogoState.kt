package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * cantidad is kept as raw text so the typed input can be shown as-is.
 */
data class CapturaDialogoState(
    val productoId: Long,
    val productoNombre: String,
    val productoCodigo: String? = null,
    val cantidad: String = "",
    val cantidadError: String? = null,

    /** Presentaciones disponibles del producto. */
    val presentaciones: List<ConteoPresentacionUi> = emptyList(),
    val presentacionId: Long? = null,

    val cargandoDatos: Boolean = true,
    val errorDatos: String? = null,

    /** Bodega destino de la captura. */
    val bodegaId: Long? = null,

    val isSubmitting: Boolean = false,
    val confirmarAlCargar: Boolean = false,
    val error: String? = null,

    // ─── Avance ya capturado ──────────────────────────────────────────────
    /** Nombre de la unidad base del producto. */
    val unidadBaseNombre: String? = null,
    /** Abreviatura de la unidad base (preferida sobre el nombre en la UI). */
    val unidadBaseAbrev: String? = null,
    /** Cantidad en unidad base ya capturada. */
    val yaCapturadoBase: Decimal? = null,
    /** Nº de capturas previas de este producto. */
    val yaCapturadoCapturas: Long = 0L,
    /** Capturas previas desglosadas por bodega. */
    val yaCapturadoPorBodega: List<CapturaBodegaUi> = emptyList(),

    // ─── Ciclo de vida ────────────────────────────────────────────────────
    /** false si el conteo no admite esta operación en su estado actual. */
    val puedeCapturar: Boolean = true,
    val motivoBloqueo: String? = null,

    // ─── Permisos y costos ────────────────────────────────────────────────
    /** Permiso para ver costos. */
    val puedeVerCostos: Boolean = false,
    /** El producto no tiene costo de referencia. */
    val sinCostoReferencia: Boolean = false,
    /** El producto no controla stock. */
    val noControlaStock: Boolean = false,
    /** Selector de visor de costos activado. */
    val verCostos: Boolean = false,

    /** Costo de referencia por unidad base (para el total). */
    val costoReferenciaBase: Decimal? = null,
    /** Costo por unidad de cada presentación. */
    val costosPresentacion: Map<Long, Decimal> = emptyMap(),
    /** Permite navegar a la ficha del producto. */
    val puedeVerFicha: Boolean = false,

    // ─── Equivalencia a base ──────────────────────────────────────────────
    /**
     * Cantidad que esta captura representaría en unidad base. Null si no hay
     * cantidad válida o la presentación no se resolvió. Solo para mostrar.
     */
    val equivalenteBase: Decimal? = null
) {
    /**
     * Null when presentacionId is null or matches no entry. With repeated ids, the first match
     * wins.
     */
    val presentacionSeleccionada: ConteoPresentacionUi?
        get() = presentaciones.firstOrNull { it.id == presentacionId }

    /**
     * Fallback order is the base unit abbreviation, then its name, then the abbreviation of the
     * presentation flagged esBase. Null when none of these exist.
     */
    val abrevBase: String? get() = unidadBaseAbrev ?: unidadBaseNombre
        ?: presentaciones.firstOrNull { it.esBase }?.unidadAbrev

    /**
     * Depends only on the count of previous captures, not on yaCapturadoBase, so it can be true
     * while that amount is null or zero.
     */
    val hayAvance: Boolean get() = yaCapturadoCapturas > 0L

    /** El visor de costos está efectivamente activo (verCostos + permiso + costo). */
    val mostrandoCostos: Boolean
        get() = verCostos && puedeVerCostos && costoReferenciaBase != null

    /**
     * Sending is blocked while a submit is running, when the conteo forbids captures, or when
     * loading data failed. The cantidad text and cantidadError are not part of this check.
     */
    val puedeEnviar: Boolean
        get() = !isSubmitting && puedeCapturar && errorDatos == null
}
