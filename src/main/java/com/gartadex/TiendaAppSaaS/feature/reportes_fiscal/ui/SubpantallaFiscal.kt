/*
 * Defines a closed set of four values for choosing a fiscal subscreen.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

/**
 * Declaration order sets each constant's ordinal and comparison order.
 */
enum class SubpantallaFiscal { TABLERO, DOCUMENTOS, COMPRAS, LOTE }
