/*
 * Defines the Room table row for one payment of an in-progress sale, linked to its sale through an
 * indexed id column so that sale's payments can be queried together.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Row de `venta_en_curso_pago`, indexada por `venta_en_curso_id`.
 *
 * `fuenteDineroId`, `montoRecibido` y `referencia` son opcionales.
 */
@Entity(
    tableName = "venta_en_curso_pago",
    indices = [
        Index(
            value = ["venta_en_curso_id"],
            name = "idx_venta_en_curso_pago_venta",
        ),
    ],
)
/**
 * The key defaults to 0 so Room assigns it on insert. The order defaults to 1 both in Kotlin and
 * in the column definition, so rows inserted without it through the entity or plain SQL get the
 * same value.
 */
data class VentaEnCursoPagoEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_local")
    val idLocal: Long = 0L,

    @ColumnInfo(name = "venta_en_curso_id")
    val ventaEnCursoId: Long,

    @ColumnInfo(name = "tipo_pago")
    val tipoPago: String,

    @ColumnInfo(name = "fuente_dinero_id")
    val fuenteDineroId: Long? = null,

    @ColumnInfo(name = "monto")
    val monto: Long,

    @ColumnInfo(name = "monto_recibido")
    val montoRecibido: Long? = null,

    @ColumnInfo(name = "referencia")
    val referencia: String? = null,

    @ColumnInfo(name = "orden", defaultValue = "1")
    val orden: Int = 1,
)
