/*
 * Restores the payment form for one order, keyed by uuidSync, then applies configuration defaults
 * and saved options. When no persisted client is passed in, it reads the local sale header. If
 * that header has a client id or a non-blank reference name, it rebuilds a client, caches it in
 * clientesPersistidos and writes it into the UI state. Configuration then controls cash autofill
 * and automatic CF selection. Saved options in opcionesPersistidas take priority over the header's
 * sale type and observation.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

import kotlinx.coroutines.flow.update

/**
 * Inicializa el formulario persistido para un pedido concreto.
 */
internal suspend fun PagoViewModel.inicializarPedidoSuspend(c: PagoViewModel.ClientePersistido?, uuidSync: String) {
    // Records whether a client was supplied or recovered, so that automatic CF selection further
    // down does not replace it.
    var clienteRestaurado = c != null
    var encabezadoPedido = if (c == null) {
        // A failed header read is swallowed and handled as if no header exists.
        runCatching { ventaLocalRepository.obtenerEncabezado(uuidSync) }.getOrNull()
    } else null
    if (c == null && encabezadoPedido != null) {
        val tieneClienteReal = encabezadoPedido.clienteId != null
        val tieneCfConAlias = !encabezadoPedido.nombreReferencia.isNullOrBlank()
        // With no clienteId but a non-blank nombreReferencia, the client is restored as CF using
        // that alias, so esCF becomes true.
        if (tieneClienteReal || tieneCfConAlias) {
            clienteRestaurado = true
            val clienteRestauradoPedido = PagoViewModel.ClientePersistido(
                id = encabezadoPedido.clienteId,
                nombre = encabezadoPedido.clienteNombreSnapshot.orEmpty(),
                nit = encabezadoPedido.receptorNit.orEmpty(),
                tipoCliente = "CONTADO",
                null,
                esCF = !tieneClienteReal,
                aliasCF = encabezadoPedido.nombreReferencia.orEmpty(),
            )
            clientesPersistidos[uuidSync] = clienteRestauradoPedido
            // CF clients show the fixed "Consumidor Final" name and "CF" NIT instead of the header
            // snapshot.
            _uiState.update {
                it.copy(
                    clienteId = clienteRestauradoPedido.id,
                    clienteNombre = if (clienteRestauradoPedido.esCF) "Consumidor Final" else clienteRestauradoPedido.nombre,
                    clienteNit = if (clienteRestauradoPedido.esCF) "CF" else clienteRestauradoPedido.nit,
                    tipoCliente = clienteRestauradoPedido.tipoCliente,
                    clienteSeleccionado = true,
                    esCF = clienteRestauradoPedido.esCF,
                    aliasCF = clienteRestauradoPedido.aliasCF,
                )
            }
        }
    }

    val config = obtenerConfiguracion()
    autorellenarEfectivo = config.autorellenarEfectivo
    _uiState.update {
        it.copy(autoSeleccionarCf = config.autoSeleccionarCf)
    }
    // Cash is prefilled with the total only when the total is positive; a zero total leaves
    // montoEfectivo unchanged.
    val totalPendiente = _uiState.value.total
    if (autorellenarEfectivo && totalPendiente > 0L) {
        _uiState.update { it.copy(montoEfectivo = totalPendiente) }
    }
    if (config.autoSeleccionarCf && !clienteRestaurado) {
        seleccionarCF()
    }

    val opciones = opcionesPersistidas[uuidSync]
    if (opciones != null) {
        _uiState.update {
            it.copy(
                tipoVenta = opciones.tipoVenta,
                cotizacionVencimiento = opciones.cotizacionVencimiento,
                nombreReferencia = opciones.nombreReferencia,
                direccionEntrega = opciones.direccionEntrega,
                observacion = opciones.observacion,
                comentarioDocumento = opciones.comentario,
            )
        }
    } else {
        // The header is read here only if it was not already loaded, which happens when a client
        // was passed in.
        encabezadoPedido = encabezadoPedido ?: runCatching {
            ventaLocalRepository.obtenerEncabezado(uuidSync)
        }.getOrNull()
        // Sale type falls back from the header, to the configuration, then to DIRECTA when
        // TipoVenta.from yields null.
        val tipoVentaGuardado = TipoVenta.from(encabezadoPedido?.tipoVenta)
            ?: TipoVenta.from(config.tipoVenta)
            ?: TipoVenta.DIRECTA
        val observacionPersistida = encabezadoPedido?.observacion.orEmpty()
        _uiState.update {
            it.copy(
                tipoVenta = tipoVentaGuardado,
                observacion = observacionPersistida,
            )
        }
    }
    // Set last, after every field above has been applied.
    _uiState.update { it.copy(formularioListo = true) }
}
