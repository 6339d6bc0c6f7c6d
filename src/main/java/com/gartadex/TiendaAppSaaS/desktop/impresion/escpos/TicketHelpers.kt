package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import java.math.BigDecimal
import java.math.RoundingMode

private const val COMBO_TIPO_SURTIDO = "ABIERTO"

/** Decimal → BigDecimal; vía toString preserva el valor. */
fun Decimal.bd(): BigDecimal = BigDecimal(toString())
@JvmName("bdDe") fun bd(d: Decimal): BigDecimal = d.bd()

/** Mapeo 1:1 de la respuesta del backend a [LineaTicket]. */
fun VentaDetalleLineaResponse.aLineaTicket(): LineaTicket = LineaTicket(
    id = id,
    productoId = productoId,
    nombreProducto = nombreProducto,
    nombreTicket = nombreTicket,
    codigoInterno = codigoInterno,
    presentacionNombre = presentacionNombre,
    unidadMedidaAbreviatura = unidadMedidaAbreviatura,
    cantidadPresentacion = cantidadPresentacion?.bd(),
    cantidad = cantidad.bd(),
    precioLista = precioLista?.bd(),
    precioUnitario = precioUnitario.bd(),
    descuento = descuento?.bd(),
    subtotal = subtotal.bd(),
    comentario = comentario,
    orden = orden,
    comboUid = comboUid,
    comboNombre = comboNombre,
    comboCantidad = comboCantidad?.bd(),
    comboTipo = comboTipo,
    comboId = comboId,
)

/** Primer nombre + primer apellido (el penúltimo token; omite segundos nombres y segundo apellido). */
fun nombreCorto(nombre: String?): String {
    // Null or blank input gives "". Four tokens "A B C D" give "A C", and three tokens "A B C"
    // give "A B".
    val partes = nombre?.trim()?.split(Regex("\\s+"))?.filter { it.isNotBlank() } ?: emptyList()
    return when {
        partes.isEmpty() -> ""
        partes.size == 1 -> partes[0]
        partes.size == 2 -> "${partes[0]} ${partes[1]}"
        else -> "${partes[0]} ${partes[partes.size - 2]}"
    }
}

/** true si [nombre] es nulo o es el placeholder "CONSUMIDOR FINAL" (comparación case-insensitive, trimmed). */
fun esConsumidorFinalTicket(nombre: String?): Boolean =
    nombre == null || nombre.trim().uppercase() == "CONSUMIDOR FINAL"

/** Separa "Nombre (Nivel)" → base + nivel (sufijo entre paréntesis del combo surtido). */
private val REGEX_NIVEL_COMBO = Regex("^(.*\\S)\\s+\\(([^()]+)\\)\\s*$")

private const val CATEGORIA_OTROS = "OTROS"

private const val DEPARTAMENTO_OTROS = "OTROS"

private fun separarNivelCombo(comboNombre: String): Pair<String, String?> {
    val m = REGEX_NIVEL_COMBO.find(comboNombre.trim()) ?: return comboNombre to null
    return m.groupValues[1].trim() to m.groupValues[2].trim()
}

/**
 * Colapsa las líneas de combo (las que traen [LineaTicket.comboUid]) hacia un único renglón-padre por
 * combo; en los combos surtidos el renglón-padre conserva sus componentes.
 */
