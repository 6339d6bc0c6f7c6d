package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The named index on cotizacion_en_curso_id speeds up fetching all rows of one parent. No foreign
 * key is declared here, so Room does not enforce a link to a parent row.
 */
@Entity(
    tableName = "cotizacion_en_curso_detalle",
    indices = [
        Index(value = ["cotizacion_en_curso_id"], name = "idx_cotizacion_en_curso_detalle_cotizacion")
    ]
)
/**
 * Leaving idLocal at 0 lets Room assign the key on insert. The defaultValue entries are SQL schema
 * defaults, separate from the Kotlin defaults, and apply to inserts or migrations that omit those
 * columns.
 */
data class CotizacionEnCursoDetalleEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id_local") val idLocal: Long = 0L,
    @ColumnInfo(name = "cotizacion_en_curso_id") val cotizacionEnCursoId: Long,
    @ColumnInfo(name = "producto_id") val productoId: Long,
    @ColumnInfo(name = "producto_nombre_snapshot") val productoNombreSnapshot: String,
    @ColumnInfo(name = "producto_nombre_ticket_snapshot") val productoNombreTicketSnapshot: String? = null,
    @ColumnInfo(name = "producto_codigo_snapshot") val productoCodigoSnapshot: String? = null,
    @ColumnInfo(name = "presentacion_id") val presentacionId: Long? = null,
    @ColumnInfo(name = "presentacion_nombre_snapshot") val presentacionNombreSnapshot: String? = null,
    @ColumnInfo(name = "factor_conversion_snapshot") val factorConversionSnapshot: Long? = null,
    @ColumnInfo(name = "cantidad_presentacion") val cantidadPresentacion: Long? = null,
    @ColumnInfo(name = "precio_lista_snapshot") val precioListaSnapshot: Long? = null,
    @ColumnInfo(name = "tipo_precio") val tipoPrecio: String? = null,
    @ColumnInfo(name = "precio_base_snapshot") val precioBaseSnapshot: Long? = null,
    @ColumnInfo(name = "precio_descuento_snapshot") val precioDescuentoSnapshot: Long? = null,
    @ColumnInfo(name = "activar_descuento_automatico", defaultValue = "0") val activarDescuentoAutomatico: Boolean = false,
    @ColumnInfo(name = "cantidad_min_descuento_aut") val cantidadMinDescuentoAut: Double? = null,
    @ColumnInfo(name = "unidad_medida_abreviatura") val unidadMedidaAbreviatura: String? = null,
    @ColumnInfo(name = "cantidad") val cantidad: Long,
    @ColumnInfo(name = "precio_unitario") val precioUnitario: Long,
    @ColumnInfo(name = "descuento", defaultValue = "0") val descuento: Long = 0L,
    @ColumnInfo(name = "subtotal") val subtotal: Long,
    @ColumnInfo(name = "comentario") val comentario: String? = null,
    @ColumnInfo(name = "orden", defaultValue = "1") val orden: Int = 1
)
