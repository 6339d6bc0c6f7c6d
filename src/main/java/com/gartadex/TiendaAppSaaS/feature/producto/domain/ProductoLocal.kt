/*
 * Holds one product as an immutable record: codes and names, stock and cost figures, image
 * references, status, dates kept as strings, the names of its category, department, unit, brand
 * and type, and sale-blocking flags.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

/**
 * Equality and hashCode compare every property, not only id, so two copies differing just in
 * stockActual are unequal; since all properties are val, changes go through copy.
 */
data class ProductoLocal(
    val id: Long,
    val codigoInterno: String,
    val nombre: String,
    val nombreFacturacion: String,
    val descripcion: String?,
    val etiquetas: String?,
    val controlaStock: Boolean,
    val requiereVencimiento: Boolean,
    val stockActual: Double,
    val stockMinimo: Double,
    val nivelReposicion: Double,
    val precioCostoReferencia: Double,
    val nombreImagen: String?,
    val urlImagenFull: String?,
    val urlImagenThumb: String?,
    val estado: Boolean,
    val fechaRegistro: String,
    val diasNuevo: Int,
    val fechaUltimaModificacion: String?,
    val categoriaNombre: String,
    val departamentoNombre: String,
    val unidadMedidaNombre: String,
    val unidadMedidaAbreviatura: String,
    val marcaNombre: String?,
    val notaInterna: String?,
    val tipoProducto: String,
    val precioAbierto: Boolean,
    val ventaBloqueada: Boolean,
    val ventaBloqueadaMotivo: String?
)
