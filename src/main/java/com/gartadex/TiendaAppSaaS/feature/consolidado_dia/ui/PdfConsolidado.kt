package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

/** PDF generado del consolidado: contenido y nombre del archivo. */
class PdfConsolidado(val contenido: ByteArray, val nombre: String)
