/*
 * Derives the cost shown for each purchase line and the text shown with it. It looks at the line's
 * own amounts, its type and its `bonificacionDetalle` JSON. `costoLinea` divides `costoUnitario`
 * by `factorConversion` to get a base-unit cost, then picks an effective unit cost in the
 * precedence order of the header comment. It returns `AntesDespues` when that cost differs from
 * the base cost, and `Normal` or `Referencial` otherwise. The JSON is parsed on each call, and
 * unreadable JSON counts as absent. `formatoCosto` and the label and context helpers build the
 * display strings.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.BonificacionDetalle
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CruzadaDetalle
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.GrupalProrrateoSnapshot
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.jsonBonificacion
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.sinCeros
import kotlinx.serialization.DeserializationStrategy

/**
 * Costos por línea, derivados del propio documento.
 *
 * Precedencia: CRUZADA (valor B) > grupal absorbida (`costoUnitarioAjustado`)
 * > bonificación del mismo producto > descuento comercial > normal.
 */

/** Escala de división decimal. */
private const val ESCALA = 6

/**
 * Compared through `minus(UNO).signum()`, so a factor such as 1.000 still counts as one whatever
 * its scale.
 */
private val UNO = Decimal("1")

private fun Decimal.positivo() = signum() > 0

/** Lectura segura del `bonificacionDetalle`; null si está vacío o no se puede leer. */
private fun <T> leerBonificacion(json: String?, deserializer: DeserializationStrategy<T>): T? {
    // A blank string and a decode failure both give null, so a malformed detail falls back to the
    // lower-precedence cost paths.
    if (json.isNullOrBlank()) return null
    return runCatching { jsonBonificacion.decodeFromString(deserializer, json) }.getOrNull()
}

/** Valor `B` (cruzada del vendedor) del `bonificacionDetalle`, o null. */
private fun cruzadaValorB(json: String?): Decimal? {
    // Prefers the stored `valorTotal`. Otherwise it uses cantidad × costoUnitario, and it gives
    // null if either of those is missing.
    val d = leerBonificacion(json, CruzadaDetalle.serializer()) ?: return null
    return d.valorTotal
        ?: (d.cantidad?.let { cant -> d.costoUnitario?.let { cant.aproxPor(it, ESCALA) } })
}

/**
 * The snapshot is read only for lines carrying a `grupoBonifId`; other lines give null without
 * touching the JSON.
 */
private fun CompraDetalleLineaResponse.grupalSnapshot() =
    if (grupoBonifId != null) leerBonificacion(bonificacionDetalle, GrupalProrrateoSnapshot.serializer()) else null

/** Costo por unidad ajustado por la bonificación grupal prorrateada (null si no hay). */
private fun CompraDetalleLineaResponse.grupalCostoAjustadoUd(): Decimal? =
    grupalSnapshot()?.let { if (it.modo == "UNIFORME") it.costoUnitarioMezclado else it.costoUnitarioAjustado }

/** Deriva el [CostoLinea] de la línea. */
fun CompraDetalleLineaResponse.costoLinea(): CostoLinea {
    val factor = factorConversion
    // Example: costoUnitario 12 with factor 12 gives 1 per base unit. A non-positive factor, or a
    // division giving null, yields zero.
    val costoUdBase = if (factor.positivo()) costoUnitario.aproxEntre(factor, ESCALA) ?: Decimal.ZERO else Decimal.ZERO
    val factorUno = factor.minus(UNO).signum() == 0

    // Value B applies only to REGULAR lines, and a zero or negative B is ignored.
    val valorB = if (tipoLinea == "REGULAR") cruzadaValorB(bonificacionDetalle) else null
    val esCruzadaA = valorB != null && valorB.positivo()
    val ajustadoGrupal = grupalCostoAjustadoUd()
    val esGrupalConAjuste = ajustadoGrupal != null && ajustadoGrupal.positivo()

    // A negative discount counts as 0 and the result never drops below 0. Example: subtotal 100
    // with discount 10 gives 90.
    val subtotalNeto = (subtotal - maxDecimal(descuentoComercial, Decimal.ZERO)).let { maxDecimal(it, Decimal.ZERO) }

    val efectivoUd: Decimal? = when {
        esCruzadaA -> {
            // Example: net 100, B 20, cantidadBase 40 gives (100 − 20) / 40 = 2. A zero
            // cantidadBase gives 0.
            val netoLote = maxDecimal(subtotalNeto - valorB!!, Decimal.ZERO)
            netoLote.takeIf { cantidadBase.positivo() }
                ?.let { it.aproxEntre(cantidadBase, ESCALA) ?: Decimal.ZERO } ?: Decimal.ZERO
        }
        esGrupalConAjuste -> ajustadoGrupal
        // The net cost is spread over every base unit on the line. Example: net 90 over 45 units
        // gives 2.
        tipoLinea == "BONIFICACION_MISMO_PRODUCTO" ->
            subtotalNeto.takeIf { cantidadBase.positivo() }?.let { it.aproxEntre(cantidadBase, ESCALA) ?: Decimal.ZERO } ?: Decimal.ZERO
        else -> null
    }

    // An effective cost equal to the base cost is not reported as a change. It falls through to
    // the discount and normal checks.
    efectivoUd?.takeIf { it.minus(costoUdBase).signum() != 0 }?.let { efectivo ->
        return costoLineaAntesDespues(factor, factorUno, costoUdBase, efectivo)
    }

    val esGrupalBonus = tipoLinea == "BONIFICACION_GRUPAL"
    // Cruzada bonus lines, and group bonus lines without a positive adjusted cost, skip straight
    // to `Referencial`.
    if (tipoLinea != "BONIFICACION_CRUZADA" && !(esGrupalBonus && !esGrupalConAjuste)) {
        if (descuentoComercial.positivo() && cantidadBase.positivo()) {
            // The positive-discount check above makes the extra clamp unnecessary here. Example:
            // subtotal 120, discount 20, cantidadBase 50 gives 2.
            val bruto = maxDecimal(subtotal - descuentoComercial, Decimal.ZERO)
            bruto.aproxEntre(cantidadBase, ESCALA)?.let { efectivo ->
                return costoLineaAntesDespues(factor, factorUno, costoUdBase, efectivo)
            }
        }
        // The base-unit cost is attached only when the factor is not one.
        return CostoLinea.Normal(costoUnitario, if (factorUno) null else costoUdBase)
    }

    return CostoLinea.Referencial(costoUnitario, if (factorUno) null else costoUdBase)
}

