package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Modelo de visualización de una impresora configurada. */
data class ImpresoraUi(
    val id: String,
    val nombre: String,
    val tipo: TipoConexionImpresora,
    val detalleConexion: String,
    val marca: MarcaImpresora,
    val rol: RolImpresora,
    val activa: Boolean
)
