/*
 * Converts the reporting backend's nullable response objects into domain models for the fiscal
 * reports: monthly summaries, purchase and document pages, consolidation candidates and certified
 * batches. Missing counts become 0 and missing amounts become Decimal.ZERO through orZero, so the
 * domain models do not carry those nulls. Dates arrive as ISO strings and pass through parsearDia
 * or parsearFechaVenta, which return null instead of throwing. Each caller chooses what to do with
 * a null date: drop the whole month, skip the row, or use the caller-supplied clock value.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.CandidatoConsolidacionResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalCompraItemResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalComprasResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalComprasResumenResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalDocumentoItemResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalDocumentosResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalMesResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalResumenVentasResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.FiscalVentasGrupoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.data.remote.response.LoteCertificadoResponse
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.AfiliacionIva
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoCertificacionCf
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasPagina
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDia
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumento
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.regimenDesde
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosPagina
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalDocumentosTotales
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalMes
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalResumenVentas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalVentasGrupo
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteCertificado
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.MotivoNoConsolidable
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

/** Mapper Response → dominio. */

private fun Decimal?.orZero(): Decimal = this ?: Decimal.ZERO

/**
 * Only the affiliation code goes through a lookup; the count and amounts are copied, with null
 * replaced by zero.
 */
fun FiscalResumenVentasResponse.toDomain() = FiscalResumenVentas(
    documentos = documentos ?: 0,
    facturado = facturado.orZero(),
    ivaDebito = ivaDebito.orZero(),
    afiliacion = AfiliacionIva.desdeCodigo(afiliacionIva)
)

/**
 * Purchases are counted and summed in three buckets: with credit, without credit, and regimen not
 * yet defined.
 */
fun FiscalComprasResumenResponse.toDomain() = FiscalComprasResumen(
    facturasConCredito = facturasConCredito ?: 0,
    montoConCredito = montoConCredito.orZero(),
    ivaCredito = ivaCredito.orZero(),
    facturasSinCredito = facturasSinCredito ?: 0,
    montoSinCredito = montoSinCredito.orZero(),
    facturasRegimenSinDefinir = facturasRegimenSinDefinir ?: 0,
    montoRegimenSinDefinir = montoRegimenSinDefinir.orZero(),
    proveedoresSinDefinir = proveedoresSinDefinir ?: 0
)

/**
 * Returns null for the whole month when desde is missing or unparseable, because the period start
 * is needed as a fallback for anio, mes and hasta.
 */
fun FiscalMesResponse.toDomain(): FiscalMes? {
    val inicio = parsearDia(desde) ?: return null
    // The month-level afiliacionIva replaces any affiliation inside the nested ventas. It is
    // applied even when ventas is null and the empty summary is used. Days in porDia whose fecha
    // does not parse are skipped, not set to zero.
    return FiscalMes(
        anio = anio ?: inicio.year,
        mes = mes ?: inicio.month.number,
        desde = inicio,
        hasta = parsearDia(hasta) ?: inicio,
        cerrado = cerrado ?: false,
        plazoDeclaracion = parsearDia(plazoDeclaracion),
        ventas = (ventas?.toDomain() ?: FiscalResumenVentas.vacio())
            .copy(afiliacion = AfiliacionIva.desdeCodigo(afiliacionIva)),
        compras = compras?.toDomain() ?: FiscalComprasResumen.vacio(),
        remanenteAnterior = remanenteAnterior.orZero(),
        impuestoAPagar = impuestoAPagar.orZero(),
        remanenteSiguiente = remanenteSiguiente.orZero(),
        anulados = FiscalDocumentosTotales(
            cantidad = anulados?.cantidad ?: 0,
            montoTotal = anulados?.montoTotal.orZero(),
            montoImpuesto = anulados?.montoImpuesto.orZero()
        ),
        porTipoDte = porTipoDte.orEmpty().map { it.toDomain() },
        porReceptor = porReceptor.orEmpty().map { it.toDomain() },
        porDia = porDia.orEmpty().mapNotNull { d ->
            val fecha = parsearDia(d.fecha) ?: return@mapNotNull null
            // Every amount defaults to zero, so a day row the backend sends with only its fecha
            // still appears, with all zeros.
            FiscalDia(
                fecha = fecha,
                documentos = d.documentos ?: 0,
                ventas = d.ventas.orZero(),
                ivaDebito = d.ivaDebito.orZero(),
                compras = d.compras.orZero(),
                ivaCredito = d.ivaCredito.orZero()
            )
        }
    )
}

/**
 * Only a null clave falls back to "SIN_TIPO"; a blank clave is kept as it is.
 */
