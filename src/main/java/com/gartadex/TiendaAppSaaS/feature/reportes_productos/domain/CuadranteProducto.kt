package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

/** Cuadrante de un producto según su margen y su volumen. */
enum class CuadranteProducto { ESTRELLA, VOLUMEN_BAJO_MARGEN, MARGEN_BAJO_VOLUMEN, MARGINAL }
