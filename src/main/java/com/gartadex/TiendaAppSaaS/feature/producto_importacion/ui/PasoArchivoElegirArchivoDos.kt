/*
 * A zero-argument callback that also forwards to the view model's elegirArchivo.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

private class PasoArchivoElegirArchivoDos(private val vm: ImportacionCatalogoViewModel) : () -> Unit {
    override fun invoke() = vm.elegirArchivo()
}
