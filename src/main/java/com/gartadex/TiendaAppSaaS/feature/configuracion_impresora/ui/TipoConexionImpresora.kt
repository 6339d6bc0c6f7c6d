package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Cómo se conecta la impresora: sistema, red o archivo. */
enum class TipoConexionImpresora { SISTEMA, RED, ARCHIVO }
