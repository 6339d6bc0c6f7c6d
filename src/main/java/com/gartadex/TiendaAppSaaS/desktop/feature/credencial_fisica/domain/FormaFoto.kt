package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

/** Cómo se recorta/enmarca la foto en la credencial. */
enum class FormaFoto { CIRCULO, RECTANGULO }
