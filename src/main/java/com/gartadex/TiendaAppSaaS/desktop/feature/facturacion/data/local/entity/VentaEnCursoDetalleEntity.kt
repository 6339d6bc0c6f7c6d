/*
 * Defines the Room table venta_en_curso_detalle, where each row is one line item tied to a parent
 * record by venta_en_curso_id. The row holds its own copies of product, presentation and price
 * values in the snapshot columns, plus quantity, unit price, discount and subtotal, so a row can
 * be read without joining other tables. Combo data is also kept inline, with the combo lines and
 * reparto held as JSON text in nullable columns.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The named index on venta_en_curso_id keeps lookups of all lines for one parent from scanning the
 * table. No foreignKeys are declared, so Room neither checks that the parent exists nor deletes
 * lines with it.
 */
@Entity(
    tableName = "venta_en_curso_detalle",
    indices = [Index(value = ["venta_en_curso_id"], name = "idx_venta_en_curso_detalle_venta")],
)
/**
 * With autoGenerate, an idLocal of 0 makes Room assign a new key on insert. Non-null Kotlin
 * properties become NOT NULL columns. The defaultValue settings only set SQL column defaults,
 * while the Kotlin defaults apply when building an object. Subtotal is stored as given and is not
 * computed here from cantidad, precioUnitario and descuento.
 */
data class VentaEnCursoDetalleEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_local")
    val idLocal: Long = 0,

    @ColumnInfo(name = "venta_en_curso_id")
    val ventaEnCursoId: Long,

    @ColumnInfo(name = "producto_id")
    val productoId: Long,

    @ColumnInfo(name = "producto_nombre_snapshot")
    val productoNombreSnapshot: String,

    @ColumnInfo(name = "producto_nombre_ticket_snapshot")
    val productoNombreTicketSnapshot: String? = null,

    @ColumnInfo(name = "producto_codigo_snapshot")
    val productoCodigoSnapshot: String? = null,

    @ColumnInfo(name = "presentacion_id")
    val presentacionId: Long? = null,

    @ColumnInfo(name = "presentacion_nombre_snapshot")
    val presentacionNombreSnapshot: String? = null,

    @ColumnInfo(name = "factor_conversion_snapshot")
    val factorConversionSnapshot: Long? = null,

    @ColumnInfo(name = "cantidad_presentacion")
    val cantidadPresentacion: Long? = null,

    @ColumnInfo(name = "precio_lista_snapshot")
    val precioListaSnapshot: Long? = null,

    @ColumnInfo(name = "tipo_precio")
    val tipoPrecio: String? = null,

    @ColumnInfo(name = "precio_base_snapshot")
    val precioBaseSnapshot: Long? = null,

    @ColumnInfo(name = "precio_descuento_snapshot")
    val precioDescuentoSnapshot: Long? = null,

    @ColumnInfo(name = "activar_descuento_automatico", defaultValue = "0")
    val activarDescuentoAutomatico: Boolean = false,

    @ColumnInfo(name = "cantidad_min_descuento_aut")
    val cantidadMinDescuentoAut: Double? = null,

    @ColumnInfo(name = "unidad_medida_abreviatura")
    val unidadMedidaAbreviatura: String? = null,

    @ColumnInfo(name = "cantidad")
    val cantidad: Long,

    @ColumnInfo(name = "precio_unitario")
    val precioUnitario: Long,

    @ColumnInfo(name = "descuento", defaultValue = "0")
    val descuento: Long = 0,

    @ColumnInfo(name = "subtotal")
    val subtotal: Long,

    @ColumnInfo(name = "comentario")
    val comentario: String? = null,

    @ColumnInfo(name = "orden", defaultValue = "1")
    val orden: Int = 1,

    @ColumnInfo(name = "combo_id")
    val comboId: Long? = null,

    @ColumnInfo(name = "combo_uid")
    val comboUid: String? = null,

    @ColumnInfo(name = "combo_nombre")
    val comboNombre: String? = null,

    @ColumnInfo(name = "combo_cantidad")
    val comboCantidad: Double? = null,

    @ColumnInfo(name = "combo_lineas_json")
    val comboLineasJson: String? = null,

    @ColumnInfo(name = "combo_nivel_id")
    val comboNivelId: Long? = null,

    @ColumnInfo(name = "combo_reparto_json")
    val comboRepartoJson: String? = null,
)
