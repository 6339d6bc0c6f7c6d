/*
 * Checks the rows of a product import file and sums them up. The text helpers here clean accents,
 * build name keys, parse numbers and turn column indexes into letters, and validarFilas uses them.
 * validarFilas walks the rows in order in a single pass. Three maps remember which row first used
 * each name, barcode and own code, so a later row with the same key gets an error that points to
 * that row. Each included row becomes a FilaRevisada. A second loop then counts rows by state and,
 * for importable rows, counts auto codes and rows with stock, and adds up stock value.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

const val MAX_PRODUCTOS_IMPORTACION = 5_000

// Tabla fija de tildes a letra base.
private val TILDES: Map<Char, Char> = mapOf(
    'á' to 'a', 'à' to 'a', 'ä' to 'a', 'â' to 'a', 'ã' to 'a',
    'é' to 'e', 'è' to 'e', 'ë' to 'e', 'ê' to 'e',
    'í' to 'i', 'ì' to 'i', 'ï' to 'i', 'î' to 'i',
    'ó' to 'o', 'ò' to 'o', 'ö' to 'o', 'ô' to 'o', 'õ' to 'o',
    'ú' to 'u', 'ù' to 'u', 'ü' to 'u', 'û' to 'u',
    'ñ' to 'n', 'ç' to 'c',
)

/**
 * Checked after uppercasing, so lowercase input passes. Accented letters and spaces never match.
 */
private val CODIGO_PROPIO = Regex("^[A-Z0-9-]{3,15}$")

/** Letra de columna de hoja de cálculo: 0 -> "A", 25 -> "Z", 26 -> "AA". */
fun letraColumna(indice: Int): String {
    val sb = StringBuilder()
    // Uses bijective base 26, which has no zero digit. For example, indice 27 gives n=28, then r=1
    // ('B') and n=1, then r=0 ('A'), so the result is "AB". A negative indice leaves n<=0 and
    // returns "".
    var n = indice + 1
    while (n > 0) {
        val r = (n - 1) % 26
        sb.insert(0, ('A' + r))
        n = (n - 1) / 26
    }
    return sb.toString()
}

/**
 * TILDES holds only lowercase letters, so 'Á' passes through unchanged. normalizarNombre
 * lowercases before calling this for that reason.
 */
fun sinTildes(texto: String): String = buildString(texto.length) {
    for (c in texto) append(TILDES[c] ?: c)
}

/**
 * Clave para comparar nombres entre lo que viene en el archivo y lo que ya hay
 * en el catalogo.
 */
fun normalizarNombre(texto: String): String =
    sinTildes(texto.lowercase())
        .trim()
        .replace(Regex("\\s+"), " ")
        .uppercase()

/**
 * Convierte "1,234.50" / "1234,50" / "Q 1,234.50" a Double. null = vacio;
 * NaN = no es un numero.
 */
fun aNumero(texto: String): Double? {
    // Removes every q/Q and every whitespace character anywhere in the text, so "Q 1 234" becomes
    // "1234".
    val limpio = texto.replace(Regex("[qQ]"), "").replace(Regex("\\s"), "")
    if (limpio.isEmpty()) return null

    val normalizado = when {
        // When both separators appear, the comma is taken as a thousands separator: "1,234.50"
        // becomes "1234.50".
        limpio.contains(',') && limpio.contains('.') -> limpio.replace(",", "")
        // A single comma followed by 1 to 4 digits is read as a decimal comma. "1234,50" gives
        // 1234.5, and "1,234" also matches, giving 1.234.
        limpio.matches(Regex("^-?\\d+,\\d{1,4}$")) -> limpio.replace(',', '.')
        else -> limpio.replace(",", "")
    }
    // Accepts an optional minus sign and at least one digit after any dot. ".5" passes, while "5."
    // or "1.2.3" gives NaN.
    if (!normalizado.matches(Regex("^-?\\d*\\.?\\d+$"))) return Double.NaN
    return normalizado.toDoubleOrNull() ?: Double.NaN
}

