package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import java.util.logging.Logger

class PagoViewModel : BaseViewModel() {

    // ═══════════════════════════════════════════════════════════════
    // Persistencia de estado
    // ═══════════════════════════════════════════════════════════════

    private data class ClientePersistido(
        val id: Long?,
        val nombre: String,
        val nit: String,
        val tipoCliente: String,
        val segmento: String?,
        val esCF: Boolean,
        val aliasCF: String
    )

    private data class OpcionesVentaPersistidas(
        val tipoVenta: TipoVenta,
        val observacion: String,
        val comentario: String,
        val direccionEntrega: String,
        val cotizacionVencimiento: String,
        val nombreReferencia: String
    )

    // Keeps only the digits of the input, at most four of them.
    private fun filterUltimos4(u4: String, entrada: EntradaPago): EntradaPago {
        /**
         * Filtering comes before take, so separators never use up the four-character limit:
         * "12-345" gives "1234", while taking first would keep "12-3" and yield "123".
         */
        val filtrado = u4.filter { c -> c.isDigit() }.take(4)
        return entrada.copy(ultimos4 = filtrado)
    }

    private fun extraInfoLabel(entrada: EntradaPago): CharSequence =
        entrada.tipo.label

    private companion object {
        /**
         * The logger is named after the fully qualified class name, so log settings for this
         * package also apply here.
         */
        val log: Logger = Logger.getLogger(PagoViewModel::class.java.name)
    }
}
