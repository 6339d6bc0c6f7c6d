package com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.request

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Representa el cuerpo de la petición enviada al backend para actualizar un cliente existente.
 *
 * Es una clase de solicitud: su único propósito es empaquetar los datos modificados y servir
 * como payload hacia el backend. Todos sus campos son opcionales, lo que permite enviar
 * actualizaciones parciales de Clientes (por ejemplo, cambiar únicamente el teléfono sin reenviar
 * el resto de información).
 *
 * @property nombres Nombres del cliente. `null` si no se actualiza.
 * @property apellidos Apellidos del cliente. `null` si no se actualiza.
 * @property nombreNegocio Nombre del negocio asociado al cliente o entidad a la que pertenece. `null` si no se actualiza.
 * @property tipoCliente Clasificación del Cliente. `null` si no se actualiza.
 * @property nit Número de identificación tributaria del cliente. `null` si no se actualiza.
 * @property cui Código Único de Identificación del cliente. `null` si no se actualiza.
 * @property telefono Número telefónico de contacto. `null` si no se actualiza.
 * @property correo Correo electrónico de contacto. `null` si no se actualiza.
 * @property direccion Dirección física del domicilio o sede del cliente. `null` si no se actualiza.
 * @property latitud Coordenada de latitud GPS en formato decimal. `null` si no se actualiza.
 * @property longitud Coordenada de longitud GPS en formato decimal. `null` si no se actualiza.
 * @property observacion Notas adicionales sobre el cliente. `null` si no se actualiza.
 * @property segmentoUbicacionId Identificador del segmento de ubicación del cliente.
 *                               `null` si no se actualiza.
 */
@Serializable
data class ActualizarClienteRequest(
    val nombres: String? = null,
    val apellidos: String? = null,
    val nombreNegocio: String? = null,
    val tipoCliente: String? = null,
    val nit: String? = null,
    val cui: String? = null,
    val telefono: String? = null,
    val correo: String? = null,
    val direccion: String? = null,
    @Serializable(with = DecimalSerializer::class)
    val latitud: Decimal? = null,
    @Serializable(with = DecimalSerializer::class)
    val longitud: Decimal? = null,
    val observacion: String? = null,
    val segmentoUbicacionId: Long? = null
)
