/*
 * Sets isExportando to false in the UI state only while the passed boolean reference is still
 * false.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal fun InventarioViewModel.actualizarEntregado(entregado: Ref.BooleanRef) {
    if (!entregado.element) _uiState.update { it.copy(isExportando = false) }
}
