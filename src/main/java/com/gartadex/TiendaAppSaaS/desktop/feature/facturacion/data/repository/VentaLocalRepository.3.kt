package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.TipoPedido
import java.util.UUID

class VentaLocalRepository {

    /**
     * Crea un pedido vacío (store-and-forward). No llama al servidor.
     * Retorna el UUID sync del nuevo registro local.
     *
     * Cada tipo usa su propio DAO y su propia entidad.
     */
    suspend fun crearPedido(
        tipo: TipoPedido,
        usuarioEmpresaId: Long,
        tipoVenta: String = "DIRECTA"
    ): String {
        val db       = db()
        // The same UUID is stored as uuidSync and returned, so the caller can address the record
        // before any server sync.
        val uuid     = UUID.randomUUID().toString()
        val ahora    = System.currentTimeMillis()

        // tipoVenta is stored only for PEDIDO; a COTIZACION ignores it.
        return when (tipo) {
            TipoPedido.PEDIDO -> {
                val dao = db.ventaEnCursoDao()
                dao.insertar(
                    VentaEnCursoEntity(
                        uuidSync         = uuid,
                        usuarioEmpresaId = usuarioEmpresaId,
                        tipoVenta        = tipoVenta,
                        createdAt        = ahora,
                        updatedAt        = ahora
                    )
                )
                uuid
            }

            TipoPedido.COTIZACION -> {
                val dao = db.cotizacionEnCursoDao()
                dao.insertar(
                    CotizacionEnCursoEntity(
                        uuidSync         = uuid,
                        usuarioEmpresaId = usuarioEmpresaId,
                        createdAt        = ahora,
                        updatedAt        = ahora
                    )
                )
                uuid
            }
        }
    }

    /**
     * Elimina un pedido/cotización EN_CURSO junto con todos sus detalles y abonos.
     */
    suspend fun eliminarPedido(uuidSync: String) {
        val db = db()
        // Intentar primero como pedido
        val venta = db.ventaEnCursoDao().getByUuidSync(uuidSync)
        // Pedidos are checked first, so a UUID found there never touches the cotización tables.
        if (venta != null) {
            eliminarVentaCompleta(venta.idLocal)
            return
        }
        // Intentar como cotización — si no existe tampoco, simplemente ignorar
        val cot = db.cotizacionEnCursoDao().getByUuidSync(uuidSync) ?: return
        // Details and header are deleted in one transaction, so a failure keeps both.
        db.useWriterConnection { tx ->
            tx.immediateTransaction {
                db.cotizacionDetalleEnCursoDao().eliminarPorCotizacion(cot.idLocal)
                db.cotizacionEnCursoDao().eliminar(cot.idLocal)
            }
        }
    }

    /**
     * Elimina un pedido EN_CURSO junto con todos sus detalles, abonos y
     * devuelve los insumos reservados al stock local.
     *
     * 1. Recorre las líneas y suma [cantidad + cantidadGratis + cantidadAbono]
     *    a [productoEmpresa.existencias].
     * 2. Borra los abonos y los detalles.
     * 3. Borra la cabecera [venta_en_curso].
     */
    suspend fun eliminarVentaCompleta(idLocal: Long) {
        val db = db()
        // Stock return and all deletions commit or roll back together.
        db.useWriterConnection { tx ->
            tx.immediateTransaction {
                // 1. Devolver insumos al stock local
                val detalles = db.ventaDetalleEnCursoDao().obtenerPorVenta(idLocal)
                for (d in detalles) {
                    // For example, 3 sold + 1 free + 2 abono gives 6 units back.
                    val totalADevolver = d.cantidad + d.cantidadGratis + d.cantidadAbono
                    // Lines with a zero or negative total cause no stock update.
                    if (totalADevolver > 0) {
                        db.productoEmpresaDao().actualizarExistencias(
                            d.productoEmpresaId, totalADevolver
                        )
                    }
                }

                // 2. Borrar abonos y detalles
                db.ventaAbonoEnCursoDao().eliminarPorVenta(idLocal)
                db.ventaDetalleEnCursoDao().eliminarPorVenta(idLocal)

                // 3. Borrar cabecera
                db.ventaEnCursoDao().eliminar(idLocal)
            }
        }
    }
}
