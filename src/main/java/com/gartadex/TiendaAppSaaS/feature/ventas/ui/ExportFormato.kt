/*
 * Enumerates the two export formats, PDF and EXCEL, as constants.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

enum class ExportFormato { PDF, EXCEL }
