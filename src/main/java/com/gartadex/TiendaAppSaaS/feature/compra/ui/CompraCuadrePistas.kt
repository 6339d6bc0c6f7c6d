package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

// Pistas de cuadre para el aviso "los ítems no cuadran". Ayudan al usuario a
// revisar; nunca corrigen nada solas.

const val ESCALA_CANTIDAD = 10_000L

/** Hasta Q 1.00 de diferencia es solo aviso; más que eso, excede. */
const val TOPE_DIFERENCIA_ACEPTABLE_CENTS = 100L

const val TEXTO_DIFERENCIA_REVISA =
    "Para aplicar, los ítems deben cuadrar con el total del documento. Revisa los ítems contra la factura."

const val TEXTO_DIFERENCIA_PASA = "Pasa de Q 1.00. Corrige los ítems para poder aplicar."

const val TEXTO_APLICAR_REQUIERE_CUADRE = "Los ítems deben cuadrar con el total del documento"

/**
 * The tolerance is symmetric, so 100 or -100 is AVISO and 101 is EXCEDE.
 */
internal fun nivelDiferencia(difCents: Long): NivelDiferencia = when {
    difCents == 0L -> NivelDiferencia.CUADRA
    kotlin.math.abs(difCents) <= TOPE_DIFERENCIA_ACEPTABLE_CENTS -> NivelDiferencia.AVISO
    else -> NivelDiferencia.EXCEDE
}

internal val PistaLinea.textoBoton: String
    get() = when (this) {
        is PistaLinea.Quitar -> "Quitar línea"
        is PistaLinea.CambiarCosto -> "Cambiar a ${centavos.qCentavos()}"
        is PistaLinea.CambiarCantidad -> "Cambiar a $cantidad"
    }

internal fun calcularPistasCuadre(
    difCents: Long,
    lineas: List<LineaCuadre>,
): PistasCuadre {
    if (difCents == 0L) return SIN_PISTAS

    // Keeps the list order for the marked rows. Lines that share an id keep only the last hint.
    val pistas = linkedMapOf<Long, PistaLinea>()
    // Only earlier lines are passed, so the first copy of a duplicated line is never marked as
    // repeated; only the later copies are.
    lineas.forEachIndexed { indice, linea ->
        pistaDeLinea(difCents, linea, lineas.subList(0, indice))?.let { pistas[linea.id] = it }
    }

    val resumen = when (pistas.size) {
        // Una sola explicación: el mensaje la describe y la marca en la lista.
        1 -> "Un ítem podría explicar la diferencia. Está marcado en la lista."
        // Varias candidatas: solo el conteo; las filas ya muestran cuáles son.
        in 2..Int.MAX_VALUE -> "${pistas.size} ítems podrían explicar la diferencia. Están marcados en la lista."
        // Sin ninguna pista por línea, manda el texto general.
        else -> pistaGeneral(difCents, lineas)
    }
    return PistasCuadre(pistas, resumen)
}

internal val SIN_PISTAS = PistasCuadre(emptyMap(), "")

private fun pistaDeLinea(
    diferenciaCents: Long,
    linea: LineaCuadre,
    anteriores: List<LineaCuadre>,
): PistaLinea? {
    // Una línea que no es sugerible no se apunta, ni para quitarla.
    if (!linea.sugerible) return null

    // Total que la línea debería tener para que el documento cuadre.
    val totalSiQuitada = linea.totalCents + diferenciaCents
    // Zero here means the difference equals minus this line's total. The items exceed the document
    // by exactly this line, so removing it balances.
    if (totalSiQuitada == 0L) {
        // Repetida: una línea anterior con el mismo producto, cantidad y costo.
        val repetida = anteriores.any {
            it.claveProducto == linea.claveProducto &&
                it.cantidadX10000 == linea.cantidadX10000 &&
                it.costoCents == linea.costoCents
        }
        return PistaLinea.Quitar(
            if (repetida) "Esta línea está repetida."
            else "Los ítems suman de más justo el total de esta línea."
        )
    }

    // Cambiar costo o cantidad solo se sugiere en líneas sin descuento ni impuesto.
    if (totalSiQuitada > 0L && linea.descuentoCents == 0L && linea.impuestoCents == 0L) {
        val cantidadDecimal = linea.cantidadX10000 ?: return null
        val costoDecimal = linea.costoCents ?: return null
        if (cantidadDecimal <= 0L || costoDecimal <= 0L) return null

        // Costo que, con la misma cantidad, hace cuadrar exacto.
        if (totalSiQuitada * ESCALA_CANTIDAD % cantidadDecimal == 0L) {
            val costoCorrecto = totalSiQuitada * ESCALA_CANTIDAD / cantidadDecimal
            when (parecido(costoDecimal, costoCorrecto)) {
                null -> Unit
                Parecido.DIGITO -> return PistaLinea.CambiarCosto(costoCorrecto, "Un dígito distinto en el costo. Con ${costoCorrecto.qCentavos()} cuadra exacto.")
                Parecido.INVERTIDOS -> return PistaLinea.CambiarCosto(costoCorrecto, "Dígitos invertidos en el costo. Con ${costoCorrecto.qCentavos()} cuadra exacto.")
            }
        }

        // Cantidad entera que, con el mismo costo, hace cuadrar exacto: solo si
        // difiere en una unidad o parece un error de captura.
        if (cantidadDecimal % ESCALA_CANTIDAD == 0L && totalSiQuitada % costoDecimal == 0L) {
            val cantidadEntera = cantidadDecimal / ESCALA_CANTIDAD
            val cantidadCorrecta = totalSiQuitada / costoDecimal
            // For example, 12 can become 13 (one unit off) or 21 (swapped digits), but 12 never
            // becomes 30.
            if (kotlin.math.abs(cantidadCorrecta - cantidadEntera) != 1L &&
                parecido(cantidadEntera, cantidadCorrecta) == null
            ) return null
            return PistaLinea.CambiarCantidad(
                cantidadCorrecta,
                "Con $cantidadCorrecta unidades cuadra exacto.",
            )
        }
        return null
    }
    return null
}