private fun FiscalVentasGrupoResponse.toDomain() = FiscalVentasGrupo(
    clave = clave ?: "SIN_TIPO",
    cantidad = cantidad ?: 0,
    monto = monto.orZero()
)

/**
 * totalesPorDia becomes a map keyed by parsed date. If two rows share a date, toMap keeps the
 * later one. A missing page number and missing page count both become 0.
 */
fun FiscalComprasResponse.toDomain() = FiscalComprasPagina(
    totales = totales?.let {
        FiscalComprasTotales(
            facturas = it.facturas ?: 0,
            monto = it.monto.orZero(),
            ivaCredito = it.ivaCredito.orZero()
        )
    } ?: FiscalComprasTotales(0, Decimal.ZERO, Decimal.ZERO),
    totalesPorDia = totalesPorDia.orEmpty().mapNotNull { d ->
        val fecha = parsearDia(d.fecha) ?: return@mapNotNull null
        fecha to FiscalComprasTotales(
            facturas = d.facturas ?: 0,
            monto = d.monto.orZero(),
            ivaCredito = d.ivaCredito.orZero()
        )
    }.toMap(),
    compras = items.orEmpty().map { it.toDomain() },
    pagina = page ?: 0,
    totalPaginas = totalPages ?: 0
)

/**
 * Blank text fields are treated like null, and proveedorNombre then falls back to "Proveedor". The
 * total prefers monto over total. For example, monto null and total 150 gives 150, and both null
 * gives zero.
 */
fun FiscalCompraItemResponse.toDomain(): FiscalCompra {
    // The regimen is computed once because it fills its own field and also decides the
    // generaCredito fallback.
    val regimen = regimenDesde(regimenFiscal)
    return FiscalCompra(
        compraId = compraId ?: 0,
        numeroInterno = numeroInterno,
        proveedorId = proveedorId,
        proveedorNombre = proveedorNombre?.takeIf { it.isNotBlank() } ?: "Proveedor",
        proveedorNit = proveedorNit?.takeIf { it.isNotBlank() },
        regimen = regimen,
        serie = serieDocumento?.takeIf { it.isNotBlank() },
        numero = numeroDocumento?.takeIf { it.isNotBlank() },
        fechaDocumento = fechaDocumento,
        total = (monto ?: total).orZero(),
        ivaCredito = ivaCredito.orZero(),
        // Si el backend no informa la elegibilidad, se deriva del régimen:
        // solo GENERAL genera crédito fiscal del IVA.
        generaCredito = generaCredito ?: (regimen == RegimenFiscalProveedor.GENERAL)
    )
}

/**
 * The document page comes from the nested pagina object. When pagina is null, the list is empty
 * and both page values are 0.
 */
fun FiscalDocumentosResponse.toDomain() = FiscalDocumentosPagina(
    totales = FiscalDocumentosTotales(
        cantidad = totales?.cantidad ?: 0,
        montoTotal = totales?.montoTotal.orZero(),
        montoImpuesto = totales?.montoImpuesto.orZero()
    ),
    totalesPorDia = totalesPorDia.orEmpty().mapNotNull { d ->
        val fecha = parsearDia(d.fecha) ?: return@mapNotNull null
        // As with purchases, rows with the same parsed date collapse into one entry, and the last
        // row wins.
        fecha to FiscalDocumentosTotales(
            cantidad = d.cantidad ?: 0,
            montoTotal = d.montoTotal.orZero(),
            montoImpuesto = d.montoImpuesto.orZero()
        )
    }.toMap(),
    documentos = pagina?.content.orEmpty().map { it.toDomain() },
    pagina = pagina?.number ?: 0,
    totalPaginas = pagina?.totalPages ?: 0
)

/**
 * anulado is true only when estado equals "ANULADO" in any letter case. A null estado gives false.
 * A null or blank tipoDte is shown as "DTE".
 */
fun FiscalDocumentoItemResponse.toDomain() = FiscalDocumento(
    documentoId = documentoId ?: 0,
    ventaId = ventaId,
    numeroVenta = numeroVenta,
    tipoDte = tipoDte?.takeIf { it.isNotBlank() } ?: "DTE",
    anulado = estado.equals("ANULADO", ignoreCase = true),
    facturaParcial = facturaParcial ?: false,
    serie = serie?.takeIf { it.isNotBlank() },
    numero = numero?.takeIf { it.isNotBlank() },
    uuidAutorizacion = uuidAutorizacion?.takeIf { it.isNotBlank() },
    receptorTipo = receptorTipo?.takeIf { it.isNotBlank() },
    receptorId = receptorId?.takeIf { it.isNotBlank() },
    receptorNombre = receptorNombre?.takeIf { it.isNotBlank() },
    montoTotal = montoTotal.orZero(),
    montoImpuesto = montoImpuesto.orZero(),
    fechaEmision = fechaEmision,
    fechaCertificacion = fechaCertificacion,
    fechaAnulacion = fechaAnulacion,
    motivoAnulacion = motivoAnulacion?.takeIf { it.isNotBlank() },
    anuladoPorNombre = anuladoPorNombre?.takeIf { it.isNotBlank() }
)

