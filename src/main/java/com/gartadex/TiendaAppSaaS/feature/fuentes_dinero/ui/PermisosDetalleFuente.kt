package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/**
 * Permisos del usuario sobre la fuente abierta.
 */
data class PermisosDetalleFuente(
    /** Puede abrir el detalle. */
    val verDetalle: Boolean,
    /** Sus permisos dentro de esta fuente. */
    val fila: FuenteFilaPermisos,
    /** Consulta su historial. */
    val verMovimiento: Boolean,
    /** Registra movimientos. */
    val crearMovimiento: Boolean,
    /** Cierra el día. */
    val cerrarDia: Boolean,
)
