package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

import com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote.MiActivacionFelResponse

/**
 * consumo is null unless the response has facturacionPorConsumo set, so callers must handle its
 * absence.
 */
data class MiActivacionFel(
    val activo: Boolean,
    val estado: EstadoFel,
    val ambiente: AmbienteFel,
    val fechaUltimaPrueba: String?,
    val fiscal: FiscalEmisor,
    val integracion: IntegracionFel,
    val consumo: ConsumoFel?,
) {
}

/**
 * Valor de un enum de backend, con [defecto] ante valores ausentes o que no
 * coinciden con ninguna constante. Best-effort: no propaga error.
 */
private inline fun <reified E : Enum<E>> desde(raw: String?, defecto: E): E =
    enumValues<E>().firstOrNull { it.name == raw?.uppercase() } ?: defecto

/**
 * desde uppercases the raw text and compares it with constant names, so a lowercase value still
 * matches. Null or unmatched text gives the DESCONOCIDO fallback instead of an error.
 */
fun MiActivacionFelResponse.toDomain(): MiActivacionFel = MiActivacionFel(
    activo = activo,
    estado = desde(estado, EstadoFel.DESCONOCIDO),
    ambiente = desde(ambiente, AmbienteFel.DESCONOCIDO),
    fechaUltimaPrueba = fechaUltimaPrueba,
    fiscal = FiscalEmisor(
        nit = nitEmisor ?: "—",
        nombre = nombreEmisor ?: "—",
        nombreComercial = nombreComercial ?: "—",
        afiliacionIva = afiliacionIva ?: "—",
        regimenFiscal = regimenFiscal,
        direccion = direccionEmisor ?: "—",
        codigoPostal = codigoPostal ?: "—",
        municipio = municipio ?: "—",
        departamento = departamento ?: "—",
        pais = pais ?: "—",
        frases = frases.orEmpty().mapNotNull { f ->
            FraseFel(
                tipoFrase = f.tipoFrase ?: return@mapNotNull null,
                codigoEscenario = f.codigoEscenario ?: return@mapNotNull null,
            )
        },
    ),
    integracion = IntegracionFel(
        certificador = certificador ?: "—",
        certificadorNombre = certificadorNombre ?: "—",
        certificadorNit = certificadorNit ?: "—",
        modalidad = desde(modalidad, ModalidadFel.DESCONOCIDO),
        descripcion = integracionDescripcion.orEmpty(),
    ),
    consumo = if (facturacionPorConsumo) {
        // modalidadCobro stays null when absent, and only a non-null value that matches no
        // constant becomes DESCONOCIDO. The other consumption fields pass through unchanged.
        ConsumoFel(
            periodo = periodoConsumo,
            consumoMesActual = consumoMesActual,
            precioPorDte = precioPorDte,
            modalidadCobro = modalidadCobro?.let { desde(it, ModalidadCobroFel.DESCONOCIDO) },
            tarifaNombre = tarifaNombre,
        )
    } else null,
)
