/*
 * Room entity for one local catalogue product, holding stock figures, image URLs, unit and
 * category names and sale-block flags as flat columns. Both composite indexes start with estado,
 * so SQLite can use them for lookups that fix estado and then match or sort by nombre, or by
 * categoriaNombre and then nombre.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Producto del catálogo local (tabla `productos_sync`). Las columnas *Norm guardan el texto
 * pre-normalizado para las búsquedas LIKE.
 */
@Entity(
    tableName = "productos_sync",
    indices = [Index(value = ["estado", "nombre"]), Index(value = ["estado", "categoriaNombre", "nombre"])]
)
/**
 * Room stores the Boolean fields as 0/1 integers; dates such as fechaRegistro are kept as text.
 */
data class ProductoSyncEntity(
    @PrimaryKey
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
    val ventaBloqueadaMotivo: String?,
    val nombreNorm: String?,
    val nombreFacturacionNorm: String?,
    val etiquetasNorm: String?
)