private fun pistaGeneral(diferenciaCents: Long, lineas: List<LineaCuadre>): String {
    val magnitud = kotlin.math.abs(diferenciaCents)

    // Una diferencia positiva mayor a Q 1.00 no se lee como redondeo.
    if (diferenciaCents > 0 && magnitud > TOPE_DIFERENCIA_ACEPTABLE_CENTS) {
        return "Puede faltar un ítem de ${diferenciaCents.qCentavos()}, o hay un costo o una cantidad más baja que en la factura."
    }

    // The lower bound of 9 keeps zero from counting as a multiple.
    if (magnitud >= 9 && magnitud % 9 == 0L) {
        return "La diferencia es múltiplo de 9. Suele ser un número con dos dígitos invertidos."
    }

    // El redondeo tolerado depende del volumen capturado: medio centavo por
    // unidad.
    val unidadesCapturadas = lineas.sumOf { it.cantidadX10000 ?: 0L }
    // Integer division truncates. Thirty units (300000) give 300000 / 10000 / 2 = 15 cents. Lines
    // without a quantity add nothing.
    val ponderada = unidadesCapturadas / ESCALA_CANTIDAD / 2

    return if (magnitud <= ponderada) {
        "No encontramos un error de captura. Puede ser redondeo del proveedor: su factura suele calcular con costos de más decimales de los que imprime, y con estas cantidades eso puede mover la suma hasta ${ponderada.qCentavos()}. " +
            "Si la factura trae el total de cada línea, captúrala por su total."
    } else {
        "No encontramos un error típico de captura, y la diferencia es mayor que lo que suele dar el redondeo del proveedor con estas cantidades. Revisa cada ítem contra la factura."
    }
}

/**
 * Compares the decimal text of both numbers, including any minus sign. Different lengths never
 * match, so 1250 against 125 gives null. 1250 against 1350 is DIGITO, and 1250 against 1520 is
 * INVERTIDOS.
 */
internal fun parecido(a: Long, b: Long): Parecido? {
    val actual = a.toString()
    val corregido = b.toString()
    if (actual.length != corregido.length) return null

    val diferencias = actual.indices.filter { actual[it] != corregido[it] }
    return when {
        diferencias.size == 1 -> Parecido.DIGITO
        diferencias.size == 2 && diferencias[1] - diferencias[0] == 1 &&
            actual[diferencias[0]] == corregido[diferencias[1]] &&
            actual[diferencias[1]] == corregido[diferencias[0]] -> Parecido.INVERTIDOS
        else -> null
    }
}

/** Convierte un texto capturado a un entero escalado. `null` es texto inválido. */
internal fun String.aEnteroEscalado(decimales: Int): Long? {
    // "5,0" cuenta igual que "5.0".
    val limpio = trim().replace(',', '.')
    if (limpio.isEmpty()) return null
    if (limpio.count { it == '.' } > 1) return null
    // Signs are rejected, so a negative value never parses.
    if (limpio.any { !it.isDigit() && it != '.' }) return null

    val entero = limpio.substringBefore('.').ifEmpty { "0" }
    val decimal = limpio.substringAfter('.', "")
    // Más dígitos que la escala no se redondean: solo se aceptan si son ceros.
    if (decimal.length > decimales && decimal.drop(decimales).any { it != '0' }) return null

    // "12,5" with 4 decimals becomes "12" + "5000" = 125000. toLongOrNull yields null when the
    // value overflows Long.
    return (entero + decimal.take(decimales).padEnd(decimales, '0')).toLongOrNull()
}

/** Centavos del decimal, redondeando la mitad hacia afuera según el tercer decimal. */
internal fun Decimal.aCentavosRedondeado(): Long {
    val texto = toString()
    val negativo = texto.startsWith("-")
    val limpio = texto.removePrefix("-")
    val entero = limpio.substringBefore('.')
    // Padding guarantees a third digit. Digits past the third are ignored, so 1.2349 gives 123.
    val fraccion = limpio.substringAfter('.', "").padEnd(3, '0')
    val base = (entero + fraccion.take(2)).toLong()
    // Works on the magnitude, so 1.235 gives 124 and -1.235 gives -124.
    val redondeado = if (fraccion[2] >= '5') base + 1L else base
    return if (negativo) -redondeado else redondeado
}
