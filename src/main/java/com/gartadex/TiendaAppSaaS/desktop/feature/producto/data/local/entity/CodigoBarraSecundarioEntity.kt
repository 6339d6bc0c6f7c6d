/*
 * Room table row storing an extra barcode for one presentation, identified by presentacionId, with
 * optional description.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is caller-assigned, because the primary key doesn't set autoGenerate.
 */
@Entity(tableName = "codigos_barra_secundarios")
data class CodigoBarraSecundarioEntity(
    @PrimaryKey val id: Long,
    val presentacionId: Long,
    val codigoBarras: String,
    val descripcion: String?
)
