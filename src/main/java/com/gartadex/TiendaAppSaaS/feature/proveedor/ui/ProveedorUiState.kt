package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor

/**
 * Frecuencias admitidas, en orden.
 */
val FRECUENCIAS = listOf("SEMANAL", "QUINCENAL", "MENSUAL")

/** Valida la selección de días según la frecuencia elegida. Devuelve el error o null si es válida. */
fun validarDiasFrecuencia(frecuencia: String, dias: Set<Int>): String? = when (frecuencia) {
    "SEMANAL" -> if (dias.isEmpty()) "Selecciona al menos un día de la semana" else null
    "QUINCENAL" -> {
        // A set holds no duplicates, so two entries are two different days. More than two are
        // accepted.
        if (dias.size < 2) "Debes ingresar dos días del mes"
        else {
            // Sorting removes any dependence on set iteration order, e.g. {20, 5} gives [5, 20].
            val ord = dias.sorted()
            if (ord[0] >= ord[1]) "El día 1 debe ser menor que el día 2" else null
        }
    }
    "MENSUAL" -> if (dias.isEmpty()) "Ingresa el día del mes" else null
    else -> null
}

/**
 * Convierte el detalle del proveedor ([ProveedorDetalleResponse]) en el form
 * [ProveedorFormState] con el que se edita: aplana `null` a string vacío y
 * convierte listas y decimales a sus tipos de UI. Un límite de crédito no
 * positivo queda en null.
 */
fun ProveedorDetalleResponse.toFormState() = ProveedorFormState(
    nombre = nombre,
    tagsBusqueda = tagsBusqueda.orEmpty(),
    razonSocial = razonSocial.orEmpty(),
    nombreComercial = nombreComercial.orEmpty(),
    nit = nit.orEmpty(),
    telefono = telefono.orEmpty(),
    telefonoSecundario = telefonoSecundario.orEmpty(),
    correo = correo.orEmpty(),
    direccion = direccion.orEmpty(),
    latitud = latitud?.toString().orEmpty(),
    longitud = longitud?.toString().orEmpty(),
    permiteCredito = permiteCredito,
    limiteCredito = limiteCredito.takeIf { it.signum() > 0 }?.aCentavos(),
    diasCredito = diasCredito?.toString().orEmpty(),
    diasVisita = diasVisita?.toSet().orEmpty(),
    visitaFrecuencia = visitaFrecuencia.orEmpty(),
    horaVisita = horaVisita.orEmpty(),
    diasEntrega = diasEntrega?.toSet().orEmpty(),
    entregaFrecuencia = entregaFrecuencia.orEmpty(),
    horaEntrega = horaEntrega.orEmpty(),
    emiteFactura = emiteFactura,
    regimenFiscal = RegimenFiscalProveedor.from(regimenFiscal),
    esAgenteRetencionIva = esAgenteRetencionIva,
    observacion = observacion.orEmpty(),
)

/** Convierte un contacto del proveedor en su [ContactoFormState]. */
fun ContactoProveedorResponse.toFormState() = ContactoFormState(
    nombreCompleto = nombreCompleto,
    telefono = telefono.orEmpty(),
    telefonoSecundario = telefonoSecundario.orEmpty(),
    cargo = cargo.orEmpty(),
    correo = correo.orEmpty(),
    nota = nota.orEmpty(),
)