/**
 * Revisa todas las filas en una pasada. Detecta repetidos dentro del mismo
 * archivo y contra el catalogo a la vez.
 *
 * Orden de los errores de una fila: de izquierda a derecha en la columna que
 * originó el problema (nombre → precio → costo → barras → propio → existencia).
 */
fun validarFilas(
    filas: List<Triple<Int, Map<CampoImportacion, String>, Boolean>>,
    activos: Set<CampoImportacion>,
    modo: ModoImportacion,
    existentes: CatalogoExistente = CatalogoExistente(),
    numeroEnOrigen: (Int) -> Boolean = { false },
): ResumenImportacion {
    // Each map keys the value to the row number of its first valid use. A row registers its key
    // only when that field had no earlier error.
    val nombresVistos = mutableMapOf<String, Int>()
    val barrasVistas = mutableMapOf<String, Int>()
    val codigosVistos = mutableMapOf<String, Int>()

    // map keeps the input order. Excluded rows skip every check and register no keys, so they
    // never cause duplicate errors.
    val revisadas = filas.map { (fila, valores, incluir) ->
        if (!incluir) return@map FilaRevisada(fila, valores, false, emptyList(), emptyList(), emptySet())

        val errores = mutableListOf<String>()
        val avisos = mutableListOf<String>()
        val malos = mutableSetOf<CampoImportacion>()
        fun v(campo: CampoImportacion) = valores[campo].orEmpty().trim()

        // --- Nombre ---
        val nombre = v(CampoImportacion.NOMBRE)
        if (nombre.isEmpty()) {
            errores += "Falta el nombre"; malos += CampoImportacion.NOMBRE
        } else {
            val clave = normalizarNombre(nombre)
            when {
                // The catalog is checked first. A name that is both in the catalog and repeated
                // gets only the catalog error and is not registered.
                clave in existentes.nombres -> {
                    errores += "Ya existe en tu catálogo"; malos += CampoImportacion.NOMBRE
                }
                clave in nombresVistos -> {
                    errores += "Nombre repetido con la fila ${nombresVistos.getValue(clave) + 1}"
                    malos += CampoImportacion.NOMBRE
                }
                else -> nombresVistos[clave] = fila
            }
        }

        // --- Precio ---
        val precio = aNumero(v(CampoImportacion.PRECIO))
        when {
            // aNumero returns null for a blank value, which means the price is missing.
            precio == null -> { errores += "Falta el precio de venta"; malos += CampoImportacion.PRECIO }
            precio.isNaN() -> { errores += "El precio no es un número"; malos += CampoImportacion.PRECIO }
            precio <= 0.0 -> { errores += "El precio debe ser mayor que 0"; malos += CampoImportacion.PRECIO }
        }

        // --- Costo + regla precio < costo ---
        var costo: Double? = null
        // costo stays null when the column is inactive, blank or invalid. The stock rule below
        // depends on this.
        if (CampoImportacion.COSTO in activos && v(CampoImportacion.COSTO).isNotEmpty()) {
            val c = aNumero(v(CampoImportacion.COSTO))
            when {
                c == null || c.isNaN() || c < 0.0 -> {
                    errores += "El costo no es válido"; malos += CampoImportacion.COSTO
                }
                else -> {
                    costo = c
                    // Solo comparar si el precio ya salió limpio
                    if (precio != null && !precio.isNaN() && precio > 0.0 && c > precio) {
                        avisos += "Precio menor al costo"
                    }
                }
            }
        }

        // --- Barras ---
        if (CampoImportacion.BARRAS in activos && v(CampoImportacion.BARRAS).isNotEmpty()) {
            // Whitespace is removed before any comparison, so "750 123" and "750123" count as the
            // same code.
            val cod = v(CampoImportacion.BARRAS).replace(Regex("\\s"), "")
            when {
                // Notación científica: los dígitos ya se perdieron, se bloquea
                cod.contains("e+", ignoreCase = true) -> {
                    errores += "Excel convirtió el código a notación científica y perdió dígitos"
                    malos += CampoImportacion.BARRAS
                }
                cod in existentes.barras -> {
                    errores += "Código de barras ya registrado"; malos += CampoImportacion.BARRAS
                }
                cod in barrasVistas -> {
                    errores += "Código de barras repetido con la fila ${barrasVistas.getValue(cod) + 1}"
                    malos += CampoImportacion.BARRAS
                }
                else -> {
                    barrasVistas[cod] = fila
                    // 12 dígitos que venían como número: pudo perderse un cero inicial
                    if (cod.length == 12 && cod.all(Char::isDigit) && numeroEnOrigen(fila)) {
                        avisos += "El código venía como número: revisa si perdió un cero inicial"
                    }
                }
            }
        }

        // --- Código propio ---
        if (CampoImportacion.PROPIO in activos && v(CampoImportacion.PROPIO).isNotEmpty()) {
            // Uppercasing makes both the format check and the duplicate check ignore case.
            val cod = v(CampoImportacion.PROPIO).uppercase()
            when {
                !cod.matches(CODIGO_PROPIO) -> {
                    errores += "Código propio: de 3 a 15 letras, números o guiones"
                    malos += CampoImportacion.PROPIO
                }
                cod in existentes.codigos -> {
                    errores += "Código propio ya registrado"; malos += CampoImportacion.PROPIO
                }
                cod in codigosVistos -> {
                    errores += "Código propio repetido con la fila ${codigosVistos.getValue(cod) + 1}"
                    malos += CampoImportacion.PROPIO
                }
                else -> codigosVistos[cod] = fila
            }
        }

        // --- Existencia ---
        if (CampoImportacion.EXISTENCIA in activos && v(CampoImportacion.EXISTENCIA).isNotEmpty()) {
            val e = aNumero(v(CampoImportacion.EXISTENCIA))
            when {
                e == null || e.isNaN() || e < 0.0 -> {
                    errores += "Existencia no válida"; malos += CampoImportacion.EXISTENCIA
                }
                // En el catálogo inicial, cargar existencia pide un costo > 0.
                e > 0.0 && modo == ModoImportacion.CATALOGO_INICIAL &&
                    (costo == null || costo <= 0.0) -> {
                    errores += "Para cargar existencia hace falta un costo mayor que 0"
                    malos += CampoImportacion.COSTO
                }
            }
        }

        FilaRevisada(fila, valores, true, errores, avisos, malos)
    }

    // The counters depend only on the revised rows, so they run after all checks are done.
    var lista = 0; var avisoC = 0; var errorC = 0; var excl = 0; var auto = 0
    var inv = 0; var valorTotal = 0.0
    for (f in revisadas) {
        when (f.estado) {
            EstadoFila.LISTA -> lista++
            EstadoFila.AVISO -> avisoC++
            EstadoFila.ERROR -> errorC++
            EstadoFila.EXCLUIDA -> excl++
        }
        if (f.importable) {
            // Counts importable rows that have no own code of their own.
            if (CampoImportacion.PROPIO !in activos || f.valor(CampoImportacion.PROPIO).isBlank()) auto++
            if (CampoImportacion.EXISTENCIA in activos) {
                // Raw values are parsed again. Value adds stock × cost only when both are above
                // zero, so 10 × 2.5 adds 25.
                val e = aNumero(f.valor(CampoImportacion.EXISTENCIA))
                val c = aNumero(f.valor(CampoImportacion.COSTO))
                if (e != null && !e.isNaN() && e > 0.0) {
                    inv++
                    if (c != null && !c.isNaN() && c > 0.0) valorTotal += e * c
                }
            }
        }
    }

    // lista + avisoC is the count of importable rows.
    return ResumenImportacion(
        revisadas,
        lista,
        avisoC,
        errorC,
        excl,
        lista + avisoC,
        auto,
        inv,
        valorTotal,
    )
}
