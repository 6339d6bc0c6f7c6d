package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import com.gartadex.TiendaAppSaaS.feature.inicio.domain.AlertasResumen

/**
 * Resumen de alertas del periodo [desde]..[hasta].
 */
private suspend fun InicioAlertasViewModel.resumenPeriodo(desde: String, hasta: String): AlertasResumen =
    repository.resumen(desde, hasta)
