/*
 * Bundles one sale document for the cash-register screen: local and server identity, customer,
 * total, sync state with its error, and payment and billing flags.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.MotivoLocal

/**
 * Compose may skip recomposing when an equal instance arrives, and data-class equality compares
 * every field, so any changed field counts as a change.
 */
@Immutable
data class DocumentoVenta(
    val localId: Long,
    val uuidSync: String,

    val numeroInterno: Long?,
    val numeroDocumento: String? = null,

    val clienteNombre: String?,
    val nombreReferencia: String? = null,

    val totalCentavos: Long?,
    val tipoVenta: String?,
    val fechaMs: Long,

    val estado: EstadoDocVenta,
    val retenidaLocal: Boolean = false,
    val motivoLocal: MotivoLocal? = null,

    val errorCodigo: Int? = null,
    val errorMensaje: String? = null,

    val idServidor: Long? = null,
    val estadoNegocio: String? = null,

    val modalidadPago: String? = null,
    val estadoPago: String? = null,

    val facturadoFel: Boolean = false,

    val vendedorNombre: String? = null,
    val cajeroNombre: String? = null
)
