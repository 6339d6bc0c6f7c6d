package com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.request

import kotlinx.serialization.Serializable

/** Nuevo contacto de un proveedor. Solo `nombreCompleto` es obligatorio. */
@Serializable
data class CrearContactoProveedorRequest(
    val nombreCompleto: String,
    val telefono: String? = null,
    val telefonoSecundario: String? = null,
    val cargo: String? = null,
    val correo: String? = null,
    val nota: String? = null,
)
