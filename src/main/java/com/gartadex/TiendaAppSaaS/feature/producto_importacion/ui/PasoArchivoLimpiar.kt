/*
 * A zero-argument callback that forwards to the view model's limpiar.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

private class PasoArchivoLimpiar(private val vm: ImportacionCatalogoViewModel) : () -> Unit {
    override fun invoke() = vm.limpiar()
}
