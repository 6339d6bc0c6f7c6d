package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Marca desde cuál control se abre el selector de fuente: el del desembolso
 * o el del abono.
 */
enum class SelectorFuenteTarget { DESEMBOLSO, ABONO }
