/*
 * A zero-argument callback that forwards to the view model's elegirArchivo.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

private class PasoArchivoElegirArchivo(private val vm: ImportacionCatalogoViewModel) : () -> Unit {
    override fun invoke() = vm.elegirArchivo()
}
