/*
 * Holds an activation status and its issuer, integration and billing details as one value decoded
 * by kotlinx.serialization. It has no logic of its own, so callers read its properties directly.
 */
package com.gartadex.TiendaAppSaaS.feature.fel_activacion.data.remote

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when the payload leaves a key out.
 * activo and facturacionPorConsumo then fall back to false, and every other property falls back to
 * null. precioPorDte is read and written through DecimalSerializer, so that class decides its wire
 * format.
 */
@Serializable
data class MiActivacionFelResponse(
    val activo: Boolean = false,

    // ── Resumen ─────────────────────────────────────────────────────────
    val estado: String? = null,
    val ambiente: String? = null,
    val fechaUltimaPrueba: String? = null,

    // ── Datos del emisor ────────────────────────────────────────────────
    val nitEmisor: String? = null,
    val nombreEmisor: String? = null,
    val nombreComercial: String? = null,
    val afiliacionIva: String? = null,
    val regimenFiscal: String? = null,
    val direccionEmisor: String? = null,
    val codigoPostal: String? = null,
    val municipio: String? = null,
    val departamento: String? = null,
    val pais: String? = null,
    val frases: List<FraseFelResponse>? = null,

    // ── Integración ─────────────────────────────────────────────────────
    val certificador: String? = null,
    val certificadorNombre: String? = null,
    val certificadorNit: String? = null,
    val modalidad: String? = null,
    val integracionDescripcion: String? = null,

    // ── Facturación (billing) ───────────────────────────────────────────
    val facturacionPorConsumo: Boolean = false,
    val periodoConsumo: String? = null,
    val consumoMesActual: Long? = null,
    @Serializable(with = DecimalSerializer::class)
    val precioPorDte: Decimal? = null,
    val modalidadCobro: String? = null,
    val tarifaNombre: String? = null
)
