package com.gartadex.TiendaAppSaaS.feature.buscador_imagenes.domain

/**
 * Utilidades de texto para el Buscador de Imágenes: normalización de texto,
 * lectura del nombre de archivo y búsqueda multipalabra con resultados parciales.
 */
internal object TextoBusquedaImagen {

    private val ESPACIOS = Regex("\\s+")
    private val SOLO_DIGITOS = Regex("\\d+")
    private val CODIGO_HEX = Regex("[0-9a-f]{8}")
    private val CODIGO_LARGO = Regex("[0-9a-f]{16,}")
    private const val SIN_NOMBRE = "Sin nombre"

    /** Equivalencias sin tilde usadas al normalizar. */
    private val SIN_TILDE = mapOf(
        'á' to 'a', 'à' to 'a', 'ä' to 'a', 'â' to 'a', 'ã' to 'a',
        'é' to 'e', 'è' to 'e', 'ë' to 'e', 'ê' to 'e',
        'í' to 'i', 'ì' to 'i', 'ï' to 'i', 'î' to 'i',
        'ó' to 'o', 'ò' to 'o', 'ö' to 'o', 'ô' to 'o', 'õ' to 'o',
        'ú' to 'u', 'ù' to 'u', 'ü' to 'u', 'û' to 'u',
        'ñ' to 'n', 'ç' to 'c',
    )

    /** Minúsculas, sin tildes, guiones bajos como espacios y sin espacios en los extremos. */
    fun normalizar(texto: String): String =
        texto.lowercase()
            .map { SIN_TILDE[it] ?: it }
            .joinToString("")
            .replace('_', ' ')
            .trim()

    /**
     * Lee un nombre de archivo como `001_9428_1bf92b67.jpg` y devuelve (código, nombreLimpio).
     *
     * Reglas:
     * - Si el primer segmento es numérico y hay más segmentos, es el código.
     * - Un código hexadecimal de 8 caracteres al final se descarta.
     * - Si sólo queda un segmento hexadecimal largo, el nombre es "Sin nombre".
     * - Si no queda nada legible, el nombre es el archivo sin extensión.
     */
    fun leerNombreArchivo(nombreArchivo: String): Pair<String, String> {
        // Only the last extension is removed, so "a.tar.gz" becomes "a.tar".
        val base = nombreArchivo.substringBeforeLast('.')
        val partes = base.split('_').filter { it.isNotBlank() }
        if (partes.isEmpty()) return "" to base

        var idx = 0
        // Requiring another segment keeps a name made only of digits, such as "2023", as the name
        // instead of the code.
        val codigo = if (partes[0].matches(SOLO_DIGITOS) && partes.size > 1) {
            idx = 1
            partes[0]
        } else ""

        var resto = partes.drop(idx)
        // Quita el código hexadecimal final (ej. 1bf92b67) si el último segmento lo es.
        if (resto.size > 1 && resto.last().matches(CODIGO_HEX)) {
            resto = resto.dropLast(1)
        }

        val nombre = when {
            resto.size == 1 && resto[0].matches(CODIGO_LARGO) ->
                SIN_NOMBRE // un solo segmento hexadecimal largo = sólo hash, no hay nombre real
            else -> resto.joinToString(" ").ifBlank { base }
        }
        return codigo to nombre
    }

    /** Divide la consulta en palabras normalizadas no vacías. */
    fun palabras(consulta: String): List<String> =
        normalizar(consulta).split(ESPACIOS).filter { it.isNotBlank() }

    /** Coincide si la palabra aparece en la clave de la imagen o, siendo numérica, es su código exacto. */
    fun coincide(imagen: ImagenCarpeta, palabra: String): Boolean =
        imagen.clave.contains(palabra) ||
            (palabra.matches(SOLO_DIGITOS) && imagen.codigo == palabra)

    data class Resultado(val imagenes: List<ImagenCarpeta>, val parcial: Boolean)

    /**
     * Motor de búsqueda: AND de todas las palabras. Si no hay ninguna exacta y hay varias palabras,
     * muestra coincidencias parciales (marcadas con [parcial]).
     */
    fun buscar(imagenes: List<ImagenCarpeta>, consulta: String): Resultado {
        val palabras = palabras(consulta)
        if (palabras.isEmpty()) return Resultado(imagenes, false)

        fun andConjunto(ps: List<String>) =
            imagenes.filter { img -> ps.all { coincide(img, it) } }

        val exactas = andConjunto(palabras)
        // With a single word there are no partial results, so a miss returns an empty list.
        if (exactas.isNotEmpty() || palabras.size == 1) {
            val ordenadas =
                if (palabras.size == 1 && palabras[0].matches(SOLO_DIGITOS)) {
                    // The stable sort puts the exact code match first and keeps the order of key
                    // matches after it.
                    exactas.sortedByDescending { it.codigo == palabras[0] }
                } else exactas
            return Resultado(ordenadas, false)
        }

        // Parciales: coincidencia de al menos una palabra, ordenadas por nº de coincidencias.
        val parciales = imagenes
            .map { img -> img to palabras.count { coincide(img, it) } }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .map { it.first }
        return Resultado(parciales, true)
    }

    /**
     * Calcula los rangos [IntRange] (índices del `nombre` sin recortar) donde se resaltan las
     * [palabras]. Devuelve rangos ordenados y unidos. La normalización se aplica carácter a carácter, de
     * forma que los índices sobre el nombre normalizado coinciden con los del texto original visible.
     */
    fun rangosResaltados(nombre: String, palabras: List<String>): List<IntRange> {
        val normal = normalizar(nombre)
        // Si la normalización cambiara la longitud, los índices no serían fiables: no resaltamos.
        if (normal.length != nombre.trim().length || palabras.isEmpty()) return emptyList()
        // The number of leading whitespace characters, so the ranges point into the untrimmed
        // nombre.
        val desplazamiento = nombre.indexOf(nombre.trim())
        val rangos = mutableListOf<IntRange>()
        for (p in palabras) {
            var desde = normal.indexOf(p)
            while (desde >= 0) {
                rangos += (desde + desplazamiento) until (desde + desplazamiento + p.length)
                // Searching again from desde + 1 keeps overlapping hits, such as "aa" twice in
                // "aaa". The merge below joins them.
                desde = normal.indexOf(p, desde + 1)
            }
        }
        // Une rangos que se tocan o solapan.
        return rangos.sortedBy { it.first }.fold(mutableListOf<IntRange>()) { acc, r ->
            val ultimo = acc.lastOrNull()
            // Adjacent ranges also merge, so 0..2 and 3..4 become 0..4.
            if (ultimo != null && r.first <= ultimo.last + 1) {
                acc[acc.lastIndex] = ultimo.first..maxOf(ultimo.last, r.last)
            } else acc.add(r)
            acc
        }
    }

    /** Tamaño legible: bajo 1 MB -> "x KB"; 1 MB o más -> "x.x MB"; 0 o inválido -> "". */
    fun formatearPeso(bytes: Long): String = when {
        bytes <= 0L -> ""
        // Adding 512 rounds to the nearest KB, so 1536 bytes shows "2 KB" and anything under 512
        // bytes shows "0 KB".
        bytes < 1024L * 1024L -> "${(bytes + 512) / 1024} KB"
        else -> {
            // Tenths of a MB, rounded half up by adding half a MB (524288) before dividing. For
            // example, 1,572,864 bytes gives 15, shown as "1.5 MB".
            val entero = (bytes * 10 + 524288) / (1024 * 1024) // décimas de MB, redondeadas
            "${entero / 10}.${entero % 10} MB"
        }
    }
}
