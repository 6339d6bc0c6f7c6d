package com.gartadex.TiendaAppSaaS.feature.combo.ui

/** Modelo para una fila de la lista de componentes del form. */
data class ComboComponenteForm(
    val productoId: Long,
    val presentacionId: Long?,
    val nombre: String,
    val nombrePresentacion: String?,
    val unidadAbreviatura: String?,
    val factorConversion: Double = 1.0,
    val urlThumbnail: String? = null,
    val costo: Double,
    val precioUnitario: Double = 0.0,
    val stock: Double,
    val cantidad: Double = 1.0
)
