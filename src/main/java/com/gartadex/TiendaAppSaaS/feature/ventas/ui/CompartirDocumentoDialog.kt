package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido

// Texts used when sharing a sales document: the chat message, the e-mail body and the subject line.
fun mensajeComprobante(d: DocumentoCompartible): String {
    // Null or blank numbers give an empty string; otherwise a leading space is added so it can be
    // appended directly, e.g. "7" becomes " 7".
    val numDoc = d.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    return buildString {
        // Cotizacion: mensaje de "quedo atento".
        if (d.tipoDocumento == TipoDocumentoCompartido.COTIZACION) {
            // A blank name falls back to the generic greeting.
            val saludo = if (!d.clienteNombre.isNullOrBlank()) "¡Hola ${d.clienteNombre}! 😊" else "¡Hola! 😊"
            appendLine(saludo)
            append("Le comparto la cotización$numDoc que nos solicitó. Quedo atento a cualquier duda.")
        } else {
            val saludo = if (!d.clienteNombre.isNullOrBlank()) "¡Gracias por su compra, ${d.clienteNombre}! 🙌" else "¡Gracias por su compra! 🙌"
            appendLine(saludo)
            append("Aquí le comparto su ${d.tipoDocumento.etiqueta}$numDoc.")
        }
    }
}

fun correoComprobante(d: DocumentoCompartible): String {
    val numDoc = d.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    val esCotizacion = d.tipoDocumento == TipoDocumentoCompartido.COTIZACION
    return buildString {
        // Two line breaks follow, leaving a blank line after the greeting.
        append(if (!d.clienteNombre.isNullOrBlank()) "Hola ${d.clienteNombre}," else "Hola,")
        appendLine()
        appendLine()
        if (esCotizacion) {
            // Cotizacion: sin "compra" en el texto.
            append("Le comparto la cotización$numDoc que nos solicitó")
            if (!d.nombreEmpresa.isNullOrBlank()) append(" en ${d.nombreEmpresa}")
        } else {
            append("Le comparto su ${d.tipoDocumento.etiqueta}$numDoc")
            if (!d.nombreEmpresa.isNullOrBlank()) append(" de su compra en ${d.nombreEmpresa}")
        }
        // This closes the sentence in both branches, after the optional company suffix.
        append(".")
        appendLine()
        if (!d.telefonoEmpresa.isNullOrBlank()) {
            appendLine("Cualquier consulta, escríbanos al ${d.telefonoEmpresa}.")
        }
        appendLine()
        append(if (esCotizacion) "¡Quedamos atentos! 🙌" else "¡Gracias por su preferencia! 🙌")
    }
}

fun asuntoComprobante(d: DocumentoCompartible): String = buildString {
    // Primera letra de la etiqueta en mayúscula.
    append(d.tipoDocumento.etiqueta.replaceFirstChar { it.uppercase() })
    // Blank parts are skipped with their separators. For example, label "recibo", number "7" and
    // company "Tienda" give "Recibo 7 — Tienda".
    if (!d.numeroDocumento.isNullOrBlank()) append(" ${d.numeroDocumento}")
    if (!d.nombreEmpresa.isNullOrBlank()) append(" — ${d.nombreEmpresa}")
}
