package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraTickets
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion

/** Imprime la venta del historial y traduce el resultado al estado de impresión de la pantalla. */
internal suspend fun ImpresoraTickets.imprimir(venta: VentaDetalleResponse, empresa: EmpresaInfoTicket?): EstadoImpresion =
    imprimirVenta(venta).fold(
        onSuccess = { EstadoImpresion.Exito },
        onFailure = { EstadoImpresion.Error(it.message ?: "No se pudo imprimir", null) },
    )

/** Prepara el documento para compartir; un fallo se lanza para que el llamador lo muestre. */
internal suspend fun CompartirDocumentosVenta.generar(venta: VentaDetalleResponse, empresa: EmpresaInfoTicket?): DocumentoCompartible =
    preparar(venta).getOrThrow()
