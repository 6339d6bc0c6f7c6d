// Stand-in for the program's backend (the MiTienda API), which can't be had: the list of its parts.
package com.gartadex.TiendaAppSaaS.stubs.backend

import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.rutasPermisosNotificacion
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.rutasAdministracion
import com.gartadex.TiendaAppSaaS.stubs.backend.auth.rutasAuth
import com.gartadex.TiendaAppSaaS.stubs.backend.caja.rutasCaja
import com.gartadex.TiendaAppSaaS.stubs.backend.catalogo.rutasCatalogo
import com.gartadex.TiendaAppSaaS.stubs.backend.clientes.rutasClientes
import com.gartadex.TiendaAppSaaS.stubs.backend.compras.rutasCompras
import com.gartadex.TiendaAppSaaS.stubs.backend.cotizacion.rutasCotizacion
import com.gartadex.TiendaAppSaaS.stubs.backend.cuenta.rutasCuenta
import com.gartadex.TiendaAppSaaS.stubs.backend.pos.rutasConfiguracionVentas
import com.gartadex.TiendaAppSaaS.stubs.backend.dispositivos.rutasDispositivos
import com.gartadex.TiendaAppSaaS.stubs.backend.empresa.rutasEmpresa
import com.gartadex.TiendaAppSaaS.stubs.backend.administracion.rutasCredenciales
import com.gartadex.TiendaAppSaaS.stubs.backend.prestamos.rutasPrestamos
import com.gartadex.TiendaAppSaaS.stubs.backend.fuentes.rutasFuentes
import com.gartadex.TiendaAppSaaS.stubs.backend.gastos.rutasGastos
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.rutasBodegas
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.rutasConfiguracionInventario
import com.gartadex.TiendaAppSaaS.stubs.backend.inventario.rutasInventario
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.rutasProductos
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.rutasReportes
import com.gartadex.TiendaAppSaaS.stubs.backend.ventas.rutasVentas
import com.gartadex.TiendaAppSaaS.stubs.backend.combo.rutasCombos
import com.gartadex.TiendaAppSaaS.stubs.backend.etiquetas.rutasEtiquetas
import com.gartadex.TiendaAppSaaS.stubs.backend.producto.rutasProductosSync
import com.gartadex.TiendaAppSaaS.stubs.backend.reportes.rutasReportesDetalle
import com.gartadex.TiendaAppSaaS.stubs.backend.actualizacion.rutasActualizacion
import com.gartadex.TiendaAppSaaS.stubs.backend.conteo.rutasConteos
import com.gartadex.TiendaAppSaaS.stubs.backend.transferencia.rutasTransferencias
import io.ktor.server.routing.Route

/** Las rutas de una parte, montadas bajo /api. */
typealias ParteBackend = Route.(Backend) -> Unit

/** Cada parte añade aquí su línea (y su import): `Route::rutasFoo,`. */
val partesBackend: List<ParteBackend> = listOf(
    Route::rutasAuth,
    Route::rutasVentas,
    Route::rutasConfiguracionVentas,
    Route::rutasBodegas,
    Route::rutasConfiguracionInventario,
    Route::rutasInventario,
    Route::rutasCompras,
    Route::rutasCuenta,
    Route::rutasCaja,
    Route::rutasFuentes,
    Route::rutasDispositivos,
    Route::rutasGastos,
    Route::rutasProductos,
    Route::rutasClientes,
    Route::rutasCotizacion,
    Route::rutasCatalogo,
    Route::rutasAdministracion,
    Route::rutasReportes,
    Route::rutasPrestamos,
    Route::rutasEmpresa,
    Route::rutasCredenciales,
    Route::rutasCombos,
    Route::rutasEtiquetas,
    Route::rutasProductosSync,
    Route::rutasReportesDetalle,
    Route::rutasActualizacion,
    Route::rutasTransferencias,
    Route::rutasConteos,
    Route::rutasPermisosNotificacion,
)
