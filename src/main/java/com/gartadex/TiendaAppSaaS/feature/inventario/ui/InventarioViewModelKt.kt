package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/**
 * Page size for lote requests, the same value as TAMANO_KARDEX.
 */
private const val TAMANO_LOTES = 20

/** Tamaño de página de movimientos para Kardex. */
private const val TAMANO_KARDEX = 20

/** Tamaño de página de filas de stock por producto. */
private const val TAMANO_STOCK_PRODUCTO = 50

/** Tamaño de página de alertas de vencimiento. */
private const val TAMANO_VENCIMIENTOS = 50
