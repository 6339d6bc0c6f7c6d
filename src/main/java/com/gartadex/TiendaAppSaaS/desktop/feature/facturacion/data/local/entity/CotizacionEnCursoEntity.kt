package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Borrador de cotización en curso, guardado localmente.
 */
@Entity(
    tableName = "cotizacion_en_curso",
    indices = [
        Index(value = ["usuario_empresa_id"], name = "idx_cotizacion_en_curso_usuario"),
        Index(value = ["ultimo_error_codigo"], name = "idx_cotizacion_en_curso_error")
    ]
)
/**
 * With idLocal left at 0, Room generates the key on insert. The amount columns and estado have SQL
 * defaults ("0" and "BORRADOR") that match the Kotlin defaults, so rows inserted outside this
 * class get the same values. fechaCreacion, fechaActualizacion, uuidSync and usuarioEmpresaId have
 * no default and must always be supplied.
 */
data class CotizacionEnCursoEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_local")
    val idLocal: Long = 0,

    @ColumnInfo(name = "uuid_sync")
    val uuidSync: String,

    @ColumnInfo(name = "remote_id")
    val remoteId: Long? = null,

    @ColumnInfo(name = "numero_interno")
    val numeroInterno: Long? = null,

    @ColumnInfo(name = "usuario_empresa_id")
    val usuarioEmpresaId: Long,

    @ColumnInfo(name = "cliente_id")
    val clienteId: Long? = null,

    @ColumnInfo(name = "cliente_nombre_snapshot")
    val clienteNombreSnapshot: String? = null,

    @ColumnInfo(name = "nombre_referencia")
    val nombreReferencia: String? = null,

    @ColumnInfo(name = "fecha_vencimiento")
    val fechaVencimiento: Long? = null,

    @ColumnInfo(name = "observacion")
    val observacion: String? = null,

    @ColumnInfo(name = "comentario")
    val comentario: String? = null,

    @ColumnInfo(name = "subtotal", defaultValue = "0")
    val subtotal: Long = 0,

    @ColumnInfo(name = "total_impuesto", defaultValue = "0")
    val totalImpuesto: Long = 0,

    @ColumnInfo(name = "total_descuento", defaultValue = "0")
    val totalDescuento: Long = 0,

    @ColumnInfo(name = "total", defaultValue = "0")
    val total: Long = 0,

    @ColumnInfo(name = "estado", defaultValue = "BORRADOR")
    val estado: String = "BORRADOR",

    @ColumnInfo(name = "ultimo_error_codigo")
    val ultimoErrorCodigo: Int? = null,

    @ColumnInfo(name = "ultimo_error_mensaje")
    val ultimoErrorMensaje: String? = null,

    @ColumnInfo(name = "fecha_ultimo_intento")
    val fechaUltimoIntento: Long? = null,

    @ColumnInfo(name = "fecha_creacion")
    val fechaCreacion: Long,

    @ColumnInfo(name = "fecha_actualizacion")
    val fechaActualizacion: Long
)
