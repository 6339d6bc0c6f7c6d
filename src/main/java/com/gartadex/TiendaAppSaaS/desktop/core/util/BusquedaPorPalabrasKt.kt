package com.gartadex.TiendaAppSaaS.desktop.core.util

import androidx.room.RoomRawQuery
import java.text.Normalizer
import java.util.Locale

/** Baja a minúsculas y quita acentos/diéresis, para comparar sin importar mayúsculas ni tildes. */
fun String.normalizeForSearch(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        .lowercase(Locale.ROOT)

fun String?.normalizeForSearchOrNull(): String? = this?.normalizeForSearch()

/**
 * Arma una consulta Room (`@RawQuery`) de búsqueda sin distinguir tildes ni mayúsculas: reparte el
 * [query] normalizado en palabras y exige que TODAS aparezcan (en cualquier orden) en la expresión
 * SQL [blobExpr]. Además, cada expresión de [orExprsQueryCompleto] se agrega con OR recibiendo el
 * query normalizado completo como subcadena. Los argumentos viajan por bind en el
 * [RoomRawQuery] devuelto, detrás de [argsPrefijo].
 *
 * [sqlSufijo] se agrega tal cual al final de la consulta.
 */
fun construirBusquedaPorPalabras(
    sqlPrefijo: String,
    argsPrefijo: List<String>,
    blobExpr: String,
    query: String,
    sqlSufijo: String,
    orExprsQueryCompleto: List<String> = emptyList(),
): RoomRawQuery {
    val sb = StringBuilder(sqlPrefijo)
    val args = ArrayList<String>(argsPrefijo)

    val norm = query.normalizeForSearch()
    // For example, "  Café  leche " gives ["cafe", "leche"]. A blank query gives no words.
    val palabras = norm.split("\\s+".toRegex()).filter { it.isNotBlank() }

    val condiciones = mutableListOf<String>()

    // Palabras: TODAS deben estar presentes (en cualquier orden).
    if (palabras.isNotEmpty()) {
        // Arguments are added in placeholder order: the prefix arguments, then one per word, then
        // one per extra expression.
        condiciones += "(" + palabras.joinToString(" AND ") { "$blobExpr LIKE ?" } + ")"
        palabras.forEach { args += "%$it%" }
    }

    // Query normalizado completo como subcadena, una condición por expresión.
    if (norm.isNotBlank()) {
        // One argument is added per expression, so each expr must contain exactly one placeholder.
        orExprsQueryCompleto.forEach { expr ->
            condiciones += expr
            args += "%$norm%"
        }
    }

    // Combinar palabras y query completo con OR entre sí.
    if (condiciones.isNotEmpty()) {
        // With no conditions nothing is appended, so a blank query keeps only the prefix and
        // suffix filters. The prefix must accept a trailing AND clause.
        sb.append(" AND (").append(condiciones.joinToString(" OR ")).append(")")
    }

    sb.append(sqlSufijo)
    val sql = sb.toString()
    // SQLite bind indexes start at 1.
    return RoomRawQuery(sql) { stmt -> args.forEachIndexed { i, v -> stmt.bindText(i + 1, v) } }
}
