package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import kotlin.random.Random
import kotlinx.serialization.json.Json

/**
 * La UI maneja cantidades como [String] (input del usuario); el dominio usa [Decimal].
 * Conversión centralizada aquí.
 */
private val CANTIDAD = Regex("""\d+(\.\d+)?""")

/**
 * Only unsigned digits with an optional decimal part pass; input like "5.", ".5", "-1" or "1,5"
 * gives null.
 */
fun String.cantidadONull(): Decimal? =
    this.trim().takeIf { it.matches(CANTIDAD) }?.let { Decimal(it) }

/** [cantidadONull] llamada con el texto como argumento. */
@JvmName("cantidadONullDe")
fun cantidadONull(texto: String): Decimal? = texto.cantidadONull()

/** Límite de subdivisiones. */
const val MAX_SUBDIVISIONES = 5

/**
 * Texto informativo de la cadena de divisiones antes de guardar una subdivisión.
 */
fun jerarquiaTexto(unidadBase: String, subdivisiones: List<SubdivisionItem>): String =
    buildString {
        append("1 ${unidadBase.ifBlank { "presentación" }}")
        subdivisiones.forEach { append(" → ${it.cantidad} ${it.nombre}") }
    }

/** Generador mínimo de EAN-13 (prefijo 750) con dígito verificador GS1. */
fun generarEan13(): String {
    val base = buildString {
        append("750")
        repeat(9) { append(Random.nextInt(10)) }
    }
    // Even indexes weigh 1 and odd indexes weigh 3. For example, a sum of 87 gives check digit 3.
    val suma = base.mapIndexed { i, c -> (c - '0') * if (i % 2 == 0) 1 else 3 }.sum()
    // The outer % 10 turns a sum ending in 0 into digit 0 instead of 10, so the code stays 13
    // digits.
    return base + ((10 - suma % 10) % 10)
}

/** JSON para subdivisiones; serializa también los valores por defecto. */
internal val jsonSubdivisiones = Json { encodeDefaults = true }

/** Paleta de colores para variantes. */
val COLORES_VARIANTE = listOf(
    "#E53935", "#FB8C00", "#FDD835", "#43A047", "#00ACC1",
    "#1E88E5", "#8E24AA", "#6D4C41", "#546E7A", "#212121",
)
