package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain

/** A dónde va la impresión: hoja (PDF/impresora) o etiquetadora térmica. */
enum class DestinoImpresion { HOJA, TERMICA }
