package com.gartadex.TiendaAppSaaS.core.compartir

/**
 * El paquete completo de un documento: un archivo por cada formato disponible.
 */
data class DocumentoCompartible(
    val archivos: Map<FormatoCompartir, ArchivoCompartible>,
    val formatoInicial: FormatoCompartir,
    val clienteNombre: String?,
    val clienteTelefono: String?,
    val numeroDocumento: String?,
    val nombreEmpresa: String?,
    val telefonoEmpresa: String?,
    val tipoDocumento: TipoDocumentoCompartido,
)
