package com.gartadex.TiendaAppSaaS.desktop.feature.cambio_empresa

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.LimpiezaAlCambiarEmpresa
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository

// Invalida los datos por empresa de los plugins cargados. Cada
// dependencia nullable: si el plugin no está, se omite.
class LimpiezaCambioEmpresaDesktop(
    private val ticket: ConfiguracionTicketRepository?,
    private val documentos: InfoDocumentoEmpresaRepository?
) : LimpiezaAlCambiarEmpresa {
    /**
     * Only the repositories that are present get invalidated. With neither plugin loaded, nothing
     * happens. Tickets are invalidated before documents.
     */
    override fun limpiar() {
        ticket?.invalidar()
        documentos?.invalidar()
    }
}
