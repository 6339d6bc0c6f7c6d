/*
 * Wraps ProductoRendimientoViewModel.cargar as a suspend lambda with a CoroutineScope receiver;
 * every invocation passes the detalleId fixed at construction, including null.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel

import kotlinx.coroutines.CoroutineScope

private class CargarDetalleAccion(
    private val vm: ProductoRendimientoViewModel,
    private val detalleId: Long?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { vm.cargar(detalleId) }
}
