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
) {
    /** Certifica un solo lote. */
    val certificarUno: (LoteConsolidacion) -> Unit get() = certificarLote

    /** Excluye una venta de su lote. */
    fun excluirVenta(lote: LoteConsolidacion, ventaId: Long) = excluir(ventaId)

    /** Rearma los lotes (el lote que lo pide no cambia el resultado: se rearman todos). */
    fun reorganizar(lote: LoteConsolidacion) = reorganizar()

    companion object {
        /** Construye las acciones con los nombres que usa la pantalla (cambiarTamano, certificarUno…). */
        operator fun invoke(
            volver: () -> Unit,
            recargar: () -> Unit,
            cambiarTamano: (Int) -> Unit,
            cambiarFecha: (LocalDate) -> Unit,
            excluirVenta: (Long) -> Unit,
            reincluirVenta: (Long) -> Unit,
            reorganizar: () -> Unit,
            certificarTodos: () -> Unit,
            certificarUno: (LoteConsolidacion) -> Unit,
            reintentar: (LoteConsolidacion) -> Unit,
            confirmarCerrar: () -> Unit,
            cancelarCerrar: () -> Unit,
            abrirVenta: (Long) -> Unit,
            cerrarVenta: () -> Unit,
        ) = CertificarLoteActions(
            volver, recargar, cambiarTamano, cambiarFecha, excluirVenta, reincluirVenta, reorganizar, certificarTodos,
            certificarUno, reintentar, confirmarCerrar, cancelarCerrar, abrirVenta, cerrarVenta,
        )
    }
}
