/*
 * A zero-argument callback that clears the abierto flag, then assigns column i to campo through
 * the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.CampoImportacion

private class AsignarColumnaAccion(
    private val vm: ImportacionCatalogoViewModel,
    private val campo: CampoImportacion,
    private val i: Int,
    private val abierto: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, so it stays false even if asignarColumna throws.
        abierto.value = false
        vm.asignarColumna(campo, i)
    }
}
