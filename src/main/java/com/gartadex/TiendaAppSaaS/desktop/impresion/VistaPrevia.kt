package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.VistaPreviaEscPos
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Interpreta los [bytes] ESC/POS de un ticket con el ancho que da [config]
 * para obtener su vista previa.
 */
internal suspend fun ImpresoraTicketsDesktop.vistaPrevia(
    bytes: ByteArray,
    config: ConfiguracionTicketResponse
): VistaPreviaTicket = withContext(Dispatchers.Default) {
    // Runs on Dispatchers.Default so interpreting the bytes stays off the caller's thread. The
    // width comes from config, not from the bytes.
    VistaPreviaEscPos.interpretar(bytes, TicketVentaEscPos.anchoDe(config))
}
