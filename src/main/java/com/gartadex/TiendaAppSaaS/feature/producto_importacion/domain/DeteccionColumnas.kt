package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

import com.gartadex.TiendaAppSaaS.core.archivos.CeldaLeida

/**
 * Detección de la fila de encabezados y de columnas por palabra clave.
 * Tolera acentos, espacios de más y mayúsculas: "COSTO UNITARIO" → costo.
 */
object DeteccionColumnas {

    /** Palabras clave por tipo de campo. */
    private val SINONIMOS: Map<CampoImportacion, List<String>> = mapOf(
        CampoImportacion.BARRAS to listOf(
            "codigo de barras", "codigo barras", "cod barras", "codigo barra",
            "cod barra", "codbarra", "barras", "ean", "upc", "gtin"
        ),
        CampoImportacion.COSTO to listOf(
            "costo unitario", "precio costo", "p costo", "costo prom",
            "costo promedio", "costo", "pcosto"
        ),
        CampoImportacion.PRECIO to listOf(
            "precio de venta", "precio venta", "p venta", "pventa",
            "precio publico", "pvp", "precio", "venta"
        ),
        CampoImportacion.EXISTENCIA to listOf(
            "existencia", "exist", "existencias", "stock", "cantidad",
            "inventario", "saldo", "cant"
        ),
        CampoImportacion.NOMBRE to listOf(
            "nombre", "descripcion", "producto", "articulo", "detalle",
            "item", "desc"
        ),
        CampoImportacion.PROPIO to listOf(
            "codigo propio", "codigo interno", "sku", "codigo", "cod",
            "clave", "referencia", "ref"
        )
    )

    /** Orden en que se evalúan los campos al proponer mapeo: primero los
     *  campos con palabras clave más distintivas, para que "precio costo"
     *  se lo lleve costo y no precio. */
    private val ORDEN = listOf(
        CampoImportacion.BARRAS,
        CampoImportacion.COSTO,
        CampoImportacion.PRECIO,
        CampoImportacion.EXISTENCIA,
        CampoImportacion.NOMBRE,
        CampoImportacion.PROPIO
    )

    /** Minúsculas, sin acentos, y un solo separador (espacio) entre palabras. */
    fun normalizarEncabezado(texto: String): String {
        val base = sinTildes(texto.lowercase())
        // Each run of non-alphanumeric characters becomes one space: "P. Venta:" → "p venta".
        return base.replace(Regex("[^a-z0-9]+"), " ").trim()
    }

    /** Puntúa qué tanto un encabezado corresponde a un campo: 3 si coincide
     *  con una palabra clave completa, 2 si la contiene como palabra
     *  aislada ("precio venta" vs "venta media" → venta), 0 si no. */
    fun puntuar(encabezado: String, campo: CampoImportacion): Int {
        val h = normalizarEncabezado(encabezado)
        // A blank or symbols-only header such as "---" normalizes to "" and scores 0 for every
        // field.
        if (h.isEmpty()) return 0
        return SINONIMOS.getValue(campo).maxOf { s ->
            when {
                // Padding with spaces makes contains match whole words only: "cod" scores 2 in
                // "cod barras" but 0 in "codigo".
                h == s -> 3
                " $h ".contains(" $s ") -> 2
                else -> 0
            }
        }
    }

    /** De las primeras filas, localiza dónde están los encabezados: la
     *  primera en la que reconoce al menos dos columnas. */
    fun filaEncabezados(filas: List<List<CeldaLeida>>): Int {
        // Only the first 15 rows are tried. With no rows at all the result is 0, not -1.
        filas.take(15).forEachIndexed { i, fila ->
            val aciertos = fila.count { celda ->
                ORDEN.any { puntuar(celda.texto, it) > 0 }
            }
            if (aciertos >= 2) return i
        }
        // Si nada se reconoce, se toma la primera fila con al menos dos celdas con texto.
        return filas.indexOfFirst { fila -> fila.count { !it.texto.isEmpty() } >= 2 }
            .coerceAtLeast(0)
    }

    /** Propuesta de mapeo: para cada campo (en ORDEN de especificidad), la
     *  columna con mejor puntuación; cada columna se usa a lo más una vez.
     *  Devuelve el índice de columna o -1 si ninguna convence. */
    fun asignar(encabezados: List<String>): Map<CampoImportacion, Int> {
        val usadas = mutableSetOf<Int>()
        val mapeo = mutableMapOf<CampoImportacion, Int>()
        // ORDEN sets priority: a column taken by an earlier field is skipped later, so "precio
        // costo" goes to COSTO although it also scores 2 for PRECIO.
        for (campo in ORDEN) {
            var mejor = -1
            var mejorPuntaje = 0
            encabezados.forEachIndexed { i, h ->
                if (i in usadas) return@forEachIndexed
                val p = puntuar(h, campo)
                // Strict > keeps the leftmost column on ties and leaves mejor at -1 unless some
                // column scores above 0.
                if (p > mejorPuntaje) {
                    mejorPuntaje = p
                    mejor = i
                }
            }
            // Every field in ORDEN gets an entry; unmatched fields hold -1 rather than being
            // absent.
            mapeo[campo] = mejor
            if (mejor >= 0) usadas.add(mejor)
        }
        return mapeo
    }
}
