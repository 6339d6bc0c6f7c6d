package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

/**
 * Granularidad de agrupación del eje temporal de una serie.
 *
 * - [HORA]: buckets por hora.
 * - [DIA]:  buckets por día calendario.
 * - [MES]:  buckets por mes calendario.
 */
enum class GranularidadSerie { HORA, DIA, MES }
