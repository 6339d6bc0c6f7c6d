package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

/** <p>Proporciones de las columnas de la lista de usuarios.</p> */
internal class ColumnasUsuario(val compacta: Boolean) {
    /**
     * Weights are relative: nombre gets 2.5 of 8.6 total, about 29%.
     */
    val nombre: Float = 2.5f
    val identificador: Float = 2.0f
    val roles: Float = 1.8f
    val tipo: Float = 1.2f
    val estado: Float = 1.1f
}