/**
 * ahora is supplied by the caller and is used only when fechaVenta is missing or unparseable, so
 * this mapper never reads the clock itself.
 */
fun CandidatoConsolidacionResponse.toDomain(ahora: LocalDateTime): CandidatoConsolidacion {
    // Matching is exact and case-sensitive. For example, "candidata" or null falls to
    // INDIVIDUAL_PENDIENTE, and the consolidable fallback then yields false.
    val estado = when (estadoCertificacion) {
        "ANULADA" -> EstadoCertificacionCf.ANULADA
        "CANDIDATA" -> EstadoCertificacionCf.CANDIDATA
        "CERTIFICADA" -> EstadoCertificacionCf.CERTIFICADA
        "CONSOLIDADA" -> EstadoCertificacionCf.CONSOLIDADA
        "EN_PROCESO" -> EstadoCertificacionCf.EN_PROCESO
        else -> EstadoCertificacionCf.INDIVIDUAL_PENDIENTE
    }
    // Unknown or null motivo codes map to null rather than to any MotivoNoConsolidable value.
    return CandidatoConsolidacion(
        ventaId = ventaId ?: 0,
        numeroInterno = numeroInterno ?: 0,
        numeroDia = numeroDia ?: 0,
        fechaVenta = parsearFechaVenta(fechaVenta) ?: ahora,
        total = total.orZero(),
        numeroTurno = numeroTurno,
        cajeroNombre = cajeroNombre,
        receptorNombre = receptorNombre,
        receptorNit = receptorNit,
        estadoCertificacion = estado,
        // Si el backend no informa la elegibilidad, se deriva de estadoCertificacion.
        consolidable = consolidable ?: (estado == EstadoCertificacionCf.CANDIDATA),
        motivo = when (motivo) {
            "NO_CONTADO" -> MotivoNoConsolidable.NO_CONTADO
            "IDENTIFICADA" -> MotivoNoConsolidable.IDENTIFICADA
            "MONTO_ALTO" -> MotivoNoConsolidable.MONTO_ALTO
            else -> null
        },
        aperturaCajaId = aperturaCajaId,
        documentoFelId = documentoFelId,
        serie = serie,
        numero = numero
    )
}

/**
 * When documento is null, the id, serie and numero are null, the amount is zero and only ventaIds
 * is carried over.
 */
fun LoteCertificadoResponse.toDomain() = LoteCertificado(
    documentoFelId = documento?.id,
    serie = documento?.serie,
    numero = documento?.numero,
    montoTotal = documento?.montoTotal.orZero(),
    ventaIds = ventaIds.orEmpty()
)

/** "2026-07-15T18:42:10.055" / "…Z" → fecha local; null si no parsea. */
private fun parsearFechaVenta(iso: String?): LocalDateTime? {
    // Null or blank input returns early, so the caller's ahora fallback applies without an
    // exception being thrown.
    if (iso.isNullOrBlank()) return null
    return try {
        // A trailing "Z" marks a UTC time, which is converted to the device's local time zone.
        // Otherwise everything from the first dot on is dropped, fractional seconds and any
        // offset after them. For example, "T18:42:10.055" becomes "T18:42:10".
        if (iso.endsWith("Z", ignoreCase = true)) {
            return Instant.parse(iso).toLocalDateTime(TimeZone.currentSystemDefault())
        }
        val sinMs = iso.substringBefore(".").replace("Z", "")
        // An offset with no fractional part, such as "T18:42:10+02:00", reaches this parse
        // unchanged and fails, so the function returns null.
        LocalDateTime.parse(sinMs)
    } catch (_: IllegalArgumentException) {
        // Parse failures in both branches end up here, and the caller substitutes its own
        // timestamp.
        null
    }
}

/** "2026-07-15" → LocalDate; null si no parsea. */
private fun parsearDia(iso: String?): LocalDate? {
    if (iso.isNullOrBlank()) return null
    return try {
        // take(10) keeps only the "yyyy-MM-dd" prefix, so a full date-time string still parses to
        // its date. A shorter string is passed whole and usually fails.
        LocalDate.parse(iso.take(10))
    } catch (_: IllegalArgumentException) {
        null
    }
}
