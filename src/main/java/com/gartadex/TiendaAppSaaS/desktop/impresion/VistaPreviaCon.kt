package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.VistaPreviaEscPos
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calcula la vista previa a partir de los [bytes] dados y la configuración
 * [config], de la que sale el ancho del ticket.
 */
internal suspend fun ImpresoraTicketsDesktop.vistaPreviaCon(
    bytes: ByteArray,
    config: ConfiguracionTicketResponse
): VistaPreviaTicket = withContext(Dispatchers.Default) {
    // Same steps as vistaPrevia. Bytes built for another width are still previewed at the width
    // anchoDe derives from config.
    VistaPreviaEscPos.interpretar(bytes, TicketVentaEscPos.anchoDe(config))
}
