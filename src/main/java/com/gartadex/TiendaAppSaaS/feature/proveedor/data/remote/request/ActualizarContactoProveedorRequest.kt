package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request

import kotlinx.serialization.Serializable

/** Datos de un contacto existente del proveedor; reemplaza todos sus campos. */
@Serializable
data class ActualizarContactoProveedorRequest(
    val nombreCompleto: String,
    val telefono: String? = null,
    val telefonoSecundario: String? = null,
    val cargo: String? = null,
    val correo: String? = null,
    val nota: String? = null,
)
