package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Detalle y acciones disponibles en el resumen de caja.
 */
class CajaResumenDetalles(
    val pedido: @Composable (
        idPedido: Long,
        idTenant: Long,
        nombreMiembro: String?,
        alEditarPedido: () -> Unit,
        alEliminarPedido: () -> Unit,
        modifier: Modifier,
    ) -> Unit = { _, _, _, _, _, _ -> },
    val gasto: @Composable (
        idGasto: Long,
        alEliminar: () -> Unit,
        modifier: Modifier,
    ) -> Unit = { _, _, _ -> },
    val compra: @Composable (
        idCompra: Long,
        alEditar: () -> Unit,
        modifier: Modifier,
    ) -> Unit = { _, _, _ -> },
    val accion: @Composable (
        accion: AccionCaja,
        idEntidad: Long,
        idTenant: Long,
        alEditarRelacion: () -> Unit,
        alEliminarRelacion: () -> Unit,
        modifier: Modifier,
    ) -> Unit = { _, _, _, _, _, _ -> },
    val consumoDisponible: Boolean = false,
    val cierre: @Composable (
        () -> Unit,
        Modifier,
    ) -> Unit = { _, _ -> },
)
