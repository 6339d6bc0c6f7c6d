package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor

/** Estado completo del formulario + errores de validación. */
data class ProveedorFormState(
    // --- Datos del proveedor ---
    val nombre: String = "",
    val razonSocial: String = "",
    val nombreComercial: String = "",
    val nit: String = "",
    val telefono: String = "",
    val telefonoSecundario: String = "",
    val correo: String = "",
    val direccion: String = "",
    val latitud: String = "",
    val longitud: String = "",
    // --- Crédito ---
    val permiteCredito: Boolean = false,
    val limiteCreditoCents: Long? = null,
    val diasCredito: String = "",
    // --- Visitas / entregas (multi-día) ---
    val diasVisita: Set<Int> = emptySet(),
    val visitaFrecuencia: String = "",
    val horaVisita: String = "",
    val diasEntrega: Set<Int> = emptySet(),
    val entregaFrecuencia: String = "",
    val horaEntrega: String = "",
    // --- Fiscales ---
    val emiteFactura: Boolean = false,
    val regimenFiscal: RegimenFiscalProveedor = RegimenFiscalProveedor.SIN_DEFINIR,
    val esAgenteRetencionIva: Boolean = false,
    // --- Metadatos ---
    val tagsBusqueda: String = "",
    val observacion: String = "",
    val activo: Boolean = true,
    // --- Errores de validación (null = sin error) ---
    val nombreError: String? = null,
    val correoError: String? = null,
    val latitudError: String? = null,
    val longitudError: String? = null,
    val diasVisitaError: String? = null,
    val diasEntregaError: String? = null,
) {
    /** El campo Régimen fiscal solo se muestra cuando "Emite facturas" está activo. */
    val muestraRegimenFiscal: Boolean get() = emiteFactura

    /**
     * Cascada del flag "agente retención": solo es posible cuando emite facturas
     * formales Y tiene régimen GENERAL. Si alguna condición cae, el flag efectivo pasa a false.
     */
    val agenteRetencionIvaEfectivo: Boolean
        get() = esAgenteRetencionIva && emiteFactura && regimenFiscal == RegimenFiscalProveedor.GENERAL

    /** El formulario puede enviarse solo si no hay errores y el nombre tiene valor. */
    val esValido: Boolean
        get() = nombreError == null &&
                correoError == null &&
                latitudError == null &&
                longitudError == null &&
                diasVisitaError == null &&
                diasEntregaError == null &&
                nombre.isNotBlank()
}
