package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

/** Orden de los documentos fiscales: por fecha o por monto. */
enum class OrdenDocumentoFiscal(val etiqueta: String) { FECHA("Fecha"), MONTO("Monto") }
