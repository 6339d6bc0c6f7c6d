package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import kotlinx.datetime.LocalDate

/** Callbacks de la pantalla de certificación de lotes. */
data class CertificarLoteActions(
    val volver: () -> Unit = {},
    val recargar: () -> Unit = {},
    val tamano: (Int) -> Unit = {},
    val fecha: (LocalDate) -> Unit = {},
    val excluir: (Long) -> Unit = {},
    val reincluir: (Long) -> Unit = {},
    val reorganizar: () -> Unit = {},
    val certificarTodos: () -> Unit = {},
    val certificarLote: (LoteConsolidacion) -> Unit = {},
    val reintentarLote: (LoteConsolidacion) -> Unit = {},
    val confirmar: () -> Unit = {},
    val cancelarConfirmacion: () -> Unit = {},
    val verVenta: (Long) -> Unit = {},
    val cerrarVenta: () -> Unit = {},
)
