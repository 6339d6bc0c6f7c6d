package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Estado del diálogo de una nota de ajuste:
 * - `ajusteId`     : la nota sobre la que actúa el diálogo
 * - `isSubmitting` : si hay un envío en curso
 * - `error`        : mensaje de error a mostrar, si lo hay
 */
data class NotaAjusteDialogState(
    val ajusteId: Long,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
