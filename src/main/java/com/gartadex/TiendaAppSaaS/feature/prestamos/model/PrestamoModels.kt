/*
 * Maps the person, client, employee and user responses into one ContraparteUiModel tagged with its
 * ContraparteTipo, so any kind of loan counterparty can be shown the same way. Each mapper builds
 * an optional subtitle from contact or role fields. Blank values are dropped, and the subtitle is
 * null when nothing is left. A text normalizer backs the check for the generic "consumidor final"
 * client.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteAutoCompletarResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoPersonaComboResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

import java.util.Locale

fun PrestamoPersonaComboResponse.toContraparte(): ContraparteUiModel = ContraparteUiModel(
    tipo = ContraparteTipo.PERSONA,
    id = id,
    nombre = nombre,
    subtitulo = telefono?.takeIf { it.isNotBlank() }
)

// Pasa a minúsculas, quita tildes y diéresis y colapsa los espacios.
fun String.normalizarContraparte(): String = lowercase(Locale.ROOT)
    .map { char ->
        when (char) {
            'à', 'á', 'ä' -> 'a'
            'è', 'é', 'ë' -> 'e'
            'ì', 'í', 'ï' -> 'i'
            'ò', 'ó', 'ö' -> 'o'
            'ù', 'ú', 'ü' -> 'u'
            else -> char
        }
    }
    .joinToString(separator = "")
    .replace(Regex("\\s+"), " ")
    .trim()

/**
 * Ignores case, accents and extra spaces, so "  Consumidor   Fínal " also matches.
 */
fun ClienteAutoCompletarResponse.esConsumidorFinal(): Boolean = nombreCompleto.normalizarContraparte() == "consumidor final"

fun ClienteAutoCompletarResponse.toContraparte(): ContraparteUiModel = ContraparteUiModel(
    tipo = ContraparteTipo.CLIENTE,
    id = id,
    nombre = nombreCompleto,
    subtitulo = listOfNotNull(nombreNegocio?.takeIf { it.isNotBlank() }, telefono?.takeIf { it.isNotBlank() })
        .joinToString(" - ")
        .takeIf { it.isNotBlank() }
)

fun EmpleadoResumenResponse.toContraparte(): ContraparteUiModel = ContraparteUiModel(
    tipo = ContraparteTipo.EMPLEADO,
    id = id,
    nombre = nombreCompleto,
    subtitulo = listOfNotNull(cargo?.takeIf { it.isNotBlank() }, codigoEmpleado.takeIf { it.isNotBlank() })
        .joinToString(" - ")
        .takeIf { it.isNotBlank() }
)

fun UsuarioResumenResponse.toContraparte(): ContraparteUiModel = ContraparteUiModel(
    tipo = ContraparteTipo.USUARIO,
    id = usuarioEmpresaId,
    nombre = nombreCompleto,
    subtitulo = (email ?: username)?.takeIf { it.isNotBlank() }
)
