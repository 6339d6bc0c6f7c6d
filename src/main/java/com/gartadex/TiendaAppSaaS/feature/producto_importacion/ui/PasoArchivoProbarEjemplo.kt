/*
 * A zero-argument callback that forwards to the view model's probarEjemplo.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

private class PasoArchivoProbarEjemplo(private val vm: ImportacionCatalogoViewModel) : () -> Unit {
    override fun invoke() = vm.probarEjemplo()
}
