/*
 * Holds the unit form's text fields as Compose state, so changing one recomposes what reads it.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class CamposUnidad {
    var nombre by mutableStateOf("")
    var abreviatura by mutableStateOf("")
    var codigo by mutableStateOf("")
    var descripcion by mutableStateOf("")
    var icono by mutableStateOf("")

    /**
     * Code, description and icon may stay empty.
     */
    val valido: Boolean get() = nombre.isNotBlank() && abreviatura.isNotBlank()
}
