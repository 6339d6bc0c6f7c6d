package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente

// region extension
fun ClienteDetalleResponse.toFormState() = ClienteFormState(
    nombres = nombres,
    apellidos = apellidos ?: "",
    nombreNegocio = nombreNegocio ?: "",
    tipoCliente = TipoCliente.from(tipoCliente),
    nit = nit ?: "",
    cui = cui ?: "",
    telefono = telefono ?: "",
    correo = correo ?: "",
    direccion = direccion ?: "",
    latitud = latitud?.toString() ?: "",
    longitud = longitud?.toString() ?: "",
    observacion = observacion ?: "",
    segmentoUbicacionId = segmentoUbicacionId,
    nombreSegmentoUbicacion = nombreSegmentoUbicacion,
    colorHexSegmentoUbicacion = colorHexSegmentoUbicacion
)
// endregion
