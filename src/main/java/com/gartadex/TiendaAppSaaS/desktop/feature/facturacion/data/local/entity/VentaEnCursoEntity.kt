/*
 * Room maps each row of the venta_en_curso table to one VentaEnCursoEntity, holding a locally
 * stored sale in progress. The row carries its customer and receiver details, amounts, the last
 * error and attempt time, remote identifiers and local state strings. Kotlin defaults apply when
 * an instance is built in code, while each ColumnInfo defaultValue applies at the SQL level, so
 * the two should be changed together.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The two named indexes speed up lookups filtered by usuario_empresa_id or by ultimo_error_codigo.
 * Renaming them, or adding or removing an index or column, changes the schema Room checks, which
 * then needs a migration.
 */
@Entity(
    tableName = "venta_en_curso",
    indices = [
        Index(value = ["usuario_empresa_id"],name = "idx_venta_en_curso_usuario"),
        Index(value = ["ultimo_error_codigo"],name = "idx_venta_en_curso_error")
    ]
)
/**
 * With autoGenerate, leaving idLocal at 0 lets SQLite assign the key on insert. uuidSync,
 * usuarioEmpresaId, tipoVenta, fechaCreacion and fechaActualizacion have no defaults, so every
 * construction must supply them. Room stores retenidaLocal as INTEGER 0 or 1, so its default "0"
 * matches false, while requiereEntrega is a plain Int. Nullable fields such as ultimoErrorCodigo
 * and ventaRemoteId stay NULL until set; for example, a null error code means no error has been
 * recorded.
 */
data class VentaEnCursoEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_local")
    val idLocal: Long = 0L,

    @ColumnInfo(name = "uuid_sync")
    val uuidSync: String,

    @ColumnInfo(name = "usuario_empresa_id")
    val usuarioEmpresaId: Long,

    @ColumnInfo(name = "cliente_id")
    val clienteId: Long? = null,

    @ColumnInfo(name = "cliente_nombre_snapshot")
    val clienteNombreSnapshot: String? = null,

    @ColumnInfo(name = "nombre_referencia")
    val nombreReferencia: String? = null,

    @ColumnInfo(name = "bodega_id")
    val bodegaId: Long = 0L,

    @ColumnInfo(name = "caja_id")
    val cajaId: Long? = null,

    @ColumnInfo(name = "apertura_caja_id")
    val aperturaCajaId: Long? = null,

    @ColumnInfo(name = "tipo_venta")
    val tipoVenta: String,

    @ColumnInfo(name = "requiere_entrega", defaultValue = "0")
    val requiereEntrega: Int = 0,

    @ColumnInfo(name = "direccion_entrega")
    val direccionEntrega: String? = null,

    @ColumnInfo(name = "receptor_nit")
    val receptorNit: String? = null,

    @ColumnInfo(name = "receptor_nombre")
    val receptorNombre: String? = null,

    @ColumnInfo(name = "receptor_direccion")
    val receptorDireccion: String? = null,

    @ColumnInfo(name = "cotizacion_id")
    val cotizacionId: Long? = null,

    @ColumnInfo(name = "forma_pago_sugerida")
    val formaPagoSugerida: String? = null,

    @ColumnInfo(name = "observacion")
    val observacion: String? = null,

    @ColumnInfo(name = "comentario")
    val comentario: String? = null,

    @ColumnInfo(name = "subtotal", defaultValue = "0")
    val subtotal: Long = 0L,

    @ColumnInfo(name = "total_impuesto", defaultValue = "0")
    val totalImpuesto: Long = 0L,

    @ColumnInfo(name = "total_descuento", defaultValue = "0")
    val totalDescuento: Long = 0L,

    @ColumnInfo(name = "total", defaultValue = "0")
    val total: Long = 0L,

    @ColumnInfo(name = "total_pagado_local", defaultValue = "0")
    val totalPagadoLocal: Long = 0L,

    @ColumnInfo(name = "saldo_pendiente_local", defaultValue = "0")
    val saldoPendienteLocal: Long = 0L,

    /**
     * Último error conocido del flujo.
     */
    @ColumnInfo(name = "ultimo_error_codigo")
    val ultimoErrorCodigo: Int? = null,

    @ColumnInfo(name = "ultimo_error_mensaje")
    val ultimoErrorMensaje: String? = null,

    @ColumnInfo(name = "fecha_ultimo_intento")
    val fechaUltimoIntento: Long? = null,

    /**
     * Referencias remotas conocidas después de un intento de negocio.
     */
    @ColumnInfo(name = "venta_remote_id")
    val ventaRemoteId: Long? = null,

    @ColumnInfo(name = "numero_documento")
    val numeroDocumento: String? = null,

    @ColumnInfo(name = "numero_interno")
    val numeroInterno: Long? = null,

    @ColumnInfo(name = "estado_negocio")
    val estadoNegocio: String? = null,

    @ColumnInfo(name = "estado", defaultValue = "BORRADOR")
    val estado: String = "BORRADOR",

    @ColumnInfo(name = "retenida_local", defaultValue = "0")
    val retenidaLocal: Boolean = false,

    @ColumnInfo(name = "motivo_local", defaultValue = "RESPALDO_RED")
    val motivoLocal: String = "RESPALDO_RED",

    @ColumnInfo(name = "fecha_creacion")
    val fechaCreacion: Long,

    @ColumnInfo(name = "fecha_actualizacion")
    val fechaActualizacion: Long
)
