package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PropiedadFinalResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ValorPropiedadProductoResponse

/** Límites de captura (longitud maxima de cada campo). */
internal const val MAX_NOMBRE_PRODUCTO = 250

internal const val MAX_NOMBRE_TICKET = 150

internal const val MAX_ETIQUETAS = 255

internal const val MAX_UBICACION = 100

/** Codigo interno del producto: 3 a 15 caracteres (mayusculas, digitos o guion). */
internal val CODIGO_INTERNO_REGEX = Regex("^[A-Z0-9-]{3,15}$")

/**
 * Sugiere un codigo interno: hasta 3 letras/digitos de cada una de las dos primeras palabras
 * del nombre (o "PRD" si no queda nada), seguido de los ultimos 4 digitos del sufijo.
 */
internal fun sugerirCodigoInterno(nombre: String, sufijo: Long): String {
    // Splits on single spaces, so a double space yields an empty word that uses up one of the two
    // slots.
    val base = nombre.trim()
        .takeIf { it.isNotBlank() }
        ?.split(" ")
        ?.take(2)
        ?.joinToString("") { p -> p.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(3) }
        ?.takeIf { it.isNotBlank() }
        ?: "PRD"
    // Last four digits of the suffix, zero-padded, e.g. "Ropa Mujer" with 987654 gives
    // "ROPMUJ-7654", and suffix 12 gives "0012".
    return base + "-" + sufijo.toString().takeLast(4).padStart(4, '0')
}

/** Deduce, a partir del mensaje de error, que campo provoco el conflicto (o null si no se reconoce). */
internal fun campoDelConflicto(mensaje: String): CampoConflicto? {
    // Lowercased so matching ignores case, and both accented and unaccented spellings are listed.
    val m = mensaje.lowercase()
    return when {
        // The code check runs before the name check, so a message mentioning both maps to CODIGO.
        m.contains("codigo interno") || m.contains("código interno") ||
            m.contains("codigo numerico") || m.contains("código numérico") -> CampoConflicto.CODIGO
        m.contains("con el nombre") -> CampoConflicto.NOMBRE
        else -> null
    }
}

/**
 * Normaliza una etiqueta: minusculas, sin tildes ni simbolos y con el formato camelCase
 * "palabras pegadas, la primera inicia minuscula y las siguientes con mayuscula"
 * (ej. "Ropa para Mujer" -> "ropaParaMujer"). Si despues del filtrado no queda ninguna
 * palabra, devuelve "".
 */
internal fun normalizarEtiqueta(raw: String): String {
    val limpia = raw
        .trim()
        .lowercase()
        .replace('á', 'a')
        .replace('é', 'e')
        .replace('í', 'i')
        .replace('ó', 'o')
        .replace('ú', 'u')
        .replace('ü', 'u')
        .replace(Regex("[^a-z0-9 ]"), "")
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
    if (limpia.isEmpty()) return ""
    return limpia.first() + limpia.drop(1).joinToString("") { palabra ->
        palabra.replaceFirstChar { it.titlecase() }
    }
}

/**
 * Auto-capitalizacion: por-palabra=Title Case, por-oracion=inicia cada oracion,
 * inicial=solo el primer caracter.
 */
internal fun mayusculaPorPalabra(v: String): String =
    v.split(' ').joinToString(" ") { palabra -> if (palabra.isBlank()) palabra else palabra.replaceFirstChar { it.titlecase() } }

internal fun mayusculaPorOracion(v: String): String {
    val a = v.toCharArray()
    var iniciar = true
    for (i in a.indices) {
        if (iniciar && a[i].isLetter()) {
            a[i] = a[i].titlecaseChar()
            iniciar = false
        }
        // The mark only arms the flag, and the next letter is the one capitalized, skipping spaces
        // and digits.
        if (a[i] == '.' || a[i] == '!' || a[i] == '?') iniciar = true
    }
    return String(a)
}

internal fun mayusculaInicial(v: String): String =
    if (v.isEmpty()) v else v[0].uppercaseChar() + v.substring(1)

/**
 * Mezcla las propiedades finales (definicion) con los valores ya existentes del producto
 * para armar los atributos de edicion.
 */
internal fun mezclarAtributos(
    finales: List<PropiedadFinalResponse>,
    valores: List<ValorPropiedadProductoResponse>,
): List<AtributoEdicion> {
    // If several values share a propiedadId, the last one wins.
    val porPropiedad = valores.associateBy { it.propiedadId }
    return finales.map { f ->
        val opciones = (f.opciones ?: emptyList())
            .filter { it.estado != false }
            .sortedBy { it.orden }
            .map { it.id to it.valor }
        val base = AtributoEdicion(
            propiedadId = f.propiedadId,
            nombre = f.nombre,
            tipoDato = f.tipoDato,
            unidadMedida = f.unidadMedida,
            opciones = opciones,
        )
        // With no stored value, the attribute stays blank.
        val existente = porPropiedad[f.propiedadId] ?: return@map base
        when {
            // List attributes keep the chosen option id, while others take valorTexto, then valor,
            // then "".
            base.esLista -> base.copy(opcionId = existente.opcionId)
            else -> base.copy(valorTexto = existente.valorTexto ?: existente.valor ?: "")
        }
    }
}
