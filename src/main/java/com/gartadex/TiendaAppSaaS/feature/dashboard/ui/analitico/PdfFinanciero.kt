/*
 * Pairs raw PDF bytes with a name as one value.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

/**
 * Because contenido is an array, the generated equals and hashCode compare it by reference rather
 * than by content.
 */
data class PdfFinanciero(val contenido: ByteArray, val nombre: String)