fun colapsarCombosParaTicket(lineas: List<LineaTicket>): List<LineaTicket> {
    // With no combo lines, the same list instance is returned, unchanged.
    if (lineas.all { it.comboUid.isNullOrBlank() }) return lineas
    val salida = ArrayList<LineaTicket>()
    val indicePorUid = HashMap<String, Int>()
    val subtotalPorUid = HashMap<String, BigDecimal>()
    val componentesPorUid = HashMap<String, MutableList<LineaTicket>>()
    for (linea in lineas) {
        val uid = linea.comboUid
        if (uid.isNullOrBlank()) { salida.add(linea); continue }
        val esSurtido = linea.comboTipo.equals(COMBO_TIPO_SURTIDO, ignoreCase = true)
        // Every line of a surtido combo is kept as a component, including the first one. Other
        // combo types end with null componentes.
        if (esSurtido) componentesPorUid.getOrPut(uid) { ArrayList() }.add(linea)
        val idx = indicePorUid[uid]
        if (idx == null) {
            // A missing combo count means one combo.
            val cantidadCombos = linea.comboCantidad ?: BigDecimal.ONE
            val nombreCombo: String
            val nivelCombo: String?
            if (esSurtido) {
                // "X Y (Grande)" gives the name "X Y" and the level "Grande", which is printed in
                // the unit slot. Without a trailing parenthesized suffix, the name stays as is and
                // the level is null.
                val (base, nivel) = separarNivelCombo(linea.comboNombre ?: "Combo")
                nombreCombo = base
                nivelCombo = nivel
            } else {
                nombreCombo = linea.comboNombre ?: "Combo"
                nivelCombo = null
            }
            // The index is taken before the add, so it points at the parent row. Later lines with
            // the same uid only add to its subtotal, so the parent keeps the first line's id and
            // orden.
            indicePorUid[uid] = salida.size
            subtotalPorUid[uid] = linea.subtotal
            salida.add(linea.copy(
                productoId = 0L, nombreProducto = nombreCombo,
                nombreTicket = null, codigoInterno = null, presentacionNombre = null,
                unidadMedidaAbreviatura = nivelCombo,
                cantidadPresentacion = cantidadCombos, cantidad = cantidadCombos,
                precioLista = null, descuento = null, comentario = null,
            ))
        } else {
            subtotalPorUid[uid] = subtotalPorUid.getValue(uid).add(linea.subtotal)
        }
    }
    for ((uid, idx) in indicePorUid) {
        val sub = subtotalPorUid.getValue(uid)
        val actual = salida[idx]
        // Unit price is the combo subtotal over the combo count, rounded HALF_UP to 2 decimals:
        // 25.00 over 3 gives 8.33. A zero count would throw in divide, so the subtotal itself is
        // used instead.
        val precioUnit = if (actual.cantidad.signum() != 0) sub.divide(actual.cantidad, 2, RoundingMode.HALF_UP) else sub
        salida[idx] = actual.copy(
            precioUnitario = precioUnit, subtotal = sub, desgloseSurtido = componentesPorUid[uid],
        )
    }
    return salida
}

/**
 * Texto "cant UM  nombre" de un componente del surtido.
 */
fun surtidoComponenteTexto(
    comp: LineaTicket,
    preferirPresentacion: Boolean = false,
    usarNombreCorto: Boolean = false,
): String {
    val cant = CantidadTicket.fraccion(comp.cantidadPresentacion ?: comp.cantidad)
    val pres = comp.presentacionNombre?.takeIf { it.isNotBlank() }
    val abrev = comp.unidadMedidaAbreviatura?.takeIf { it.isNotBlank() }
    // A blank presentation or abbreviation counts as absent, so the other one is used.
    val um = if (preferirPresentacion) pres ?: abrev else abrev ?: pres
    val nombre = if (usarNombreCorto) (comp.nombreTicket ?: comp.nombreProducto) else comp.nombreProducto
    return "$cant" + (if (um != null) " $um" else "") + "  $nombre"
}

/** Clave con default "OTROS" para depto/cat sin mapeo. */
private fun claveAgrupacion(
    agrupacionPorProducto: Map<Long, AgrupacionProducto>,
    linea: LineaTicket,
): AgrupacionProducto {
    val a = agrupacionPorProducto[linea.productoId]
    // A missing product entry or a blank value falls into "OTROS".
    val depto = a?.departamento?.trim()?.takeIf { it.isNotEmpty() } ?: "OTROS"
    val cat = a?.categoria?.trim()?.takeIf { it.isNotEmpty() } ?: "OTROS"
    return AgrupacionProducto(departamento = depto, categoria = cat)
}

/**
 * Ordena las líneas para el ticket de despacho y calcula los índices-de-línea (0-based) donde hay cambio
 * de (departamento, categoría).
 */
fun ordenarLineasParaDespacho(
    lineas: List<LineaTicket>,
    agrupacionPorProducto: Map<Long, AgrupacionProducto>,
): TicketOrdenado {
    // "OTROS" siempre al final; si no, orden alfabético case-insensitive.
    val conClave = lineas.map { it to claveAgrupacion(agrupacionPorProducto, it) }
    // False sorts before true, so exact "OTROS" goes last at each level. The sort is stable, so
    // lines within a group keep their input order.
    val ordenado = conClave.sortedWith(
        compareBy<Pair<LineaTicket, AgrupacionProducto>>(
            { it.second.departamento == DEPARTAMENTO_OTROS },
            { it.second.departamento.lowercase() },
            { it.second.categoria == CATEGORIA_OTROS },
            { it.second.categoria.lowercase() },
        )
    )
    // Índices donde el grupo (depto+cat) cambia respecto de la línea anterior → se imprime separador ANTES.
    val separaciones = buildSet {
        // Index 0 never gets a separator. An empty or single-line list yields an empty set.
        for (i in 1 until ordenado.size) {
            if (ordenado[i].second != ordenado[i - 1].second) add(i)
        }
    }
    return TicketOrdenado(ordenado.map { it.first }, separaciones)
}