/**
 * The presentation pair maps the original cost to effective × factor, so an effective 2 with
 * factor 12 gives 24. The effective value itself is used if the product is null.
 */
private fun CompraDetalleLineaResponse.costoLineaAntesDespues(
    factor: Decimal,
    factorUno: Boolean,
    costoUdBase: Decimal,
    efectivo: Decimal,
) = CostoLinea.AntesDespues(
    presentacion = costoUnitario to (efectivo.aproxPor(factor, ESCALA) ?: efectivo),
    unidadBase = if (factorUno) null else costoUdBase to efectivo,
)

/**
 * Formato de costo (Q) con >=2 decimales + tope de 6:
 * quita los ceros sobrantes pero deja mínimo 2 (`127.9`→`127.90`, `0.022`→`0.022`).
 */
fun Decimal.formatoCosto(): String {
    // The value is rounded to six decimals first, so six is the longest fraction returned.
    val raw = toFixed(ESCALA)
    val punto = raw.indexOf('.')
    // Output with no decimal point gets ".00" appended.
    if (punto == -1) return "$raw.00"
    val entero = raw.substring(0, punto)
    val decimales = raw.substring(punto + 1)
    val trimmed = decimales.trimEnd('0')
    // Example: 127.900000 trims to "9", which is shorter than two, so the first two digits "90"
    // are kept; 0.022000 keeps "022".
    val parteDec = if (trimmed.length < 2) decimales.take(2) else trimmed
    return "$entero.$parteDec"
}

/** Etiqueta de la unidad base en mayúsculas, con fallback "UD". */
fun CompraDetalleLineaResponse.unidadBaseLabel(): String =
    nombreUnidadBase?.takeIf { it.isNotBlank() }?.uppercase() ?: "UD"

/** Líneas cuyo total es referencial (cruzada o grupal). */
fun CompraDetalleLineaResponse.esTotalReferencial(): Boolean =
    tipoLinea == "BONIFICACION_CRUZADA" || tipoLinea == "BONIFICACION_GRUPAL"

/** Descripción breve del contexto de bonificación bajo la línea, o null. */
fun CompraDetalleLineaResponse.contextoBonificacion(): String? = when (tipoLinea) {
    "BONIFICACION_MISMO_PRODUCTO" -> {
        // Same net as in `costoLinea`, but divided at scale 4 for display; with a zero
        // cantidadBase it shows "0".
        val neto = maxDecimal(subtotal - maxDecimal(descuentoComercial, Decimal.ZERO), Decimal.ZERO)
        val costoProm = neto.takeIf { cantidadBase.positivo() }
            ?.let { it.aproxEntre(cantidadBase, 4) }?.let { sinCeros(it) } ?: "0"
        val pres = leerBonificacion(bonificacionDetalle, BonificacionDetalle.serializer())
            ?.nombrePresentacion?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
        "+${sinCeros(cantidadBonificada)}$pres bonificadas. Costo promedio: Q$costoProm /${unidadBaseLabel()}"
    }
    "BONIFICACION_CRUZADA" -> {
        // Blank names are dropped, and the presentation is wrapped in parentheses.
        val desc = listOfNotNull(
            nombreProducto?.takeIf { it.isNotBlank() },
            nombrePresentacion?.takeIf { it.isNotBlank() }?.let { "($it)" },
        ).joinToString(" ")
        if (desc.isNotBlank()) "Bonificación cruzada: $desc" else "Bonificación cruzada"
    }
    "BONIFICACION_GRUPAL" -> {
        // Falls back to the generic wording when the group id is null or blank.
        val grupo = grupoBonifId?.takeIf { it.isNotBlank() }?.let { "Bonus del grupo $it" } ?: "Bonificación grupal"
        val snap = grupalSnapshot()
        // UNIFORME mode is checked before the adjusted cost, so a uniform snapshot always reads as
        // shared evenly.
        when {
            snap?.modo == "UNIFORME" -> "$grupo, costo repartido parejo con las líneas base"
            snap?.costoUnitarioAjustado != null -> "$grupo, costo unificado con el mismo producto en la base"
            else -> "$grupo, costo absorbido por las líneas base"
        }
    }
    else -> grupoBonifId?.takeIf { it.isNotBlank() }?.let { g ->
        if (grupalSnapshot()?.modo == "UNIFORME") "Parte del grupo $g, costo repartido parejo con el bonus"
        else "Parte del grupo $g, absorbe costo de la bonificación grupal"
    }
}
