/*
 * Turns the nullable fields of the client-report responses into domain objects with fixed
 * defaults. Missing amounts become zero, missing counts become 0, missing lists become empty, and
 * blank labels get fallback text. Deudor and TopCliente share one naming rule: unificarNombre
 * picks the display name, and negocioSubtitulo keeps the business name only when it adds something
 * to that name. TopCliente's mapper takes the current time from the caller so that a bad purchase
 * date still has a value.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.AgingBucketResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.CarteraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.DeudorResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.SegmentacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.SegmentoTipoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.SegmentoUbicacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.data.remote.response.TopClienteResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.AgingBucket
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.CarteraResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Deudor
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.Segmentacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoTipo
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoUbicacion
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.TopCliente

import kotlinx.datetime.LocalDateTime

/**
 * Used for every amount field, so a missing Decimal reads as zero instead of null.
 */
private fun Decimal?.orZero(): Decimal = this ?: Decimal.ZERO

// Una fecha ausente o con formato inválido cae al instante actual.
@Suppress("SwallowedException")
private fun String?.toLocalDateTimeOrNow(ahora: LocalDateTime): LocalDateTime {
    val texto = this ?: return ahora
    return try {
        // Only text that the parser rejects with IllegalArgumentException falls back to ahora; any
        // other exception is not caught here.
        LocalDateTime.parse(texto)
    } catch (e: IllegalArgumentException) {
        ahora
    }
}

// El nombre libre se omite si viene vacío: cae al negocio, NIT o "Sin nombre".
private fun unificarNombre(
    nombreCompleto: String?,
    nombreNegocio: String?,
    nit: String?,
): String = nombreCompleto?.takeIf { it.isNotBlank() }
    ?: nombreNegocio?.takeIf { it.isNotBlank() }
    ?: nit?.takeIf { it.isNotBlank() }
    ?: "Sin nombre"

/**
 * Returns null when the business name is blank or equals the chosen name. For example, with a
 * blank nombreCompleto and a nombreNegocio of "Tienda X", the name becomes "Tienda X", so the
 * subtitle is null and the same text is not shown twice.
 */
private fun negocioSubtitulo(
    principal: String,
    nombreNegocio: String?,
): String? = nombreNegocio?.takeIf { it.isNotBlank() && it != principal }

fun CarteraResumenResponse.toDomain() = CarteraResumen(
    totalPorCobrar = totalPorCobrar.orZero(),
    clientesConDeuda = clientesConDeuda ?: 0,
    limiteOtorgado = limiteOtorgado.orZero(),
    utilizacionPct = utilizacionPct,
    aging = aging?.map { it.toDomain() } ?: emptyList(),
    bloqueados = bloqueados ?: 0,
)

fun AgingBucketResponse.toDomain() = AgingBucket(
    rango = rango ?: "",
    monto = monto.orZero(),
    clientes = clientes ?: 0,
)

fun DeudorResponse.toDomain(): Deudor {
    // The name is computed first because negocioSubtitulo compares the business name against it.
    val nombre = unificarNombre(nombreCompleto, nombreNegocio, nit)
    return Deudor(
        clienteId = clienteId ?: 0,
        nombre = nombre,
        negocio = negocioSubtitulo(nombre, nombreNegocio),
        saldoPendiente = saldoPendiente.orZero(),
        saldoDisponible = saldoDisponible.orZero(),
        diasVencido = diasVencido ?: 0,
        bloqueado = bloqueado ?: false,
    )
}

fun SegmentacionResponse.toDomain() = Segmentacion(
    porTipo = porTipo?.map { it.toDomain() } ?: emptyList(),
    porUbicacion = porUbicacion?.map { it.toDomain() } ?: emptyList(),
    nuevos = nuevos ?: 0,
    activos = activos ?: 0,
    inactivos = inactivos ?: 0,
)

fun SegmentoTipoResponse.toDomain() = SegmentoTipo(
    tipo = tipo?.ifBlank { "REGULAR" } ?: "REGULAR",
    clientes = clientes ?: 0,
    registrados = registrados,
    ventas = ventas.orZero(),
    pct = pct.orZero(),
)

fun SegmentoUbicacionResponse.toDomain() = SegmentoUbicacion(
    id = id,
    nombre = nombre?.ifBlank { "Sin ubicación" } ?: "Sin ubicación",
    colorHex = colorHex?.takeIf { it.isNotBlank() },
    clientes = clientes ?: 0,
    registrados = registrados,
    ventas = ventas.orZero(),
)

/**
 * ahora is only used as the value of ultimaCompra when the date is missing or fails to parse.
 */
fun TopClienteResponse.toDomain(ahora: LocalDateTime): TopCliente {
    val nombre = unificarNombre(nombreCompleto, nombreNegocio, nit)
    return TopCliente(
        clienteId = clienteId ?: 0,
        nombre = nombre,
        negocio = negocioSubtitulo(nombre, nombreNegocio),
        total = total.orZero(),
        tickets = tickets ?: 0,
        ticketPromedio = ticketPromedio.orZero(),
        ultimaCompra = ultimaCompra.toLocalDateTimeOrNow(ahora),
    )
}
