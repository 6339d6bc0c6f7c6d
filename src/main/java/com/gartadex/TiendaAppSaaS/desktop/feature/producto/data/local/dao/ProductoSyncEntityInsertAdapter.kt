package com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.gartadex.TiendaAppSaaS.desktop.feature.producto.data.local.entity.ProductoSyncEntity

import javax.annotation.processing.Generated

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProductoSyncEntityInsertAdapter : EntityInsertAdapter<ProductoSyncEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `productos_sync` (`id`,`codigoInterno`,`nombre`,`nombreFacturacion`,`descripcion`,`etiquetas`,`controlaStock`,`requiereVencimiento`,`stockActual`,`stockMinimo`,`nivelReposicion`,`precioCostoReferencia`,`nombreImagen`,`urlImagenFull`,`urlImagenThumb`,`estado`,`fechaRegistro`,`diasNuevo`,`fechaUltimaModificacion`,`categoriaNombre`,`departamentoNombre`,`unidadMedidaNombre`,`unidadMedidaAbreviatura`,`marcaNombre`,`notaInterna`,`tipoProducto`,`precioAbierto`,`ventaBloqueada`,`ventaBloqueadaMotivo`,`nombreNorm`,`nombreFacturacionNorm`,`etiquetasNorm`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ProductoSyncEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.codigoInterno)
    statement.bindText(3, entity.nombre)
    statement.bindText(4, entity.nombreFacturacion)
    val _tmpDescripcion: String? = entity.descripcion
    if (_tmpDescripcion == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpDescripcion)
    }
    val _tmpEtiquetas: String? = entity.etiquetas
    if (_tmpEtiquetas == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpEtiquetas)
    }
    val _tmp: Int = if (entity.controlaStock) 1 else 0
    statement.bindLong(7, _tmp.toLong())
    val _tmp_1: Int = if (entity.requiereVencimiento) 1 else 0
    statement.bindLong(8, _tmp_1.toLong())
    statement.bindDouble(9, entity.stockActual)
    statement.bindDouble(10, entity.stockMinimo)
    statement.bindDouble(11, entity.nivelReposicion)
    statement.bindDouble(12, entity.precioCostoReferencia)
    val _tmpNombreImagen: String? = entity.nombreImagen
    if (_tmpNombreImagen == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpNombreImagen)
    }
    val _tmpUrlImagenFull: String? = entity.urlImagenFull
    if (_tmpUrlImagenFull == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpUrlImagenFull)
    }
    val _tmpUrlImagenThumb: String? = entity.urlImagenThumb
    if (_tmpUrlImagenThumb == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpUrlImagenThumb)
    }
    val _tmp_2: Int = if (entity.estado) 1 else 0
    statement.bindLong(16, _tmp_2.toLong())
    statement.bindText(17, entity.fechaRegistro)
    statement.bindLong(18, entity.diasNuevo.toLong())
    val _tmpFechaUltimaModificacion: String? = entity.fechaUltimaModificacion
    if (_tmpFechaUltimaModificacion == null) {
      statement.bindNull(19)
    } else {
      statement.bindText(19, _tmpFechaUltimaModificacion)
    }
    statement.bindText(20, entity.categoriaNombre)
    statement.bindText(21, entity.departamentoNombre)
    statement.bindText(22, entity.unidadMedidaNombre)
    statement.bindText(23, entity.unidadMedidaAbreviatura)
    val _tmpMarcaNombre: String? = entity.marcaNombre
    if (_tmpMarcaNombre == null) {
      statement.bindNull(24)
    } else {
      statement.bindText(24, _tmpMarcaNombre)
    }
    val _tmpNotaInterna: String? = entity.notaInterna
    if (_tmpNotaInterna == null) {
      statement.bindNull(25)
    } else {
      statement.bindText(25, _tmpNotaInterna)
    }
    statement.bindText(26, entity.tipoProducto)
    val _tmp_3: Int = if (entity.precioAbierto) 1 else 0
    statement.bindLong(27, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.ventaBloqueada) 1 else 0
    statement.bindLong(28, _tmp_4.toLong())
    val _tmpVentaBloqueadaMotivo: String? = entity.ventaBloqueadaMotivo
    if (_tmpVentaBloqueadaMotivo == null) {
      statement.bindNull(29)
    } else {
      statement.bindText(29, _tmpVentaBloqueadaMotivo)
    }
    val _tmpNombreNorm: String? = entity.nombreNorm
    if (_tmpNombreNorm == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpNombreNorm)
    }
    val _tmpNombreFacturacionNorm: String? = entity.nombreFacturacionNorm
    if (_tmpNombreFacturacionNorm == null) {
      statement.bindNull(31)
    } else {
      statement.bindText(31, _tmpNombreFacturacionNorm)
    }
    val _tmpEtiquetasNorm: String? = entity.etiquetasNorm
    if (_tmpEtiquetasNorm == null) {
      statement.bindNull(32)
    } else {
      statement.bindText(32, _tmpEtiquetasNorm)
    }
  }
}
