/*
 * Calls onCargarMas once per emitted index while hayMas is true, and ignores the index value
 * itself.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import kotlinx.coroutines.flow.FlowCollector

private class CatalogoVentaGridLoadMoreCollector<T>(
    private val hayMas: Boolean,
    private val onCargarMas: () -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (!hayMas) return
        onCargarMas()
    }
}
